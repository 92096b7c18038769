/*
 * Shows a confirmation dialog with a product's id and description, taken from three strings that
 * newInstance stores in the fragment's arguments and onCreateDialog reads back. The Yes button
 * only dismisses the dialog. The No button clears one of four "show search dialog" preference
 * flags, chosen by the search-type string. An unknown search type is logged and the dialog is
 * dismissed.
 */
package com.lornelix.presentation.coreFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import logging.Logger;

import app.util.AppPreferences;

import koin.locator.ServiceLocator;

import com.selveno.presentation.R;

public class AddToCartDialogFragment extends DialogFragment {

    /**
     * Log tag, used only by the default branch of openSearchByType.
     */
    private static String TAG = AddToCartDialogFragment.class.getSimpleName();
    private String productId;
    private String productDescription;
    /**
     * Must equal one of the four case strings in openSearchByType exactly, or the No button only
     * logs and dismisses.
     */
    private String searchType;

    /**
     * Values travel in the arguments Bundle rather than fields, so they survive the framework
     * recreating the fragment; the three keys must match those read in onCreateDialog.
     */
    public static AddToCartDialogFragment newInstance(String productId, String productDescription, String searchType){
        AddToCartDialogFragment fragment = new AddToCartDialogFragment();
        Bundle args = new Bundle();
        args.putString("addToCartProductId" , productId);
        args.putString("addToCartProductDescription", productDescription);
        args.putString("addToCartSearchType", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    private void openSearchByType() {

        // Matching is exact and case-sensitive, e.g. "addToCartPartsSearch" sets the parts-search
        // flag to false. A null searchType, left when the fragment has no arguments, makes this
        // String switch throw NullPointerException.
        switch (searchType) {
            case "addToCartProductSearch":
                ServiceLocator.get(AppPreferences.class).setShowProductSearchDialog(this.getActivity(), false);
                break;
            case "addToCartPartsSearch":
                ServiceLocator.get(AppPreferences.class).setShowPartsSearchDialog(this.getActivity(), false);
                break;
            case "addToCartAssociatedProductSearch":
                ServiceLocator.get(AppPreferences.class).setShowProdsPopup(this.getActivity(), false);
                break;
            case "addToCartSupersedesSearch":
                ServiceLocator.get(AppPreferences.class).setShowSupersedesSearchDialog(this.getActivity(), false);
                break;
            default:
                ServiceLocator.get(Logger.class).log(TAG, 'v', "Incorrect SearchType passed into DialogFragment");
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Without arguments all three fields stay null and the two text views are given null text.
        if(getArguments() != null){
            this.productId = getArguments().getString("addToCartProductId");
            this.productDescription = getArguments().getString("addToCartProductDescription");
            this.searchType = getArguments().getString("addToCartSearchType");
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.CustomDialog);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_add_product_to_cart, null);

        TextView productIdText = (TextView) dialogView.findViewById(R.id.tv_ProductId);
        TextView productDescriptionText = (TextView) dialogView.findViewById(R.id.tv_ProductDescription);

        productIdText.setText(productId);
        productDescriptionText.setText(productDescription);

        alertDialogBuilder.setView(dialogView).setPositiveButton(R.string.dialogYesButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //OK
                AddToCartDialogFragment.this.dismiss();
            }
        }).setNegativeButton(R.string.dialogNoButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                //NO
                openSearchByType();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Drops the title bar; window features must be requested before the dialog's content is
        // installed, which happens when it is first shown.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The buttons exist only once the dialog is shown, so their accessibility descriptions are
        // set here rather than after create().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alert = (AlertDialog) dialog;
                Button noButton = alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                noButton.setContentDescription(getString(R.string.continueSearchButtonAccessibility));
                Button yesButton = alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                yesButton.setContentDescription(getString(R.string.closeButtonContentDescription));
            }
        });
        return alertDialog;
    }

}
