package resources;

import com.selveno.presentation.R;

/**
 * Raw resource ids, each an alias of the entry of the same name in R.
 */
public final class RawRes2 {

    public static final int notification_sound = R.raw.notification_sound;
}
