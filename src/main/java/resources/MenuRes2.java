package resources;

import com.selveno.presentation.R;

/**
 * Menu resource ids, each an alias of the entry of the same name in R.
 */
public final class MenuRes2 {

    public static final int mainMenu = R.menu.main_menu;
}
