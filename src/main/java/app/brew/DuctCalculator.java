/*
 * Converts duct sizes between text, seek-bar indices and rounded standard sizes. getSize and
 * getMetricSize turn the index from the int constructor into a size, while getDuctIndex and
 * getSmallDuctIndex turn the measurement from the String constructor back into an index.
 * roundSmall and roundLarge snap a computed float to the size lists. Each constructor sets only
 * one of sizeIndex, measurement and settings, so the others keep 0 or null, and a null settings
 * selects the imperial branch everywhere.
 */
package app.brew;

import android.content.Context;

import app.services.ContractorAssistController;
import app.domain.LogLevel;
import koin.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;

public class DuctCalculator {
    /**
     * Seek-bar position read by getSize and getMetricSize; only the int constructor sets it.
     */
    private int sizeIndex;
    /**
     * Size text parsed by the index methods.
     */
    String measurement;
    public MeasureSettings settings;

    /**
     * Returns 0 when measurement is not an integer (null included) and then, only if a context is
     * passed, sends the raw text as a warning log through the located controller.
     */
    private int parseMeasurement(Context context) {
        int ductMeasurementValue = 0;
        try {
            ductMeasurementValue = Integer.valueOf(this.measurement);

        } catch (NumberFormatException e) {
            if (context != null) {
                ContractorAssistController controller = ServiceLocator.get(ContractorAssistController.class);
                controller.sendLogToServer(LogLevel.warn.name(), "Duct Calculator", "ductMeasurementValue: " + measurement);
            }
        }
        return ductMeasurementValue;
    }

    public DuctCalculator(MeasureSettings settings) {
        this.settings = settings;
    }

    /**
     * Leaves settings null, so limits and sizes are imperial; the solvers use it only for
     * rounding.
     */
    public DuctCalculator() {
        // empty default constructor
    }

    public DuctCalculator(String measurement) {
        // Null or empty text becomes "4", the smallest size, so parsing yields index 0.
        this.measurement = (measurement != null && !measurement.isEmpty()) ? measurement : String.valueOf(4);
    }

    public int getMinSize() {
        return 4;
    }

    /** The size the calculator's index stands for, as text (metric when the settings say so). */
    public String getText() {
        return getSize();
    }

    /** The largest size, the upper bound of a size field. */
    public float getMaxValue() {
        return getMaxSize();
    }

    /** The smallest size, the lower bound of a size field. */
    public float getMinValue() {
        return getMinSize();
    }

    /** The last index a size seek bar can take: 12 for metric sizes or 36 for imperial ones. */
    public int getMaxIndex() {
        return settings != null && settings.isMetric() ? 12 : 36;
    }

    /** The index a size seek bar starts at, the 8'' (metric 8) size. */
    public int getDefaultIndex() {
        return 4;
    }

    public DuctCalculator(int index) {
        sizeIndex = index;
    }

    /**
     * Convert index to size
     */
    public String getSize() {
        if (settings != null && settings.isMetric())
            return getMetricSize();

        // Added to the index to get the size; indices outside 0-37 keep 0 and return the index
        // itself.
        int add_size = 0;
        int index = sizeIndex;

        if (index >= 0 && index < 7) // 4 to 10
            add_size = 4;

        if (index == 7) // 12
            add_size = 5;

        // Size here is 2*index - 2, so index 8 gives 14 and 21 gives 40; index 22 gets 2 more and
        // gives 44, where the steps of 4 begin.
        if (index >= 8 && index <= 22) { // 14
            add_size = index - 8 + 4 + 2;
            if (index == 22)
                add_size += 2;
        } else if (index >= 23 && index <= 37) { // 23-37
            // Size here is 4*index - 44, so 23 gives 48 and 36, the imperial max index, gives 100.
            add_size = (index - 23) * 3 + 21 + 4;
        }

        return String.valueOf(index + add_size);
    }

    public String getMetricSize() {
        int index = sizeIndex;
        if (index > 12)
            return "22";
        int addSize = 0;

        // Index 8 gives 14 and 12 gives 22, matching the metric max index and max size; 7 gives 12
        // and 0-6 give 4-10.
        if (index >= 8 && index <= 12) // 8-12
            addSize = index - 8 + 4 + 2;
        else if (index == 7) // 7
            addSize = 5;
        else if (index >= 0 && index <= 7) // 0-7
            addSize = 4;

        return String.valueOf(index + addSize);
    }

