package app.brew;

/**
 * Utils to parse and format duct sizes
 */
public class DuctSizeUtil {
    /**
     * Strips every apostrophe, so "14''" parses to 14. Text that is not numeric throws
     * NumberFormatException.
     */
    public static int parseSize(String size) {
        return Integer.valueOf(size.replaceAll("'", ""));
    }

    public static String formatSize(int depth, int width) {
        return depth + "''" + "x" + width + "''";
    }
}
