/*
 * Selects native libraries inside a zip file for UnpackingSoSource to extract. ZipUnpacker opens
 * the zip, and computeDsosFromZip scans its entries with zipSearchPattern once. It keeps one entry
 * per library name from the best-ranked supported ABI group, reports the accepted groups to the
 * source, then sorts by name and filters through shouldExtract. The manifest and the iterator both
 * read that cached list. The iterator then opens each kept entry as a stream in order, and the
 * unpacker holds the zip open until close.
 */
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

public class ExtractFromZipSoSource extends UnpackingSoSource {
    /**
     * The zip that every ZipUnpacker opens anew in its constructor.
     */
    protected final File zipFileName;
    /**
     * A regular expression that must match a whole entry name, capturing the ABI group as group 1
     * and the library name as group 2.
     */
    protected final String zipSearchPattern;

    public ExtractFromZipSoSource(Context context, String name, File zipFile, String pattern) {
        super(context, name);
        this.zipFileName = zipFile;
        this.zipSearchPattern = pattern;
    }

    protected UnpackingSoSource.Unpacker makeUnpacker() {
        // makeUnpacker() throws AbstractMethodError in this class.
        throw new AbstractMethodError();
    }

    private static final class ZipDso extends UnpackingSoSource.Dso implements Comparable {
        final ZipEntry backingEntry;
        /**
         * The rank from SysUtil.findAbiScore, used only to choose between entries that share a
         * name.
         */
        final int abiScore;

        ZipDso(String name, ZipEntry entry, int rank) {
            super(name, makePseudoHash(entry));
            this.backingEntry = entry;
            this.abiScore = rank;
        }

        private static String makePseudoHash(ZipEntry entry) {
            // Built from the entry's metadata without reading its bytes. Name "lib/a/libx.so",
            // size 1024, compressed 400 and CRC 12345 give
            // "pseudo-zip-hash-1-lib/a/libx.so-1024-400-12345".
            return String.format("pseudo-zip-hash-1-%s-%s-%s-%s", entry.getName(), entry.getSize(), entry.getCompressedSize(), entry.getCrc());
        }

        @Override
        public int compareTo(Object other) {
            // Ordering uses the inherited name only; rank abiScore plays no part.
            return this.name.compareTo(((ZipDso) other).name);
        }
    }

    protected class ZipUnpacker extends UnpackingSoSource.Unpacker {
        /**
         * The source that receives the accepted ABI groups.
         */
        private final UnpackingSoSource soSource;
        private final ZipFile zipFile;
        /**
         * Null until the first computeDsosFromZip completes; after that, the cache both the
         * manifest and the iterator read.
         */
        private ZipDso[] dsos;

        ZipUnpacker(UnpackingSoSource source) throws IOException {
            // Opening the file here means an unreadable zip fails construction, and the handle
            // stays open until close().
            this.zipFile = new ZipFile(ExtractFromZipSoSource.this.zipFileName);
            this.soSource = source;
        }

        @Override
        protected final UnpackingSoSource.DsoManifest getDsoManifest() throws IOException {
            // Built from the same cached array the iterator walks, so both describe the same
            // libraries in the same order.
            return new UnpackingSoSource.DsoManifest(this.computeDsosFromZip());
        }

        @Override
        protected final UnpackingSoSource.InputDsoIterator openDsoIterator() throws IOException {
            // Each call gives a new iterator that starts at the first kept entry.
            return new ZipBackedInputDsoIterator();
        }

        @Override
        public void close() throws IOException {
            // Closing a ZipFile also closes the entry streams it opened, so this must wait until
            // the iterator's streams have been read.
            this.zipFile.close();
        }

