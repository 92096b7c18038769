/*
 * Two int ids, each set once from a fixed literal in a static block.
 */
package app.resources;

public final class StringIds {

    public static final int appNameRes;

    public static final int summaryRes;

    static {
        appNameRes = 2131886082;
        summaryRes = 2131887076;
    }

}
