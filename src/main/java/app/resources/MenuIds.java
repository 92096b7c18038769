/*
 * Unlike the other alias classes, these names differ from the resource names: optionsMenu is
 * R.menu.options_menu and searchMenu is R.menu.search_menu.
 */
package app.resources;

import com.selveno.presentation.R;

/**
 * Menu resource ids, each an alias of the entry of the same name in R.
 */
public final class MenuIds {

    public static final int optionsMenu = R.menu.options_menu;
    public static final int searchMenu = R.menu.search_menu;
}
