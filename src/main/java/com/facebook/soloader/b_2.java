package com.facebook.soloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class b_2 extends k_2 {
    private Context a;
    private int b;
    private c_2 c;

    /**
     * Keeps the application context, or the given one when that is null. c_2 reads the app's
     * nativeLibraryDir with the same flags.
     */
    public b_2(Context context, int flags) {
        this.a = context.getApplicationContext();
        if (this.a == null) {
            Log.w("SoLoader", "context.getApplicationContext returned null, holding reference to original context.");
            this.a = context;
        }

        this.b = flags;
        this.c = new c_2(new File(this.a.getApplicationInfo().nativeLibraryDir), flags);
    }

    @Override
    public int a(String name, int loadFlags, StrictMode.ThreadPolicy policy) throws IOException {
        return this.c.a(name, loadFlags, policy);
    }

    @Override
    protected void b(int flags) throws IOException {
        this.c.b(flags);
    }

    @Override
    public File c(String name) throws IOException {
        return this.c.c(name);
    }

    /**
     * Re-reads nativeLibraryDir through a fresh package context. If the directory differs, it sets
     * flag bit 1, rebuilds c_2 there, calls b on it and keeps the new context. Returns true only
     * on a change.
     */
    public boolean d() throws IOException {
        boolean updated = false;

        try {
            File currentDir = this.c.a;
            Context current = this.a;
            Context packageContext = current.createPackageContext(current.getPackageName(), 0);
            File libraryDir = new File(packageContext.getApplicationInfo().nativeLibraryDir);
            if (!currentDir.equals(libraryDir)) {
                Log.d("SoLoader", "Native library directory updated from " + currentDir + " to " + libraryDir);
                this.b |= 1;
                this.c = new c_2(libraryDir, this.b);
                this.c.b(this.b);
                this.a = packageContext;
                updated = true;
            }

            return updated;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is turned into an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return this.c.toString();
    }
}
