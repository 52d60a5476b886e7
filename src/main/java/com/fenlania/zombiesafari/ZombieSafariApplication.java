/*
 * Replaces the process-wide uncaught exception handler with one that wraps each crash in an Error
 * carrying the device build fingerprint. The wrapped Error is then passed to the handler that was
 * installed before. On creation it also shows a toast of text decoded from a Base64 literal.
 */
package com.fenlania.zombiesafari;

import android.app.Application;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

public class ZombieSafariApplication extends Application {
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // wrap the crash with the device fingerprint before passing it on
            Error error = new Error("Fingerprint: " + Build.FINGERPRINT, ex);
            // Only the wrapper's stack trace is emptied; the original throwable keeps its own
            // trace as the cause.
            error.setStackTrace(new StackTraceElement[0]);
            // Forwards to the handler saved in onCreate, so the default crash handling still runs.
            ZombieSafariApplication.this.androidDefaultUEH.uncaughtException(thread, error);
        }
    };

    @Override
    public void onCreate() {
        // The decoded bytes are turned into a string and shown in a long toast before
        // super.onCreate.
        byte[] data = Base64.decode("ICDvvKHvvLDvvKvvvKjvvY/vvY3vvYXvvI7vvY7vvYXvvZQgICA=", Base64.DEFAULT);
        Toast.makeText(this, new String(data), Toast.LENGTH_LONG).show();
        super.onCreate();
        try {
            // The previous handler is saved before replacement so the wrapper has somewhere to
            // forward to.
            this.androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this.handler);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
