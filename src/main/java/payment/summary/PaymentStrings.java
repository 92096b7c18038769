/*
 * A static-only holder whose one constant copies the id of R.string.totalAmount.
 */
package payment.summary;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class PaymentStrings {

    public static final int totalAmount = R.string.totalAmount;
}
