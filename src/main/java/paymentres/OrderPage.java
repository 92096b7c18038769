/*
 * A static-only holder; fragmentWebView holds the id of R.layout.fragmentwebview.
 */
package paymentres;

import com.selveno.presentation.R;

/**
 * Layout resource ids, each an alias of the entry of the same name in R.
 */
public final class OrderPage {

    public static final int fragmentWebView = R.layout.fragmentwebview;
}
