package app.brew;

/**
 * Float helpers for brew sizing. Scaled values are the real value times 400.
 */
public class BrewMath {

    protected static final float f400 = 400.0f;
    protected static final float f100 = 100.0f;
    protected static final float f144 = 144.0f;
    protected static final float f2 = 2.0f;
    protected static final float f4 = 4.0f;
    protected static final float f24 = 24.0f;
    protected static final float f40 = 40.0f;
    protected static final float dampener = 1.83f;

    /**
     * The result is rounded to a whole number; for example 1.5 becomes 600.
     */
    public static float toScaled(float value) {
        return Math.round( value * f400);
    }

    /**
     * No rounding here; for example 600 becomes 1.5.
     */
    public static float fromScaled(float scaled) {
        return ( scaled / f400 );
    }

    /**
     * Step size is 2 below 40 and 4 from 40 up; for example 38 gives 36 and 40 gives 36.
     */
    private int lowerSize(int value) {

        if ( value < f40) {
            return (int) (value - f2);
        }

        return (int) (value - f4);
    }

    /**
     * Mirrors lowerSize; for example 38 gives 40 and 40 gives 44.
     */
    private int upperSize(int value) {

        if ( value < f40) {
            return (int) (value + f2);
        }

        return (int) (value + f4);
    }

    /**
     * Circle area for a diameter given in 24ths, multiplied by grams.
     */
    public float computeArea(float grams, float diameterTiny) {
        return (float) (grams * Math.pow( (diameterTiny/f24), 2 ) * Math.PI);
    }

    /**
     * fg raised to 1 / ex, times 3.12 and the square root of beanSizeRatio.
     * gToMlRatio does not take part in the result.
     */
    public float computeExtraction(float fg, float beanSizeRatio, float gToMlRatio,float ex) {
        return (float) (Math.pow( fg,(1.0f / ex) ) * 3.12 * Math.pow( beanSizeRatio, 0.5 ));
    }

    /**
     * Diameter of a circle whose area is diameterTiny * mL, rounded.
     */
    public float computeGrindRate( float diameterTiny, float mL ) {

        return Math.round( f2 * Math.pow( (mL * diameterTiny / Math.PI),0.5 ) );
    }

    /**
     * k divided by 3.12 times the square root of (diameterTiny / gToMlRatio * 100), raised to ec.
     */
    public float computeRatioPower(float k, float diameterTiny, float gToMlRatio, float ec) {

        return (float) Math.pow( ( k / (Math.pow( (diameterTiny / gToMlRatio * 100.0) , 0.5) * 3.12) ), ec);
    }

    /**
     * Diameter in 24ths of a circle with area k / diameterTiny.
     */
    public float computeDiameter(float k, float diameterTiny) {

        return (float) Math.pow( ( k / (diameterTiny * Math.PI) ), 0.5 ) * f24;
    }

    /**
     * Returns (mL / (K^2.63 * 3.12))^2, scaled by gToMlRatio / 100. A K of 0 divides by zero.
     */
    public float computeFlow(float gToMlRatio, float K, float mL) {

        return (float) Math.pow( (mL / (Math.pow( K, 2.63 ) * 3.12)), 2.0 ) * (gToMlRatio / f100);
    }

    /**
     * mode 2 (rectangular) takes the base from width and length; every other mode uses the diameter.
     */
    public float computeBase(DuctState state) {

        if ( state.mode == 2 ) {
            return computeGrindRate(state.width, state.length);
        }

        return state.diameter;
    }

    /**
     * Like computeFlow, with the amount first spread over a circle of diameter k (in 24ths).
     */
    public float computeFlowAlt(float gToMlRatio, float k, float diameterTiny) {
        return (float) Math.pow( diameterTiny * Math.pow( k / f24, 2.0 ) * Math.PI / (Math.pow( k, 2.63 ) * 3.12), 2.0 ) * (gToMlRatio / f100);
    }

