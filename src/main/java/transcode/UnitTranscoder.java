/*
 * Passes a Glide resource through unchanged; TranscoderRegistry returns it when the target class
 * is assignable from the source class.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that performs no transformation on the given {@link Resource}.
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  private static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

  /**
   * One shared instance serves every type, and the unchecked cast holds because transcode only
   * returns its argument.
   */
  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> getInstance() {
    return (ResourceTranscoder<Z, Z>) INSTANCE;
  }

  @Nullable
  @Override
  public Resource<Z> transcode(@NonNull Resource<Z> toTranscode,
                               @NonNull Options options) {
    return toTranscode;
  }
}
