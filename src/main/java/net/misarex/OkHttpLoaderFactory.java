package net.misarex;

import android.content.Context;

import image.ImageLoader;

import okhttp3.OkHttpClient;

public class OkHttpLoaderFactory {

    // Starts an image loader builder that fetches over the given OkHttp client.
    public static ImageLoader.ImageLoaderBuilder create(Context context, OkHttpClient client) {
        return ImageLoader
                .newBuilder(context)
                .setNetworkFetcher(new OkHttpDataFetcherFactory(client));
    }
}
