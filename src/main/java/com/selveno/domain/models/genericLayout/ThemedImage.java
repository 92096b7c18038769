/*
 * A stateless static choice between two image values.
 */
package com.selveno.domain.models.genericLayout;

/**
 * Picks a module's or banner's image for the current theme.
 */
public final class ThemedImage {

    private ThemedImage() {
    }

    /** The dark image in dark mode when there is one, else the regular image. */
    public static String select(boolean isDarkMode, String darkImage, String image) {
        // select(true, null, "a") returns "a"; the fallback image is returned as is, even when it
        // is null.
        return isDarkMode && darkImage != null && !darkImage.isEmpty() ? darkImage : image;
    }
}
