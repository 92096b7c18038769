/*
 * Copies three menu ids from R; two keep their snake_case names, and main_menu becomes mainMenu.
 */
package resources;

import com.selveno.presentation.R;

/**
 * Menu resource ids, each an alias of the entry of the same name in R.
 */
public final class MenuRes {

    public static final int menu_web_view = R.menu.menu_web_view;
    public static final int menu_where_used = R.menu.menu_where_used;
    public static final int mainMenu = R.menu.main_menu;
}
