package transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all registered {@link ResourceTranscoder}s, their from and to classes and provides the
 * ability to lookup the appropriate {@link ResourceTranscoder} for a given pair of classes.
 */
public class TranscoderRegistry {
  /**
   * Kept in registration order. Lookups return the earliest match, so specific pairs must be
   * registered before broad ones.
   */
  private final List<Entry<?, ?>> entries = new ArrayList<>();

  /**
   * Returns the appropriate {@link ResourceTranscoder} for the given pair of classes.
   *
   * @param dataClass The data to transcode from class.
   * @param transcodeClass The resource to transcode to class.
   * @param <Z> The data to transcode from type.
   * @param <R> The resource to transcode to type.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(
      @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass) {
    // When the data already is the target type, no entry is consulted and the shared pass-through
    // transcoder is returned.
    if (transcodeClass.isAssignableFrom(dataClass)) {
      return (ResourceTranscoder<Z, R>) UnitTranscoder.getInstance();
    }

    // Linear scan where the first match wins, even if a later entry fits more exactly.
    for (Entry<?, ?> entry : entries) {
      if (entry.matches(dataClass, transcodeClass)) {
        return (ResourceTranscoder<Z, R>) entry.transcoder;
      }
    }

    // Throws rather than returning null, so callers never receive a null transcoder.
    throw new IllegalArgumentException(
        "No transcoder registered to transcode from " + dataClass + " to " + transcodeClass);
  }

  /**
   * Returns the transcode class once for every registered {@link ResourceTranscoder} that matches
   * the given pair of classes, or a single time if no transcoding is needed.
   *
   * @param dataClass The data to transcode from class.
   * @param transcodeClass The resource to transcode to class.
   * @param <Z> The data to transcode from type.
   * @param <R> The resource to transcode to type.
   */
  @NonNull
  public synchronized <Z, R> List<Class<R>> getTranscoders(
      @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass) {
    // Every match adds the same transcodeClass, so the list's size counts the usable transcoders.
    // An empty list means none.
    List<Class<R>> result = new ArrayList<>();

    // An assignable pair counts as exactly one path, matching the shortcut in getTranscoder.
    if (transcodeClass.isAssignableFrom(dataClass)) {
      result.add(transcodeClass);
      return result;
    }

    for (Entry<?, ?> entry : entries) {
      if (entry.matches(dataClass, transcodeClass)) {
        result.add(transcodeClass);
      }
    }
    return result;
  }

  /**
   * Registers the given {@link ResourceTranscoder} for the given pair of classes.
   *
   * @param dataClass The data to transcode from class.
   * @param transcodeClass The resource to transcode to class.
   * @param transcoder The transcoder to register.
   * @param <Z> The data to transcode from type.
   * @param <R> The resource to transcode to type.
   */
  public synchronized <Z, R> void register(
      @NonNull Class<Z> dataClass,
      @NonNull Class<R> transcodeClass,
      @NonNull ResourceTranscoder<Z, R> transcoder) {
    // Duplicates are kept, and an earlier registration for the same pair shadows later ones.
    entries.add(new Entry<>(dataClass, transcodeClass, transcoder));
  }

  private static final class Entry<Z, R> {
    private final Class<Z> dataClass;
    private final Class<R> transcodeClass;
    final ResourceTranscoder<Z, R> transcoder;

    Entry(@NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass,
          @NonNull ResourceTranscoder<Z, R> transcoder) {
      this.dataClass = dataClass;
      this.transcodeClass = transcodeClass;
      this.transcoder = transcoder;
    }

    /**
     * The input may be a subclass of the registered data class, and the registered output may be a
     * subclass of the requested one. For example, an entry Bitmap to BitmapDrawable matches a
     * request for Bitmap to Drawable.
     */
    public boolean matches(@NonNull Class<?> dataClass, @NonNull Class<?> transcodeClass) {
      return this.dataClass.isAssignableFrom(dataClass)
          && transcodeClass.isAssignableFrom(this.transcodeClass);
    }
  }
}