    public ArrayList<Float> getSmallSizeList() {
        // A fresh ascending list on each call; roundToSize and firstSizeAbove rely on that order.
        ArrayList<Float> smallSizes = new ArrayList<>();
        smallSizes.addAll(Arrays.asList(
                3f, 4f, 5f, 6f, 7f, 8f, 9f,
                10f, 12f, 14f, 16f, 18f, 20f,
                22f));
        return smallSizes;
    }

    /**
     * Looks up an exact match in a table of 34 sizes laid out like getSizeLabels; above 100 gives
     * the last position 33, while below 3 or absent sizes such as 5 or 42 give 0.
     */
    public int indexOfSize(int size) {
        ArrayList<Integer> sizes = new ArrayList<>();
        sizes.addAll(Arrays.asList(
                4, 6, 8, 10, 12,
                14, 16, 18, 20, 22,
                24, 26, 28, 30, 32,
                34, 36, 38, 40, 44,
                48, 52, 56, 60, 64,
                68, 72, 76, 80, 84,
                88, 92, 96, 100)); // in steps of 4 from 40
        if (size < 3) {
            return 0;
        }
        if (size > 100) {
            return sizes.size() - 1;
        }
        int indexOfSize = sizes.indexOf(size);

        return indexOfSize != -1 ? indexOfSize : 0;
    }

    public int getDepthLimit() {
        return settings != null && settings.isMetric() ? 8 : 17;
    }

    public String getWidthLimit() {
        return settings != null && settings.isMetric() ? "12" : "30";
    }

    /**
     * Same order as the table in indexOfSize, so a position from there picks its label.
     */
    public ArrayList<String> getSizeLabels() {
        ArrayList<String> sizeLabels = new ArrayList<>();
        sizeLabels.addAll(Arrays.asList("4''", "6''", "8''", "10''", "12''",
                "14''", "16''", "18''", "20''", "22''",
                "24''", "26''", "28''", "30''", "32''",
                "34''", "36''", "38''", "40''", "44''",
                "48''", "52''", "56''", "60''", "64''",
                "68''", "72''", "76''", "80''", "84''",
                "88''", "92''", "96''", "100''"));
        return sizeLabels;
    }


    public int getMaxSize() {
        // These are the sizes getMetricSize and getSize return at their max indices 12 and 36.
        return settings != null && settings.isMetric() ? 22 : 100;
    }

    public int getHeightLimit() {
        return settings != null && settings.isMetric() ? 12 : 36;
    }

    /**
     * Returns the first entry strictly greater than measure, truncated to int, or 100 when none is
     * larger.
     */
    public int firstSizeAbove(float measure, ArrayList<Float> sizes) {
        for (float size : sizes) {
            if (size > measure)
                return (int) size;
        }
        return 100;
    }

    /**
     * Get gauge index for duct height or width
     **/
    public int getDuctIndex(Context context) {
        if (settings != null && settings.isMetric())
            return getSmallDuctIndex(context);

        int beginLargeSize = 40;
        int smallEndSizeIndex = 10;
        int beginStepSize = 10;
        int intervalSizeStep = 2;
        int largeEndSizeIndex = 26;
        int intervalLargeStep = 4;
        // Unparsable text gives 0 and so index 0 below.
        int ductMeasurementValue = parseMeasurement(context);
        final int UPPER_LIMIT = 100;
        final int LOWER_LIMIT = 4;
        int index = 0;
        // 36 is the imperial max index, where getSize gives 100.
        if (ductMeasurementValue > UPPER_LIMIT)
            return 36;
        if (ductMeasurementValue < LOWER_LIMIT)
            return 0;
        // Inverse of getSize adding 4: 4 gives 0 and 10 gives 6.
        if (ductMeasurementValue >= 0 && ductMeasurementValue <= smallEndSizeIndex) // 4-10
            return ductMeasurementValue - LOWER_LIMIT;
        if (ductMeasurementValue == smallEndSizeIndex + 1) // 11
            return 7;
        // Example: 14 gives (14-10)/2 + 6 = 8 and 40 gives 21; odd sizes round down, so 13 gives 7
        // like 12.
        if (ductMeasurementValue >= (smallEndSizeIndex + 2)
                && ductMeasurementValue <= beginLargeSize) // 12-40
            return (ductMeasurementValue - beginStepSize) / intervalSizeStep
                    + smallEndSizeIndex - LOWER_LIMIT;
        if (ductMeasurementValue > beginLargeSize
                && ductMeasurementValue <= UPPER_LIMIT) { // 41-100
            // Example: 48 gives (48-44)/4 + 26 = 27, minus 4 below = 23, and 100 gives 36; 41-43
            // truncate to 0 and give 22 like 44.
            index = (ductMeasurementValue - (beginLargeSize + intervalLargeStep))
                    / intervalLargeStep + largeEndSizeIndex;
        }

        return index - LOWER_LIMIT;
    }

