/*
 * Runs on the UI thread to act on one set of AHRI search results. It first ends the activity's
 * search subscription, then picks one of three outcomes. Empty data with retryOnEmpty set
 * dismisses the progress popup and offers the retry dialog. Non-empty data opens the AHRI match
 * results screen, passing a search item built from the activity's loaded product. Empty data
 * without retryOnEmpty shows the no-matches dialog.
 */
package com.lornelix.presentation.activity;

import app.services.EntitlementPopUp;

import android.content.Intent;

import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import koin.locator.ServiceLocator;

import app.navigation2.NavigationIntents;

class AhriSearchRunnable implements Runnable {
    final AhriSearchCallback callback;
    final AhriSearchResults results;

    AhriSearchRunnable(AhriSearchCallback callback, AhriSearchResults results) {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        // Unsubscribing before anything else stops a later emission on the same results subject
        // from starting a second dialog or navigation.
        this.callback.activity.searchSubscription.unsubscribe();
        
        if (this.results.data.isEmpty() && this.callback.retryOnEmpty) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            this.callback.activity.showAddToCartDialog(this.callback.noFurnace, this.callback.options);
        } else if (!this.results.data.isEmpty() || this.callback.retryOnEmpty) {
            // This reads productDetail.getData() five times, so the activity must have loaded its
            // product before a search result arrives. The short description is sent as the title.
            DataProductSearch productSearchInfo = new DataProductSearch();
            productSearchInfo.setMpn(this.callback.activity.productDetail.getData().mpn);
            productSearchInfo.setProductId(this.callback.activity.productDetail.getData().productId);
            productSearchInfo.setTitle(this.callback.activity.productDetail.getData().shortDescription);
            productSearchInfo.setImageUrl(this.callback.activity.productDetail.getData().imageUrl);
            productSearchInfo.setItemId(this.callback.activity.productDetail.getData().itemId);
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            
            // The intent is built from the activity's application context. The currentFragment and
            // productInfo extras tell the started screen what to show.
            Intent intent = ServiceLocator.get(NavigationIntents.class).createAhriIntent(this.callback.activity.appContext);
            intent.putExtra("currentFragment", "ahriMatchResults");
            intent.putExtra("productInfo", productSearchInfo);
            this.callback.activity.startActivity(intent);
        } else {
            // showNoDataDialog posts to the UI thread itself and dismisses the progress popup
            // there.
            this.callback.activity.showNoDataDialog();
        }
    }
}
