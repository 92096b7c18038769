/*
 * Packs the landing type into a Bundle inside the caller's Intent and starts it. The two key names
 * are the contract with the receiving screens.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.domain.LandingType;

/**
 * Starts a landing page for a landing type, passed as the landing pages read it (the type under
 * "landingTypeKey" in the "bundleKey" bundle).
 */
public final class AppRouter {

    private AppRouter() {
    }

    /**
     * The given intent is changed in place, so it still carries this bundle if it is reused
     * afterwards.
     */
    public static void launch(Activity activity, LandingType landingType, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", landingType);
        intent.putExtra("bundleKey", bundle);
        activity.startActivity(intent);
    }
}
