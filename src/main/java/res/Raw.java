/*
 * Re-exports two raw resource ids from R, voice_start and voice_end.
 */
package res;

import com.selveno.presentation.R;

/**
 * Raw resource ids, each an alias of the entry of the same name in R.
 */
public final class Raw {

    public static final int voice_end = R.raw.voice_end;
    public static final int voice_start = R.raw.voice_start;
}
