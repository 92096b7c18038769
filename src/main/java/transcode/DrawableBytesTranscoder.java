package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Converts {@link Drawable}s to bytes by converting {@link BitmapDrawable} objects to
 * {@link byte[]} and converting {@link GifDrawable}s to {@link GifDrawable#getBuffer()}
 * data.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  /**
   * Pool handed to the temporary bitmap resource built for BitmapDrawable inputs.
   */
  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

  public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool,
                                 @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
                                 @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
                                    @NonNull Options options) {
    // Chooses a path by the runtime drawable type; any other kind of drawable yields null rather
    // than throwing.
    Drawable drawable = toTranscode.get();
    if (drawable instanceof BitmapDrawable) {
      // Wraps the drawable's own bitmap so the bitmap transcoder can take it; the original
      // drawable resource is not recycled on this path.
      Resource<Bitmap> bitmapResource =
          BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(),
              bitmapPool);
      return bitmapTranscoder.transcode(bitmapResource, options);
    } else if (drawable instanceof GifDrawable) {
      // Passes the same resource on under a narrower type instead of creating a new one.
      return gifTranscoder.transcode(asGifResource(toTranscode), options);
    } else {
      return null;
    }
  }

  // We return the correct types, but the compiler isn't able to infer from drawable being a GifDrawable
  // that this is the correct thing to do on its own.
  @SuppressWarnings("unchecked")
  @NonNull
  private static Resource<GifDrawable> asGifResource(
      @NonNull Resource<Drawable> drawableResource) {
    // A direct cast from Resource<Drawable> to Resource<GifDrawable> does not compile, so this
    // goes through the raw type. It is valid only because the caller checked instanceof
    // GifDrawable first.
    return (Resource<GifDrawable>) (Resource) drawableResource;
  }
}
