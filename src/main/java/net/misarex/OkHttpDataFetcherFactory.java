/*
 * Keeps the given OkHttpClient in a final field for the object's lifetime.
 */
package net.misarex;

import okhttp3.OkHttpClient;

/**
 * Fetches images over the given OkHttp client.
 */
public class OkHttpDataFetcherFactory {
    private final OkHttpClient client;

    public OkHttpDataFetcherFactory(OkHttpClient client) {
        this.client = client;
    }
}
