/*
 * Static colour ids: four come from fixed integer literals in the static block, and four are read
 * from R.color.
 */
package app.resources;

import com.selveno.presentation.R;

public final class ColorIds {

    public static final int colorPrimary;

    public static final int colorAccent;

    public static final int colorDivider;

    public static final int colorText;

    static {
        // Literal ids are not read from R, so they keep these values even if the generated
        // resource ids change.
        colorPrimary = 2131558400;
        colorAccent = 2131558405;
        colorDivider = 2131558406;
        colorText = 2131558407;
    }

    public static final int dalratro_status_active = R.color.dalratro_status_active;
    public static final int dalratro_status_inactive = R.color.dalratro_status_inactive;
    public static final int qr_code_dark_mode = R.color.qr_code_dark_mode;
    public static final int qr_code_light_mode = R.color.qr_code_light_mode;

}
