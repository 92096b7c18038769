/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. PlugPDF.init keeps the application context; the viewer needs no
 * licence key here.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public final class PlugPDF {
    private static Context appContext;

    private PlugPDF() {
    }

    public static void init(Context context, String licenseKey) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
