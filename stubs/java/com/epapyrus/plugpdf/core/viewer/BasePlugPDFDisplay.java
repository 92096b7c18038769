/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. The page display modes.
 */
package com.epapyrus.plugpdf.core.viewer;

public abstract class BasePlugPDFDisplay {
    public enum PageDisplayMode {
        HORIZONTAL, VERTICAL, CONTINUOS, BILATERAL_VERTICAL, BILATERAL_HORIZONTAL, BILATERAL_REALISTIC, THUMBNAIL
    }
}
