/*
 * Maps a ratio onto one of two scales: a list of eleven metric steps from 1.5 to 10, or a
 * 321-entry index from 0 to 320 spanning 30 to 10000. resolver.isMetric picks which scale getText
 * and getIndex use. Text and scaled numbers convert through BrewMath's factor of 400. Only the
 * constructors that take an argument fill the step list that findNearestIndex and
 * formatCurrentValue read.
 */
package app.brew;

import java.util.ArrayList;

public class RatioScale {

    /**
     * Created lazily by getInstance through the no-argument constructor, which sets none of
     * values, text or resolver.
     */
    public static RatioScale instance;

    private String text;

    private int index;
    private float value;

    public MetricSource resolver;


    private ArrayList<Float> values;

    public RatioScale() {
    }

    /**
     * Walks the ascending list and stops once the distance grows. For 5.4 the distance is 0.4 from
     * 5.0 and 0.6 from 6.0, so it returns 6. A value below 1.5 resets both value and text to 1.5
     * and returns 0. A value above 10 ends on index 10.
     */
    private int findNearestIndex() {

        float ratio = this.value;

        if (ratio < 1.5f) {
            this.value = 1.5f;

            text = String.valueOf( 1.5f );

            return 0;
        }

        int index = -1;
        float last = 0;

        for (int i = 0; i < values.size() ; i++) {
            float r = values.get(i);

            float v = ratio - r;

            if (v == 0) {
                index = i;
                break;
            }

            if (v < 0) {
                v = Math.abs(v);
            }

            if (v > last && index != -1 ) {
                break;
            }

            if (v < last || index == -1 ) {
                index = i;
                last = v;
            }
        }

        return index;
    }


    public static RatioScale getInstance() {
        if (instance == null) {
            instance = new RatioScale();
        }

        return instance;
    }

    private void initValues() {
        values = new ArrayList<>();
        values.add(1.5f);
        values.add(2.0f);
        values.add(2.5f);
        values.add(3.0f);
        values.add(3.5f);
        values.add(4.0f);
        values.add(5.0f);
        values.add(6.0f);
        values.add(7.5f);
        values.add(8.5f);
        values.add(10.0f);
    }

    /**
     * Each '*' becomes the NUL character rather than being removed, so the length stays the same.
     */
    public String stripAsterisks(String text) {
        return text.replace('*', '\0');
    }

    public String getText() {

        if ( !resolver.isMetric() ) {
            return String.valueOf( valueFromIndex() );
        }

        return formatCurrentValue();
    }

    public float parseValue(String s) {
        text = stripAsterisks(s);

        return BrewMath.toScaled( Float.parseFloat(text) );
    }

    public RatioScale(String text) {

        if (text == null || text.isEmpty()) {
            text = "1.5";
        }

        this.index = 0;
        this.text = text;

        this.value = Float.parseFloat( text );

        initValues();
    }

    public RatioScale(int index) {
        this.index = index;

        initValues();
    }

    public RatioScale(float value) {
        this.index = 0;
        this.value = value;

        initValues();
    }

    public float toRatio(float ratio) {
        return BrewMath.fromScaled(ratio);
    }

    public float parseRatio(String s) {
        return BrewMath.fromScaled(Float.valueOf(s) );
    }

    /**
     * Only ratios strictly between 1.5 and 10 snap, so 5.4 becomes 5.0. this.value is swapped in
     * for the search and restored afterwards. The range test also keeps findNearestIndex from
     * resetting text.
     */
    public float snapToValue(float ratio) {
        if ( ratio > 1.5f && ratio < 10 ) {
            float ratioCapture = this.value;

            this.value = ratio;

            int index = findNearestIndex();

            this.value = ratioCapture;

            ratio = values.get(index);
        }

        return ratio;
    }

    public String getDisplayText() {
        return String.valueOf( (int)BrewMath.toScaled( Float.valueOf( text ) ) );
    }

    public int getIndex() {

        if ( !resolver.isMetric() ) {
            return indexFromValue();
        }

        return getValueIndex();
    }

    /**
     * Inverse of valueFromIndex over three bands. For example, 3400 gives (3400 - 3200) / 200 +
     * 298 = 299, and any value below 30 gives 0.
     */
    public int indexFromValue() {
        int index = 0;

        if ( value > 10000 ) return 320;

        if ( value >= 30 && value <= 3000 ) { // 298 items
            index = (int) ( ( value - (30) ) / 10 );
        }
        else if ( value > 3000 && value <= 6000 ) { // 15 items
            index = (int) ( ( value - (3200) ) / 200 ) + 298;
        }
        else if ( value > 6000 && value <= 10000 ) { // 8 items
            index = (int) ( ( value - (6500) ) / 500 ) + 313;
        }

        return index;
    }

    // 1.5 - 10
    public int getValueIndex() {
        return findNearestIndex();
    }

    public int valueFromIndex() {
        int value = 0;

        // Out-of-range indexes clamp to the ends of the scale. Index 299 maps back to 3400.
        if ( index < 0 ) return 30;
        if ( index > 320 ) return 10000;

        if ( index >= 313 && index <= 320 ) {
            value = ( index - 313 ) * 500 + (6500);
        }
        else if ( index >= 298 && index <= 312 ) {
            value = ( index - 298 ) * 200 + (3200);
        }
        else if ( index >= 0 && index <= 297 ) {
            value = index * 10 + 30;
        }

        return value;
    }

    /**
     * index must lie between 0 and 10 here, or values.get throws IndexOutOfBoundsException.
     */
    public String formatCurrentValue() {
        text = String.valueOf( values.get(index) );

        return text;
    }

}
