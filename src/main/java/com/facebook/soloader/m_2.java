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
public abstract class m_2 extends com.facebook.soloader.c_2 {
    private String[] abis;

    protected m_2(Context context, String name) {
        super(new File(context.getApplicationInfo().dataDir + "/" + name), 1);
    }

    /** The unpacker that lists and opens the libraries to unpack. */
    protected abstract f_2 m() throws IOException;

    /** Records the ABIs the unpacked libraries were chosen for. */
    public void q(String[] abis) {
        this.abis = abis;
    }

    /** Unpacks every library of the unpacker into the directory. */
    @Override
    protected void b(int flags) throws IOException {
        if (!a.isDirectory() && !a.mkdirs()) {
            throw new IOException("cannot create directory " + a);
        }
        try (f_2 unpacker = m(); e_2 dsos = unpacker.b()) {
            byte[] buffer = new byte[8192];
            while (dsos.a()) {
                try (d_2 dso = dsos.b(); OutputStream out = new FileOutputStream(new File(a, dso.a.j))) {
                    int read;
                    while ((read = dso.b.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /** A library: its file name and a hash of its content. */
    public static class b_2 {
        public final String j;
        public final String k;

        public b_2(String name, String hash) {
            this.j = name;
            this.k = hash;
        }
    }

    /** The libraries an unpacker offers. */
    public static final class c_2 {
        public final b_2[] a;

        public c_2(b_2[] dsos) {
            this.a = dsos;
        }
    }

    /** A library with its content stream. */
    public static final class d_2 implements Closeable {
        public final b_2 a;
        public final InputStream b;

        public d_2(b_2 dso, InputStream content) {
            this.a = dso;
            this.b = content;
        }

        @Override
        public void close() throws IOException {
            b.close();
        }
    }

    /** Walks the libraries to unpack. */
    public abstract static class e_2 implements Closeable {
        public abstract boolean a();

        public abstract d_2 b() throws IOException;

        @Override
        public void close() throws IOException {
        }
    }

    /** Lists and opens the libraries to unpack. */
    protected abstract static class f_2 implements Closeable {
        protected abstract c_2 a() throws IOException;

        protected abstract e_2 b() throws IOException;

        @Override
        public void close() throws IOException {
        }
    }
}
