package com.facebook.soloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class f_2 extends m_2 {
    protected final File f;
    protected final String g;

    public f_2(Context context, String name, File zipFile, String pattern) {
        super(context, name);
        this.f = zipFile;
        this.g = pattern;
    }

    protected m_2.f_2 m() {
        // m() throws AbstractMethodError in this class.
        throw new AbstractMethodError();
    }

    private static final class b_2 extends m_2.b_2 implements Comparable {
        final ZipEntry l;
        final int m;

        b_2(String name, ZipEntry entry, int rank) {
            super(name, a(entry));
            this.l = entry;
            this.m = rank;
        }

        private static String a(ZipEntry entry) {
            // Built from the entry's metadata without reading its bytes. Name "lib/a/libx.so",
            // size 1024, compressed 400 and CRC 12345 give
            // "pseudo-zip-hash-1-lib/a/libx.so-1024-400-12345".
            return String.format("pseudo-zip-hash-1-%s-%s-%s-%s", entry.getName(), entry.getSize(), entry.getCompressedSize(), entry.getCrc());
        }

        @Override
        public int compareTo(Object other) {
            // Ordering uses the inherited j only; rank m plays no part.
            return this.j.compareTo(((b_2) other).j);
        }
    }

    protected class c_2 extends m_2.f_2 {
        private final m_2 l;
        private final ZipFile k;
        private b_2[] j;

        c_2(m_2 source) throws IOException {
            this.k = new ZipFile(com.facebook.soloader.f_2.this.f);
            this.l = source;
        }

        @Override
        protected final m_2.c_2 a() throws IOException {
            return new m_2.c_2(this.e());
        }

        @Override
        protected final m_2.e_2 b() throws IOException {
            return new a_2();
        }

        @Override
        public void close() throws IOException {
            this.k.close();
        }

        /**
         * Built once and cached in j, so later calls return the same array.
         */
        final b_2[] e() {
            if (this.j == null) {
                Set groups = new LinkedHashSet<>();
                HashMap byName = new HashMap<>();
                Pattern pattern = Pattern.compile(com.facebook.soloader.f_2.this.g);
                String[] supported = SysUtil.g();
                Enumeration<? extends ZipEntry> zipEntries = this.k.entries();

                while (zipEntries.hasMoreElements()) {
                    ZipEntry entry = zipEntries.nextElement();
                    Matcher matcher = pattern.matcher(entry.getName());
                    if (matcher.matches()) {
                        String group = matcher.group(1);
                        String name = matcher.group(2);
                        // A negative rank means the group is not among SysUtil.g(), so the entry
                        // is skipped. For each name the lowest rank wins, and on a tie the first
                        // entry seen is kept.
                        int rank = SysUtil.d(supported, group);
                        if (rank >= 0) {
                            // Records every accepted group in first-seen order, even when its
                            // entries later lose to a lower rank.
                            groups.add(group);
                            b_2 existing = (b_2) byName.get(name);
                            // keep the entry with the lowest rank for each name
                            if (existing != null && rank >= existing.m) {
                                continue;
                            }
                            byName.put(name, new b_2(name, entry, rank));
                        }
                    }
                }

                // The groups are passed to the source before f filters the entries.
                this.l.q((String[]) groups.toArray(new String[groups.size()]));
                b_2[] sorted = (b_2[]) byName.values().toArray(new b_2[byName.size()]);
                Arrays.sort(sorted);

                int kept = 0;
                for (int i = 0; i < sorted.length; i++) {
                    b_2 candidate = sorted[i];
                    // f decides each entry. Rejected ones are nulled and then compacted in sorted
                    // order: with [a, b, c] and b rejected, the result is [a, c].
                    if (this.f(candidate.l, candidate.j)) {
                        kept++;
                    } else {
                        sorted[i] = null;
                    }
                }

                b_2[] result = new b_2[kept];
                int next = 0;

                for (int i = 0; i < sorted.length; i++) {
                    b_2 candidate = sorted[i];
                    if (candidate != null) {
                        result[next] = candidate;
                        next++;
                    }
                }

                this.j = result;
            }

            return this.j;
        }

        protected boolean f(ZipEntry entry, String name) {
            // In this class f throws NullPointerException, so e() works only where f is
            // overridden.
            throw null;
        }

        private final class a_2 extends m_2.e_2 {
            private int j;

            @Override
            public boolean a() {
                c_2.this.e();
                // Calls e() first so the cursor always sees the filtered list.
                return this.j < c_2.this.j.length;
            }

            @Override
            public m_2.d_2 b() throws IOException {
                c_2.this.e();
                // Does not check a() first, so reading past the end throws
                // ArrayIndexOutOfBoundsException.
                b_2 current = c_2.this.j[this.j++];
                InputStream stream = c_2.this.k.getInputStream(current.l);
                boolean failed = false;

                m_2.d_2 result;
                try {
                    // Closes the stream only if building d_2 throws. On success the stream stays
                    // open inside the result.
                    failed = true;
                    result = new m_2.d_2(current, stream);
                    failed = false;
                } finally {
                    if (failed && stream != null) {
                        stream.close();
                    }

                }

                return result;
            }
        }
    }
}
