/*
 * Retrofit GET of barcode rule metadata, resolved relative to the base URL's path.
 */
package app.api;

import com.selveno.domain.models.barcodeRules.BarcodeRules;

import retrofit2.http.GET;

import rx.Observable;

public interface BarcodeMetadataApi {
    @GET("api/barcode/metadata")
    Observable<BarcodeRules> getBarcodeMetadata();
}
