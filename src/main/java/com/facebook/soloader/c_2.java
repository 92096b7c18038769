package com.facebook.soloader;

import android.os.StrictMode;

import java.io.File;
import java.io.IOException;

/**
 * Loads native libraries from one directory.
 */
public class c_2 extends k_2 {
    protected final File a;
    protected final int b;

    public c_2(File soDirectory, int flags) {
        this.a = soDirectory;
        this.b = flags;
    }

    @Override
    public int a(String name, int loadFlags, StrictMode.ThreadPolicy policy) throws IOException {
        File library = c(name);
        if (library == null) {
            return 0;
        }
        System.load(library.getAbsolutePath());
        return 1;
    }

    @Override
    public File c(String name) throws IOException {
        File library = new File(a, name);
        return library.exists() ? library : null;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[root = " + a + " flags = " + b + ']';
    }
}
