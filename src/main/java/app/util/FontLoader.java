/*
 * Keeps four process-wide Typeface objects built from system font families and hands them out
 * through many static aliases. Every accessor goes through the synchronized init, which fills all
 * four fields together on the first call, so no getter sees only some of them set. The
 * regular-face aliases return init's result directly, while the medium, bold and monospaced
 * getters call init for its side effect and then read their own field.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: a regular, a medium, a bold and a monospaced face, made once from the
 * system families and shared. Callers name the same faces under several names.
 */
public final class FontLoader {

    /**
     * All four stay null until the first init and are never reassigned afterwards.
     */
    private static Typeface regular;
    private static Typeface medium;
    private static Typeface bold;
    private static Typeface code;

    private FontLoader() {
    }

    /**
     * Creates the faces on first use; later calls return at once.
     */
    public static synchronized Typeface init(Context context) {
        // Only regular is checked, because all four are assigned together inside this synchronized
        // method, so a set regular implies the rest are set.
        if (regular == null) {
            regular = Typeface.create("sans-serif", Typeface.NORMAL);
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            // Bold uses the same sans-serif family with the BOLD style, while medium uses a
            // separate family name.
            bold = Typeface.create("sans-serif", Typeface.BOLD);
            // MONOSPACE is a predefined Typeface, so this derives a NORMAL-style face from it
            // instead of looking up a family by name.
            code = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        }
        // Returning regular lets every regular-face alias below be a one-line delegation.
        return regular;
    }

    /**
     * Same as init; calling it early only moves the one-time creation earlier.
     */
    public static Typeface preload(Context context) {
        return init(context);
    }

    /**
     * Despite its name it applies nothing to any view and only returns the regular face.
     */
    public static Typeface applyTypeface(Context context) {
        return init(context);
    }

    // Regular face

    public static Typeface getTypeface(Context context) {
        return init(context);
    }

    public static Typeface getRegularTypeface(Context context) {
        return init(context);
    }

    public static Typeface load(Context context) {
        return init(context);
    }

    public static Typeface loadTypeface(Context context) {
        return init(context);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return init(context);
    }

    public static Typeface loadDefaultTypeface(Context context) {
        return init(context);
    }

    public static Typeface getBodyTypeface(Context context) {
        return init(context);
    }

    public static Typeface getPrimaryTypeface(Context context) {
        return init(context);
    }

    /**
     * Secondary and alternate names also resolve to the regular face, not a distinct one.
     */
    public static Typeface getSecondaryTypeface(Context context) {
        return init(context);
    }

    public static Typeface getAlternateTypeface(Context context) {
        return init(context);
    }

    public static Typeface getAltTypeface(Context context) {
        return init(context);
    }

    public static Typeface loadRobotoRegular(Context context) {
        return init(context);
    }

    public static Typeface loadRegular(Context context) {
        return init(context);
    }

    public static Typeface regular(Context context) {
        return init(context);
    }

    public static Typeface getRegular(Context context) {
        return init(context);
    }

    public static Typeface getRegularFont(Context context) {
        return init(context);
    }

    public static Typeface getCustomRegularFontTypeFace(Context context) {
        return init(context);
    }

    // Medium face

    public static Typeface getMedium(Context context) {
        // Called for its side effect, so medium is set before it is read.
        init(context);
        return medium;
    }

    public static Typeface getTitleTypeface(Context context) {
        // Title and emphasis text share the medium face.
        return getMedium(context);
    }

    public static Typeface getEmphasisTypeface(Context context) {
        return getMedium(context);
    }

    // Bold face

    public static Typeface getBoldTypeface(Context context) {
        init(context);
        return bold;
    }

    public static Typeface bold(Context context) {
        // Every bold alias routes through getBoldTypeface, so only that method reads the bold
        // field.
        return getBoldTypeface(context);
    }

    public static Typeface loadBold(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getBold(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getBoldFont(Context context) {
        return getBoldTypeface(context);
    }

    /**
     * Despite Alt in the name, this returns the same bold face as the other bold aliases.
     */
    public static Typeface loadRobotoBoldAlt(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getCustomBoldFontTypeFace(Context context) {
        return getBoldTypeface(context);
    }

    // Monospaced face

    public static Typeface getCodeFont(Context context) {
        // Like the medium and bold getters, code is read only after init has run.
        init(context);
        return code;
    }
}
