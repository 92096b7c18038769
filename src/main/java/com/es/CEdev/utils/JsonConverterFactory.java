/*
 * Retrofit converter factory that turns every response body into an org.json JSONObject, whatever
 * return type is declared, through one shared stateless converter. Bad JSON surfaces as an
 * IOException with the parse error as cause.
 */
package com.es.CEdev.utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            final Type type,
            final Annotation[] annotations,
            final Retrofit retrofit) {
        // This never returns null, so Retrofit uses it for every response type when it is
        // consulted before other factories.
        return JsonBodyConverter.INSTANCE;
    }

    final static class JsonBodyConverter implements Converter<ResponseBody, JSONObject> {

        static final JsonBodyConverter INSTANCE = new JsonBodyConverter();

        @Override
        public JSONObject convert(final ResponseBody value) throws IOException {
            try {
                return new JSONObject(value.string());
            } catch (final JSONException ex) {
                throw new IOException("Failed to parse JSON", ex);
            }
        }
    }
}
