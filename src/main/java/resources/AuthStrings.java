/*
 * Re-exports three auth string ids from R: audience, plus an error title and an error message.
 */
package resources;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class AuthStrings {

    public static final int audience = R.string.audience;
    public static final int authErrorMessage = R.string.authErrorMessage;
    public static final int authErrorTitle = R.string.authErrorTitle;
}
