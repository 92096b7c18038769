/*
 * Re-exports the toolbar view id from the presentation module's R.
 */
package res;

import com.selveno.presentation.R;

/**
 * View and menu item ids, each an alias of the entry of the same name in R.
 */
public final class Ids {

    public static final int toolbar = R.id.toolbar;
}
