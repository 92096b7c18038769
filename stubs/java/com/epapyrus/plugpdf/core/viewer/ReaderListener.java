/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. The reader's callbacks to its host.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

public interface ReaderListener {
    void onSingleTapUp(MotionEvent e);

    void onDoubleTapUp(MotionEvent e);

    void onChangeZoom(double zoom);

    void onLongPress(MotionEvent e);

    void onScroll(int vertical, int horizontal);

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode pageDisplayMode, int beforePageNum);

    void onLoadFinish(DocumentState.OPEN open);

    void onGoToPage(int pageNum, int pageCount);

    void onSearchFinish(boolean success);
}
