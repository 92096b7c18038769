/*
 * Tears down a screen's two Rx subscriptions and dismisses its entitlement popup.
 * unsubscribeAndUpdate does the same and, when the bonus entry event's status code is 1, also
 * switches the arrow icon and purchase text to the bonus status and hides the purchase message.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.services.EntitlementPopUp;
import rx.Subscription;
import resources.DrawableRes;
import resources.StringRes;
import giveaway.BonusEntryEvent;

public class SubscriptionCleaner {

            //Unsubscribes both subscriptions and dismisses the popup
            public static void unsubscribeAll(Subscription ecEventObservable, Subscription updateOfflineContentObservable,EntitlementPopUp entitlementPopUp){
                // All three arguments must be non-null. Both subscriptions are ended before the
                // popup is dismissed.
                ecEventObservable.unsubscribe();
                updateOfflineContentObservable.unsubscribe();
                entitlementPopUp.dismiss();
            }

    public static void unsubscribeAndUpdate(Context context,TextView tvBonusPurchase,TextView tvBonusPurchaseMessage,
                                            ImageView ivUpArrowClose,Subscription ecEventObservable, Subscription updateOfflineContentObservable,EntitlementPopUp entitlementPopUp, BonusEntryEvent bonusEntryEvent){
        ecEventObservable.unsubscribe();
        updateOfflineContentObservable.unsubscribe();
        entitlementPopUp.dismiss();

        // Any other status code leaves the three views as they were; the teardown above happens
        // either way.
        if(bonusEntryEvent.status.code == 1) {
            ivUpArrowClose.setImageDrawable(AppUtils.getDrawableCompat(context, DrawableRes.ic_bonus_status));
            tvBonusPurchase.setText(StringRes.bonus_purchase_status);
            tvBonusPurchaseMessage.setVisibility(View.GONE);
        }
    }
}
