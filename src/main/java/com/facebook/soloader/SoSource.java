/*
 * Defines the contract each native library source meets: loadLibrary reports 1 or 0, prepare runs
 * before first use and does nothing by default, and unpackLibrary returns null unless a subclass
 * overrides it.
 */
package com.facebook.soloader;

import android.os.StrictMode;

import java.io.File;
import java.io.IOException;

/**
 * A place native libraries are loaded from.
 */
public abstract class SoSource {

    /** Loads the named library; 1 when loaded, 0 when this source does not have it. */
    public abstract int loadLibrary(String name, int loadFlags, StrictMode.ThreadPolicy policy) throws IOException;

    /** Prepares the source before its first use. */
    protected void prepare(int flags) throws IOException {
    }

    /** The file of the named library, or null when this source has none. */
    public File unpackLibrary(String name) throws IOException {
        return null;
    }
}
