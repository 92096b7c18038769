// Stand-in for the Authorize.Net Accept SDK (net.authorize.acceptsdk), which no registry serves.
// Only the members this app calls; written from its callers. A payment service is not rebuilt:
// this client only holds its settings. The app pays through the Authorize.Net hosted payment
// page (its own Retrofit calls), so nothing here takes or approves a payment.
package net.authorize.acceptsdk;

import android.content.Context;

public class AcceptSDKApiClient {

    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    private final Context context;
    private final Environment environment;
    private final int connectionTimeout;

    private AcceptSDKApiClient(Builder builder) {
        this.context = builder.context;
        this.environment = builder.environment;
        this.connectionTimeout = builder.connectionTimeout;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * The timeout is only stored and read back, since no request is ever made here, while the real
     * client applies it to its token requests.
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static class Builder {
        private final Context context;
        private final Environment environment;
        private int connectionTimeout;

        public Builder(Context context, Environment environment) {
            this.context = context;
            this.environment = environment;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public AcceptSDKApiClient build() {
            return new AcceptSDKApiClient(this);
        }
    }
}
