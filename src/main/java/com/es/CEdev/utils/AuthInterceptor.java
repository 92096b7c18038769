/*
 * Adds an optional fixed bearer token on top of RetrofitInterceptor. Without a usable token, it
 * leaves the request entirely to the parent. With one, it hands the parent a wrapped chain whose
 * proceed stamps the Authorization header on whatever request the parent sends on, then lets the
 * real chain continue.
 */
package com.es.CEdev.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's request headers (RetrofitInterceptor) for a client built by a controller; when a
 * token is given, the request is authorized with it instead of the session's own token.
 */
public class AuthInterceptor extends RetrofitInterceptor {

    @Nullable
    private final String token;

    public AuthInterceptor(Context context) {
        this(context, null);
    }

    public AuthInterceptor(Context context, @Nullable String token) {
        super(context);
        this.token = token;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // A null, empty or all-space token falls back to the parent's own behaviour.
        if (token == null || token.trim().isEmpty()) {
            return super.intercept(chain);
        }
        // For example, "abc" becomes "Bearer abc", while "Bearer abc" is kept as given.
        String authorization = token.startsWith("Bearer ") ? token : "Bearer " + token;
        return super.intercept(new AuthorizedChain(chain, authorization));
    }

    /**
     * Passes every request on with the given Authorization header.
     */
    private static final class AuthorizedChain implements Interceptor.Chain {
        private final Interceptor.Chain chain;
        private final String authorization;

        AuthorizedChain(Interceptor.Chain chain, String authorization) {
            this.chain = chain;
            this.authorization = authorization;
        }

        @NonNull
        @Override
        public Request request() {
            // Returns the request without the token; the header appears only in proceed.
            return chain.request();
        }

        @NonNull
        @Override
        public Response proceed(@NonNull Request request) throws IOException {
            // Set here, the header lands after any headers the parent added, and header() replaces
            // an existing Authorization value instead of adding a second one.
            return chain.proceed(request.newBuilder().header("Authorization", authorization).build());
        }

        @Nullable
        @Override
        public Connection connection() {
            return chain.connection();
        }

        @NonNull
        @Override
        public Call call() {
            return chain.call();
        }

        @Override
        public int connectTimeoutMillis() {
            return chain.connectTimeoutMillis();
        }

        @NonNull
        @Override
        public Interceptor.Chain withConnectTimeout(int timeout, @NonNull TimeUnit unit) {
            // Rewrapping keeps the token on the chain that a timeout change returns; the same
            // holds for the read and write variants below.
            return new AuthorizedChain(chain.withConnectTimeout(timeout, unit), authorization);
        }

        @Override
        public int readTimeoutMillis() {
            return chain.readTimeoutMillis();
        }

        @NonNull
        @Override
        public Interceptor.Chain withReadTimeout(int timeout, @NonNull TimeUnit unit) {
            return new AuthorizedChain(chain.withReadTimeout(timeout, unit), authorization);
        }

        @Override
        public int writeTimeoutMillis() {
            return chain.writeTimeoutMillis();
        }

        @NonNull
        @Override
        public Interceptor.Chain withWriteTimeout(int timeout, @NonNull TimeUnit unit) {
            return new AuthorizedChain(chain.withWriteTimeout(timeout, unit), authorization);
        }
    }
}
