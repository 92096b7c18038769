/*
 * Static ABI helpers: the ABI list comes straight from Build.SUPPORTED_ABIS, and an ABI's score is
 * its position in a list, so with that list a lower score means a more preferred ABI.
 */
package com.facebook.soloader;

import android.os.Build;

/**
 * ABI helpers.
 */
public final class SysUtil {
    private SysUtil() {
    }

    /** The device's ABIs, most preferred first. */
    public static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    /** The index of the item in the array, or -1. */
    public static int findAbiScore(String[] array, String item) {
        for (int i = 0; i < array.length; i++) {
            // Null entries are skipped, and the first match wins, so a duplicate item scores at
            // its earliest index.
            if (array[i] != null && array[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }
}
