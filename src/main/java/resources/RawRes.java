/*
 * Copies the scan beep and notification sound raw resource ids from R under the same names.
 */
package resources;

import com.selveno.presentation.R;

/**
 * Raw resource ids, each an alias of the entry of the same name in R.
 */
public final class RawRes {

    public static final int scan_beep = R.raw.scan_beep;
    public static final int notification_sound = R.raw.notification_sound;
}
