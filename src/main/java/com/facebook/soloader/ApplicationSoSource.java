/*
 * Serves native libraries from the app's installed library directory by handing every load, unpack
 * and prepare to a DirectorySoSource. Because that directory can change while the process runs,
 * checkAndMaybeUpdate compares it with a fresh reading and swaps in a new delegate. Later calls
 * then go to the replacement.
 */
package com.facebook.soloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ApplicationSoSource extends SoSource {
    /**
     * Replaced by the newer package context on an update, so later checks read from that context.
     */
    private Context applicationContext;
    /**
     * Only grows: once an update ORs in 1, it stays set in the flags of every later delegate.
     */
    private int flags;
    /**
     * The current delegate, replaced whenever the library directory changes.
     */
    private DirectorySoSource soSource;

    /**
     * Keeps the application context, or the given one when that is null. DirectorySoSource reads the app's
     * nativeLibraryDir with the same flags.
     */
    public ApplicationSoSource(Context context, int flags) {
        this.applicationContext = context.getApplicationContext();
        if (this.applicationContext == null) {
            Log.w("SoLoader", "context.getApplicationContext returned null, holding reference to original context.");
            this.applicationContext = context;
        }

        this.flags = flags;
        this.soSource = new DirectorySoSource(new File(this.applicationContext.getApplicationInfo().nativeLibraryDir), flags);
    }

    @Override
    public int loadLibrary(String name, int loadFlags, StrictMode.ThreadPolicy policy) throws IOException {
        return this.soSource.loadLibrary(name, loadFlags, policy);
    }

    @Override
    protected void prepare(int flags) throws IOException {
        // Passes the caller's flags, not the stored ones.
        this.soSource.prepare(flags);
    }

    @Override
    public File unpackLibrary(String name) throws IOException {
        return this.soSource.unpackLibrary(name);
    }

    /**
     * Re-reads nativeLibraryDir through a fresh package context. If the directory differs, it sets
     * flag bit 1, rebuilds the DirectorySoSource there, calls prepare on it and keeps the new context. Returns true only
     * on a change.
     */
    public boolean checkAndMaybeUpdate() throws IOException {
        boolean updated = false;

        try {
            File currentDir = this.soSource.soDirectory;
            Context current = this.applicationContext;
            // A new context for the app's own package, whose ApplicationInfo supplies the
            // directory to compare against the current one.
            Context packageContext = current.createPackageContext(current.getPackageName(), 0);
            File libraryDir = new File(packageContext.getApplicationInfo().nativeLibraryDir);
            // File.equals compares paths, so the same directory spelled differently would also
            // count as a change.
            if (!currentDir.equals(libraryDir)) {
                Log.d("SoLoader", "Native library directory updated from " + currentDir + " to " + libraryDir);
                this.flags |= 1;
                this.soSource = new DirectorySoSource(libraryDir, this.flags);
                this.soSource.prepare(this.flags);
                this.applicationContext = packageContext;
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
        // Shows the delegate's directory and flags, in the form DirectorySoSource.toString builds.
        return this.soSource.toString();
    }
}
