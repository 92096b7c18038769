/*
 * Looks a library up by its file name in one directory and loads it with System.load, returning 1
 * when it loaded and 0 when the file is absent.
 */
package com.facebook.soloader;

import android.os.StrictMode;

import java.io.File;
import java.io.IOException;

/**
 * Loads native libraries from one directory.
 */
public class DirectorySoSource extends SoSource {
    protected final File soDirectory;
    protected final int flags;

    public DirectorySoSource(File soDirectory, int flags) {
        this.soDirectory = soDirectory;
        this.flags = flags;
    }

    @Override
    public int loadLibrary(String name, int loadFlags, StrictMode.ThreadPolicy policy) throws IOException {
        // loadFlags and policy play no part in the lookup or the load.
        File library = unpackLibrary(name);
        if (library == null) {
            return 0;
        }
        // System.load needs an absolute path, hence getAbsolutePath.
        System.load(library.getAbsolutePath());
        return 1;
    }

    @Override
    public File unpackLibrary(String name) throws IOException {
        // The name is used as given, for example "libfoo.so"; nothing is extracted, so the file
        // must already exist in the directory.
        File library = new File(soDirectory, name);
        return library.exists() ? library : null;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[root = " + soDirectory + " flags = " + flags + ']';
    }
}
