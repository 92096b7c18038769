/*
 * Receives AHRI search results and posts them to the activity's UI thread as an
 * AhriSearchRunnable. The runnable carries the retry flag, furnace flag and option map captured at
 * construction, and the outcome is handled there.
 */
package com.lornelix.presentation.activity;

import com.selveno.domain.models.search.ahri.AhriSearchResults;

import rx.functions.Action1;

import java.util.HashMap;

class AhriSearchCallback implements Action1<AhriSearchResults> {
    final ProductDetailsFragmentActivity activity;
    final boolean retryOnEmpty;
    final boolean noFurnace;
    final HashMap options;

    AhriSearchCallback(ProductDetailsFragmentActivity activity, boolean retryCheck, boolean noFurnace, HashMap<String, Object> additionalOptions) {
        this.activity = activity;
        this.retryOnEmpty = retryCheck;
        this.noFurnace = noFurnace;
        this.options = additionalOptions;
    }

    @Override
    public void call(AhriSearchResults results) {
        this.activity.runOnUiThread(new AhriSearchRunnable(this, results));
    }
}
