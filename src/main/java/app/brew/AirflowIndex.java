/*
 * Maps an airflow measurement to an index and back: the String constructor parses a measurement
 * (null or empty becomes 300, non-numeric text throws) for computeIndex, and the int constructor
 * stores an index for toText.
 */
package app.brew;

/**
 * Convert between an index 0-340 and a measurement from 300-3000,
 * in steps of 5 up to 1000 and steps of 10 above
 */
public class AirflowIndex {

    private int index;

    int value;

    public AirflowIndex(int i) {
        index = i;
    }

    private void parseInput(String measure) {
        String measurement = (measure != null && !measure.isEmpty()) ? measure : String.valueOf(300);
        value = Integer.valueOf(measurement);
    }

    public int computeIndex() {
        // Stays 0 for values below 300.
        int indexValue = 0;
        if (value >= 300 && value <= 1000) // 300-1000
            indexValue = (value - 300) / 5;
        // Example: 1500 gives 141 + 490/10 = 190, and 1001-1009 also give 141 because the negative
        // quotient truncates to 0.
        if (value > 1000 && value <= 3000) // 1000-3000
            indexValue = 141 + (value - 1010) / 10;
        if (value > 3000)
            return 340;

        return indexValue;
    }

    public String toText() {
        int airflow = 300;
        if (index >= 0 && index <= 140) // 0-140
            airflow = 300 + index * 5;
        if (index >= 141 && index <= 340) // 141-340
            airflow = 1010 + 10 * (index - 141);
        if (index > 340)
            return "3000";
        if (index < 0)
            return "300";

        return String.valueOf(airflow);
    }

    public AirflowIndex(String value) {
        parseInput(value);
    }
}
