/*
 * Holds three string ids from R for the pickup package: a timeout message and generic yes and no
 * labels.
 */
package pickup;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class PickupStrings {

    public static final int dalratro_pickup_dialog_timeout_message = R.string.dalratro_pickup_dialog_timeout_message;
    public static final int pop_up_no = R.string.pop_up_no;
    public static final int pop_up_yes = R.string.pop_up_yes;
}
