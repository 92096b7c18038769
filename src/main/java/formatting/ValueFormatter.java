/*
 * Trims a numeric string and drops the zeros after its decimal point; null gives an empty string.
 */
package formatting;

/**
 * Formats a computed value for display: trailing zero decimals are dropped ("0.10" -> "0.1",
 * "2.0" -> "2").
 */
public final class ValueFormatter {

    private ValueFormatter() {
    }

    public static String format(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        // The dot check keeps "100" intact, and exponent forms such as "1.0E10" are left as they
        // are.
        if (text.contains(".") && !text.contains("e") && !text.contains("E")) {
            text = text.replaceAll("0+$", "");
            if (text.endsWith(".")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }
}