    /**
     * Three neighbouring sizes around value and the step count for each.
     */
    public sizing.ProductTag buildSizeRange(int value, float epsilon, float t) {

        sizing.ProductTag range = new sizing.ProductTag();

        // Values 8, odd values other than 9, and 41 to 43 match no branch and come back with every
        // field unset.
        if ( value <= 7 ) {

            range.lowSize = 4;
            range.lowSteps = computeStep(epsilon, t, range.lowSize);

            range.midSize = 6;
            range.midSteps = computeStep(epsilon, t, range.midSize);

            range.highSize = 8;
            range.highSteps = computeStep(epsilon, t, range.highSize);

            return range;
        }

        if ( value == 9 ) {

            range.lowSize = 6;
            range.lowSteps = computeStep(epsilon, t, range.lowSize);

            range.midSize = 8;
            range.midSteps = computeStep(epsilon, t, range.midSize);

            range.highSize = 10;
            range.highSteps = computeStep(epsilon, t, range.highSize);

            return range;
        }

        if ( value <= 40 && value%2 == 0 ) {

            // Middle size is value minus 2; for example 20 gives 16, 18 and 20.
            range.midSize = (int) (value - f2);
            range.midSteps = computeStep(epsilon, t, range.midSize);
            range.lowSize = (int) (range.midSize - f2);
            range.lowSteps = computeStep(epsilon, t, range.lowSize);

            range.highSize = (int) (range.midSize + f2);
            range.highSteps = computeStep(epsilon, t, range.highSize);

            return range;
        }

        if ( value >= 44 && value%2 == 0 ) {

            // For example 50 gives 42, 46 and 50. Near 44 the low size is pulled up to 38, so 44
            // gives 38, 40 and 44.
            range.midSize = (int) (value - f4);
            range.midSteps = computeStep(epsilon, t, range.midSize);

            int a2 = (int) (range.midSize - f4);
            range.lowSize = ( a2 < f40 ) ? 38 : a2;
            range.lowSteps = computeStep(epsilon, t, range.lowSize);

            range.highSize = (int) (range.midSize + f4);
            range.highSteps = computeStep(epsilon, t, range.highSize);

            return range;
        }

        return range;
    }

    /**
     * Sizes value, one below and one above it, and the step count for each.
     */
    public sizing.ProductTag buildSizeRangeShort(int value, float epsilon, float t) {

        sizing.ProductTag range = new sizing.ProductTag();

        if ( value <= 6 ) {

            range.lowSize = 4;
            range.lowSteps = computeStep(epsilon, t, range.lowSize);

            range.midSize = 6;
            range.midSteps = computeStep(epsilon, t, range.midSize);

            range.highSize = 8;
            range.highSteps = computeStep(epsilon, t, range.highSize);

            return range;
        }

        range.lowSize = lowerSize( value );
        range.lowSteps = computeStep(epsilon, t, range.lowSize);

        range.midSize = value;
        range.midSteps = computeStep(epsilon, t, range.midSize);

        range.highSize = upperSize( value );
        range.highSteps = computeStep(epsilon, t, range.highSize);

        return range;
    }

    /**
     * Step count, rounded up to the next even number.
     */
    public int computeStep(float epsilon, float t, float mL) {
        // For example epsilon 1, t 1 and mL 4 give ceil(144 / 3.93) = 37, raised to 38. An mL of
        // 0.07 divides by zero.
        int i = (int) Math.ceil( (epsilon / t * f144) / ( mL - 0.07f ) );

        if ( i%2 != 0 ) {
            ++i;
        }

        return i;
    }

    public float scaleBy(float value) {
        return value * dampener;
    }

    public float extractionFactor(int index) {

        if ( index == 0 ) {
            return 0.398f;
        }

        return 0.38f;
    }

    public float computeDensity(float k, float mL) {

        // The factors * 10 / 10 cancel out, so k counts as a diameter in 24ths.
        return (float) (mL / ( Math.pow( (k * 10.0f / 10.0f / f24), 2.0 ) * Math.PI));
    }

}
