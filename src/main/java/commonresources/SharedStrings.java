/*
 * Both fields copy R ids into another package, so callers there can use them without importing R;
 * the values are the same ints.
 */
package commonresources;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class SharedStrings {

    public static final int sessionErrorMessage = R.string.sessionErrorMessage;
    public static final int sessionErrorTitle = R.string.sessionErrorTitle;
}
