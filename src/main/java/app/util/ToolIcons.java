/*
 * Returns one fixed drawable resource id, the same on every call, for tools without their own
 * icon.
 */
package app.util;

import com.selveno.presentation.R;

/**
 * Icons of the tools card that no tool-specific drawable covers.
 */
public class ToolIcons {
    /**
     * The punch-out (cXML shopping) tool: the cart.
     */
    public static int getIcon() {
        return R.drawable.ic_menu_cart_base;
    }
}
