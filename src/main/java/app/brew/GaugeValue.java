/*
 * Converts between an integer gauge value and locale-formatted text with four decimals: format
 * divides by 100 and adds a 0.01 offset, and parseValue subtracts it again. Each constructor fills
 * only one of value and text.
 */
package app.brew;

import java.text.DecimalFormat;

/**
 * Convert between value index and formatted value
 */
public class GaugeValue {
    private int value;
    String text;
    private float offset = 0.01f;

    public GaugeValue(int value) {
        this.value = value;
    }

    public String format() {
        // Example: 25 gives 0.25 + 0.01, shown as 0.2600.
        float fvalue = ((float) value / 100) + offset;
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.setMaximumFractionDigits(4);
        df.setMinimumFractionDigits(4);
        return df.format(fvalue);
    }

    public int parseValue() {
        float offsetValue = Float.parseFloat(text);
        float fvalue = offsetValue - offset;
        // The cast truncates rather than rounds.
        value = (int) (fvalue * 100);
        return value;
    }

    public GaugeValue(String text) {
        this.text = (text != null && !text.isEmpty()) ? text : String.valueOf(0.01f);
    }
}
