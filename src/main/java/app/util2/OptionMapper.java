package app.util2;

public class OptionMapper
{
    // 1, 2 and 3 pass through unchanged, every other value maps to 0
    public static int mapOption(int selection) {
        // Each valid option keeps its own number, so any out-of-range selection, negative ones
        // included, falls to 0.
        switch (selection) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            default: return 0;
        }
    }
}
