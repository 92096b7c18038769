package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * An interface for transcoding from {@link Resource} of one type
 * to {@link Resource} of another type.
 *
 * @param <Z> The type of the input {@link Resource}'s data.
 * @param <R> The type of data contained in the output {@link Resource}.
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * May return null when the input cannot be converted, so callers must check the result before
     * using it.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
