/*
 * Wraps a bitmap resource as a BitmapDrawable resource for Glide, using the Resources given at
 * construction.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.util.Preconditions;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap Bitmaps} into {@link
 * BitmapDrawable BitmapDrawables}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    /**
     * A null Resources is rejected here, at construction, by Preconditions.checkNotNull.
     */
    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        // Hands the input to LazyBitmapDrawableResource.obtain together with the stored Resources.
        // Unlike the byte transcoder, this does not recycle the input here.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
