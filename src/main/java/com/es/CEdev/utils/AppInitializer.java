/*
 * Initializes FontLoader from the application context rather than from the caller's context, each
 * time an instance is built.
 */
package com.es.CEdev.utils;

import android.content.Context;

import app.util.FontLoader;

/**
 * Prepares what the branch and brand screens draw with (the app's typefaces) when their
 * controller is created.
 */
public class AppInitializer {

    public AppInitializer(Context context) {
        FontLoader.init(context.getApplicationContext());
    }
}
