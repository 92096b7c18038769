/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. The outcome of opening a document.
 */
package com.epapyrus.plugpdf.core.viewer;

public final class DocumentState {
    private DocumentState() {
    }

    public enum OPEN {
        SUCCESS, WRONG_PASSWD, FAIL
    }
}
