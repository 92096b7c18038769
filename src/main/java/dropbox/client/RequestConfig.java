package dropbox.client;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.util.Locale;
import java.util.Objects;

/**
 * Holds fixed settings for requests made with the Dropbox HTTP library: client identifier, user
 * locale, HTTP requestor and retry count. newBuilder checks the identifier and returns a
 * RequestConfigBuilder. Its defaults are no locale, StandardHttpRequestor.INSTANCE and zero
 * retries. build hands them to the private constructor, which checks them and normalizes the
 * locale.
 */
public class RequestConfig {
   private final String clientIdentifier;
   private final String userLocale;
   private final HttpRequestor httpRequestor;
   private final int maxRetries;

   public static RequestConfigBuilder newBuilder(String clientIdentifier) {
      Objects.requireNonNull(clientIdentifier, "clientIdentifier");
      return new RequestConfigBuilder(clientIdentifier);
   }

   /**
    * Splits at most three parts at "_". For example "en_us" becomes Locale("en","us","") and then
    * "en-US", and "en_" becomes "en". Input with no "_" or starting with "_" is returned as is.
    */
   private static String normalizeUserLocale(String userLocale) {
      if (userLocale == null) {
         return null;
      } else if (!userLocale.contains("_")) {
         return userLocale;
      } else if (userLocale.startsWith("_")) {
         return userLocale;
      } else {
         String[] parts = userLocale.split("_", 3);
         String language = parts[0];
         String country = parts[1];
         String variant = parts.length == 3 ? parts[2] : "";
         return formatLocale(new Locale(language, country, variant));
      }
   }

   private static String formatLocale(Locale userLocale) {
      if (userLocale == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         // The language is lowercased and the country uppercased after "-". The variant is never
         // written.
         builder.append(userLocale.getLanguage().toLowerCase());
         if (!userLocale.getCountry().isEmpty()) {
            builder.append("-");
            builder.append(userLocale.getCountry().toUpperCase());
         }
         return builder.toString();
      }
   }

   public String getClientIdentifier() {
      return this.clientIdentifier;
   }

   public HttpRequestor getHttpRequestor() {
      return this.httpRequestor;
   }

   public int getMaxRetries() {
      return this.maxRetries;
   }

   public String getUserLocale() {
      return this.userLocale;
   }

   private RequestConfig(String clientIdentifier, String userLocale, HttpRequestor httpRequestor, int maxRetries) {
      Objects.requireNonNull(clientIdentifier, "clientIdentifier");
      Objects.requireNonNull(httpRequestor, "httpRequestor");
      // Zero retries is allowed; only negative counts are rejected.
      if (maxRetries < 0) {
         throw new IllegalArgumentException("maxRetries");
      } else {
         this.clientIdentifier = clientIdentifier;
         this.userLocale = normalizeUserLocale(userLocale);
         this.httpRequestor = httpRequestor;
         this.maxRetries = maxRetries;
      }
   }

   public static final class RequestConfigBuilder {
      private final String clientIdentifier;
      private String userLocale;
      private HttpRequestor httpRequestor;
      private int maxRetries;

      public RequestConfig build() {
         return new RequestConfig(this.clientIdentifier, this.userLocale, this.httpRequestor, this.maxRetries);
      }

      private RequestConfigBuilder(String clientIdentifier) {
         this.clientIdentifier = clientIdentifier;
         this.userLocale = null;
         this.httpRequestor = StandardHttpRequestor.INSTANCE;
         this.maxRetries = 0;
      }
   }
}
