/*
 * Unpacks native libraries into a directory under the app's data dir and passes that directory to
 * its DirectorySoSource parent. A subclass supplies the Unpacker. prepare creates the directory if
 * needed, asks the unpacker for an iterator of InputDso entries, and copies each stream to a file
 * named by its Dso. The unpacker, the iterator, each entry and each output file are closed by
 * try-with-resources, even when a copy fails.
 */
package com.facebook.soloader;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A directory source whose libraries are first unpacked from elsewhere (an APK or zip) into a
 * directory of the app's data.
 */
public abstract class UnpackingSoSource extends DirectorySoSource {
    private String[] abis;

    protected UnpackingSoSource(Context context, String name) {
        // The directory is dataDir plus "/" plus name, so sources with different names unpack to
        // separate directories; the second argument goes unchanged to the parent.
        super(new File(context.getApplicationInfo().dataDir + "/" + name), 1);
    }

    /** The unpacker that lists and opens the libraries to unpack. */
    protected abstract Unpacker makeUnpacker() throws IOException;

    /** Records the ABIs the unpacked libraries were chosen for. */
    public void setSoSourceAbis(String[] abis) {
        this.abis = abis;
    }

    /** Unpacks every library of the unpacker into the directory. */
    @Override
    protected void prepare(int flags) throws IOException {
        // mkdirs also creates missing parent directories; if the directory cannot be created,
        // prepare stops before any unpacking.
        if (!soDirectory.isDirectory() && !soDirectory.mkdirs()) {
            throw new IOException("cannot create directory " + soDirectory);
        }
        // Resources close in reverse order of opening, so the iterator closes before the unpacker.
        try (Unpacker unpacker = makeUnpacker(); InputDsoIterator dsos = unpacker.openDsoIterator()) {
            byte[] buffer = new byte[8192];
            while (dsos.hasNext()) {
                // FileOutputStream truncates an existing file, so each library overwrites any file
                // of the same name already in the directory; the file name is dso.name exactly as
                // given.
                try (InputDso dso = dsos.next(); OutputStream out = new FileOutputStream(new File(soDirectory, dso.dso.name))) {
                    int read;
                    // Copies in 8192-byte chunks until read returns -1; a short read writes only
                    // the bytes it got, so a 300-byte read becomes write(buffer, 0, 300).
                    while ((read = dso.content.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /** A library: its file name and a hash of its content. */
    public static class Dso {
        public final String name;
        public final String hash;

        public Dso(String name, String hash) {
            this.name = name;
            this.hash = hash;
        }
    }

    /** The libraries an unpacker offers. */
    public static final class DsoManifest {
        public final Dso[] dsos;

        public DsoManifest(Dso[] dsos) {
            this.dsos = dsos;
        }
    }

    /** A library with its content stream. */
    public static final class InputDso implements Closeable {
        public final Dso dso;
        public final InputStream content;

        public InputDso(Dso dso, InputStream content) {
            this.dso = dso;
            this.content = content;
        }

        @Override
        public void close() throws IOException {
            content.close();
        }
    }

    /** Walks the libraries to unpack. */
    public abstract static class InputDsoIterator implements Closeable {
        public abstract boolean hasNext();

        public abstract InputDso next() throws IOException;

        @Override
        public void close() throws IOException {
        }
    }

    /** Lists and opens the libraries to unpack. */
    protected abstract static class Unpacker implements Closeable {
        protected abstract DsoManifest getDsoManifest() throws IOException;

        protected abstract InputDsoIterator openDsoIterator() throws IOException;

        @Override
        public void close() throws IOException {
        }
    }
}