    public int getSmallDuctIndex(Context context) {
        final int SMALL_END_INDEX = 10;
        final int LAST_GAUGE = 12;

        final int SMALL_END_SIZE = 22;

        final int SMALL_INTERVAL = 2;

        final int LOWER_LIMIT = 4;

        // Unparsable text gives 0 and so index 0 below.
        int smallMeasurement = parseMeasurement(context);

        if (smallMeasurement > SMALL_END_SIZE)
            return LAST_GAUGE;
        if (smallMeasurement < LOWER_LIMIT)
            return 0;
        if (smallMeasurement >= 0 && smallMeasurement <= SMALL_END_INDEX) // 4-10
            return smallMeasurement - LOWER_LIMIT;
        if (smallMeasurement == SMALL_END_INDEX + 1) // 11
            return 7;
        // Example: 16 gives (16-10)/2 + 6 = 9, and 22 gives 12, the metric max index.
        if (smallMeasurement >= SMALL_END_INDEX + 2
                && smallMeasurement <= SMALL_END_SIZE) // 12-22
            return (smallMeasurement - SMALL_END_INDEX) / SMALL_INTERVAL
                    + SMALL_END_INDEX - LOWER_LIMIT;

        return -4;
    }


    public ArrayList<Float> getRoundSizeList() {
        // 38 ascending sizes: 3-10 by 1, even sizes to 40, then steps of 4 to 100.
        ArrayList<Float> ductSizes = new ArrayList<>();
        ductSizes.addAll(Arrays.asList(
                3f, 4f, 5f, 6f, 7f, 8f, 9f,
                10f, 12f, 14f, 16f, 18f, 20f,
                22f, 24f, 26f, 28f, 30f, 32f,
                34f, 36f, 38f, 40f, 44f, 48f,
                52f, 56f, 60f, 64f, 68f, 72f,
                76f, 80f, 84f, 88f, 92f, 96f,
                100f)); // in steps of 4 from 40
        return ductSizes;
    }

    /**
     * Walks the ascending list and returns at the first entry close enough to value, where the
     * allowed distance and the result depend on value's band; the result comes from value (floor,
     * ceiling or the next larger entry), not from the entry matched. When no entry is close
     * enough, value is truncated.
     */
    public int roundToSize(ArrayList<Float> sizes, float value) {
        for (float size : sizes) {
            float difference = Math.abs(size - value);
            // Example: 5.1 meets 5 at 0.1 and gives 5; 5.3 meets 5 at 0.3 and gives 6; 5.0 skips 4
            // because distance 1 is not below 1.
            if (value >= 3 && value <= 10) {
                if (difference >= 0 && difference <= 0.20000005f)
                    return (int) Math.floor(value);
                if (difference > 0.20000005f && difference < 1)
                    return (int) Math.ceil(value);
            }
            // Example: 15.2 meets 14 at 1.2 and gives the next entry above, 16; 14.3 meets 14 at
            // 0.3 and gives 14.
            if (value > 10 && value <= 40) {
                if (difference >= 0 && difference <= 0.5f) // 0..0.5f
                    return (int) Math.floor(value);
                if (difference > 0.5f && difference < 2f) // 0.5f..2f
                    return firstSizeAbove(value, sizes);
            }
            // Example: 49.1 meets 48 at 1.1 and gives 49 - 1 = 48; 50 meets 48 at 2 and gives 52.
            if (value > 40) {
                if (difference >= 0 && difference <= 1.25f) // 0..1.25f
                    return difference > 1 ? (int) Math.floor(value) - 1 :
                            (int) Math.floor(value);
                if (difference > 1.25f && difference < 4) // 1.25f..4
                    return firstSizeAbove(value, sizes);
            }
        }
        return (int) value;
    }

    public int roundSmall(float value) {
        // Clamps to 3-22 before rounding against the small list.
        if (value > 22f)
            return 22;
        if (value < 3f) // Minimum size
            return 3;
        return roundToSize(getSmallSizeList(), value);
    }

    public int roundLarge(float value) {
        // Clamps to 3-100 before rounding against the full list.
        if (value > 100f) // 100
            return 100;
        if (value < 3f) // Minimum size
            return 3;
        return roundToSize(getRoundSizeList(), value);
    }
}
