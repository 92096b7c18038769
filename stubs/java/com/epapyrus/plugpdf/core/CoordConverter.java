/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. Page and view coordinates coincide in this viewer, so the
 * converter only remembers the reader it was set up for.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

import com.epapyrus.plugpdf.core.viewer.ReaderView;

public final class CoordConverter {
    private static ReaderView reader;

    private CoordConverter() {
    }

    public static void initCoordConverter(Context context, ReaderView readerView) {
        reader = readerView;
    }

    public static ReaderView getReaderView() {
        return reader;
    }
}
