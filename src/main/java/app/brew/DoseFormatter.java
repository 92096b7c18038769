/*
 * Turns numeric text into display text clamped to the range minValue to maxValue, and back again.
 * formatValue parses, clamps and renders the number as a truncated integer, a locale DecimalFormat
 * string, or the grouped form. formatWithBounds then adds a "> " or "< " marker when the raw value
 * lies outside the range. stripBounds removes those markers and the locale grouping separator so
 * the text can be parsed again. The flags and bounds are public fields, read afresh on every call.
 */
package app.brew;

import java.text.DecimalFormat;

public class DoseFormatter {

    public boolean prefixLess = false;
    public boolean showBounds = false;
    public boolean groupDigits = false;

    public float maxValue = 0;
    public float minValue = 0;

    /**
     * Both default to 1, so formatPlain shows exactly one decimal place unless they are changed;
     * for example, 3 renders as 3.0, with the decimal separator of the locale.
     */
    public int maxFractionDigits = 1;
    public int minFractionDigits = 1;

    public DoseFormatter(boolean prefixLess, boolean showBounds, boolean groupDigits, float maxValue, float minValue) {
        this.prefixLess = prefixLess;
        this.showBounds = showBounds;
        this.groupDigits = groupDigits;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    /**
     * Adds at most one marker. Any '>' already present skips the upper check, and any '<' skips
     * the lower one. The upper check runs first.
     */
    private String applyBounds(String text, float value) {
        if ( !text.contains("> ") && !text.contains(">") ) {
            if ( value > maxValue ) {
                text = "> " + text;

                return text;
            }
        }

        if ( !text.contains("< ") && !text.contains("<") ) {
            if ( value < minValue ) {
                text = "< " + text;

                return text;
            }
        }

        return text;
    }

    /**
     * Null or empty text falls back to minValue's own string, so minValue 0 gives "0.0" and
     * Float.valueOf gets a number to parse.
     */
    private String valueOrMin(String text) {
        if ( text == null || text.isEmpty() ) {
            text = String.valueOf( minValue );
        }
        return text;
    }

    private float clampValue(float value) {
        if ( value > maxValue ) {
            return maxValue;
        }

        if ( value < minValue ) {
            value = minValue;
        }

        return value;
    }

    private String formatPlain(float value) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        decimalFormat.setMaximumFractionDigits( maxFractionDigits );
        decimalFormat.setMinimumFractionDigits( minFractionDigits );

        return decimalFormat.format(value);
    }

    private String formatGrouped(float value) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        decimalFormat.setGroupingSize( 3 );

        if ( groupDigits ) {
            decimalFormat.setMaximumFractionDigits( maxFractionDigits );
            decimalFormat.setMinimumFractionDigits( minFractionDigits );
        }
        else {
            decimalFormat.setMaximumFractionDigits( 0 );
            decimalFormat.setMinimumFractionDigits( 0 );
        }

        return decimalFormat.format(value);
    }

    /**
     * The bound test uses the value parsed before clamping. With maxValue 100 and text "150",
     * formatValue shows 100 while applyBounds sees 150, giving "> 100". Non-numeric text makes
     * Float.valueOf throw NumberFormatException.
     */
    public String formatWithBounds(String text) {
        text = valueOrMin( text );

        float value = Float.valueOf(text);

        text = formatValue( text );

        if ( showBounds ) {
            text = applyBounds( text, value );
        }

        return text;
    }

    public String formatValue(String text) {
        text = valueOrMin(text);

        float value = Float.valueOf(text);

        value = clampValue(value);

        // Without groupDigits the cast truncates toward zero, so 12.7 shows as "12". When
        // prefixLess is set, formatGrouped replaces either result.
        text = groupDigits ? formatPlain(value) : String.valueOf( (int) value );

        if ( prefixLess ) {
            text = formatGrouped( value );
        }

        return text;
    }

    public String stripBounds(String value) {
        if ( showBounds ) {
            value = value.replaceAll("> ", "");
            value = value.replaceAll(">", "");

            value = value.replaceAll("< ", "");
            value = value.replaceAll("<", "");
        }

        if ( prefixLess ) {
            DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
            char grouping = format.getDecimalFormatSymbols().getGroupingSeparator();

            // literal replacement: the separator may be a regex metacharacter such as '.'
            value = value.replace(String.valueOf( grouping ), "");
        }

        return value;
    }

}
