/*
 * Starts an image-pipeline setup through newBuilder, whose builder keeps the app's context and an
 * optional OkHttp fetcher factory set by chaining. The private constructor means newBuilder is the
 * only entry point.
 */
package image;

import android.content.Context;

import net.misarex.OkHttpDataFetcherFactory;

/**
 * Settings of the image pipeline: the context it runs in and how it fetches images over the
 * network.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static ImageLoaderBuilder newBuilder(Context context) {
        return new ImageLoaderBuilder(context);
    }

    public static final class ImageLoaderBuilder {
        private final Context context;
        private OkHttpDataFetcherFactory networkFetcher;

        ImageLoaderBuilder(Context context) {
            // Storing the application context instead of the one passed in means a builder made
            // from an Activity does not keep that Activity alive.
            this.context = context.getApplicationContext();
        }

        public ImageLoaderBuilder setNetworkFetcher(OkHttpDataFetcherFactory networkFetcher) {
            this.networkFetcher = networkFetcher;
            return this;
        }
    }
}
