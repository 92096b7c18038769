/*
 * Copies three layout ids from R; one keeps its snake_case resource name, the other two are camel
 * case.
 */
package resources;

import com.selveno.presentation.R;

/**
 * Layout resource ids, each an alias of the entry of the same name in R.
 */
public final class Layouts {

    public static final int fragment_truck_completed_shopping_list = R.layout.fragment_truck_completed_shopping_list;
    public static final int fragmentAvailability = R.layout.fragment_availability;
    public static final int popupProductImage = R.layout.popup_product_image;
}
