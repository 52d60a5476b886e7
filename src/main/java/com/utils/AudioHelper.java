package com.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The game's audio follows the screen: it holds audio focus for music while the game is resumed
 * and gives it up on pause.
 */
public class AudioHelper
{
    private static AudioHelper instance = null;

    private Context context = null;
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static AudioHelper getInstance()
    {
        if (instance == null) instance = new AudioHelper();
        return instance;
    }

    public void setContext(Context pContext)
    {
        context = pContext;
    }

    public void onPause()
    {
        getAudioManager().abandonAudioFocus(focusListener);
    }

    public void onResume()
    {
        getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private AudioManager getAudioManager()
    {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