        /**
         * Built once and cached in dsos, so later calls return the same array.
         */
        final ZipDso[] computeDsosFromZip() {
            if (this.dsos == null) {
                Set groups = new LinkedHashSet<>();
                // HashMap values come out in no fixed order, which is why the array is sorted
                // below.
                HashMap byName = new HashMap<>();
                Pattern pattern = Pattern.compile(ExtractFromZipSoSource.this.zipSearchPattern);
                String[] supported = SysUtil.getSupportedAbis();
                Enumeration<? extends ZipEntry> zipEntries = this.zipFile.entries();

                while (zipEntries.hasMoreElements()) {
                    ZipEntry entry = zipEntries.nextElement();
                    Matcher matcher = pattern.matcher(entry.getName());
                    // matches() needs the whole name to fit the pattern; for example,
                    // "lib/arm64-v8a/libx.so" could yield group 1 "arm64-v8a" and group 2
                    // "libx.so", and non-matching entries are ignored.
                    if (matcher.matches()) {
                        String group = matcher.group(1);
                        String name = matcher.group(2);
                        // A negative rank means the group is not among SysUtil.getSupportedAbis(), so the entry
                        // is skipped. For each name the lowest rank wins, and on a tie the first
                        // entry seen is kept.
                        int rank = SysUtil.findAbiScore(supported, group);
                        if (rank >= 0) {
                            // Records every accepted group in first-seen order, even when its
                            // entries later lose to a lower rank.
                            groups.add(group);
                            // For libx.so seen with ranks 1, 0 and 0 in that order, the first is
                            // stored, the second replaces it and the third is skipped.
                            ZipDso existing = (ZipDso) byName.get(name);
                            // keep the entry with the lowest rank for each name
                            if (existing != null && rank >= existing.abiScore) {
                                continue;
                            }
                            byName.put(name, new ZipDso(name, entry, rank));
                        }
                    }
                }

                // The groups are passed to the source before shouldExtract filters the entries.
                this.soSource.setSoSourceAbis((String[]) groups.toArray(new String[groups.size()]));
                // Only the winning entry for each name remains at this point.
                ZipDso[] sorted = (ZipDso[]) byName.values().toArray(new ZipDso[byName.size()]);
                // Sorting by name makes the order independent of both HashMap iteration and the
                // zip's entry order.
                Arrays.sort(sorted);

                // Counted first so the result array can be sized exactly.
                int kept = 0;
                for (int i = 0; i < sorted.length; i++) {
                    ZipDso candidate = sorted[i];
                    // shouldExtract decides each entry. Rejected ones are nulled and then compacted in sorted
                    // order: with [a, b, c] and b rejected, the result is [a, c].
                    if (this.shouldExtract(candidate.backingEntry, candidate.name)) {
                        kept++;
                    } else {
                        sorted[i] = null;
                    }
                }

                ZipDso[] result = new ZipDso[kept];
                int next = 0;

                for (int i = 0; i < sorted.length; i++) {
                    ZipDso candidate = sorted[i];
                    if (candidate != null) {
                        result[next] = candidate;
                        next++;
                    }
                }

                // Cached only after a full pass; if shouldExtract throws, dsos stays null and the
                // next call rescans the zip and reports the groups again.
                this.dsos = result;
            }

            return this.dsos;
        }

        protected boolean shouldExtract(ZipEntry entry, String name) {
            // In this class shouldExtract throws NullPointerException, so computeDsosFromZip() works only where
            // shouldExtract is overridden.
            throw null;
        }

        private final class ZipBackedInputDsoIterator extends UnpackingSoSource.InputDsoIterator {
            /**
             * Index of the next entry to hand out, starting at 0.
             */
            private int currentDso;

            @Override
            public boolean hasNext() {
                ZipUnpacker.this.computeDsosFromZip();
                // Calls computeDsosFromZip() first so the cursor always sees the filtered list.
                return this.currentDso < ZipUnpacker.this.dsos.length;
            }

            @Override
            public UnpackingSoSource.InputDso next() throws IOException {
                ZipUnpacker.this.computeDsosFromZip();
                // Does not check hasNext() first, so reading past the end throws
                // ArrayIndexOutOfBoundsException.
                ZipDso current = ZipUnpacker.this.dsos[this.currentDso++];
                // Each call opens a fresh stream for the next kept entry, in name order, from the
                // zip this unpacker holds.
                InputStream stream = ZipUnpacker.this.zipFile.getInputStream(current.backingEntry);
                boolean failed = false;

                UnpackingSoSource.InputDso result;
                try {
                    // Closes the stream only if building the InputDso throws. On success the stream stays
                    // open inside the result.
                    failed = true;
                    result = new UnpackingSoSource.InputDso(current, stream);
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
