package com.utils;

import android.content.Context;

/**
 * Keeps the context for the file calls of the native game.
 */
public class FileHelper
{
    private static FileHelper instance = null;

    public Context context = null;

    public static FileHelper getInstance()
    {
        if (instance == null) instance = new FileHelper();
        return instance;
    }

    public void setContext(Context pContext)
    {
        context = pContext;
    }
}
