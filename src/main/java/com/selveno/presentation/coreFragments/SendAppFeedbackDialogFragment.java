package com.selveno.presentation.coreFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selveno.presentation.R;

/**
 * This dialog asks the user for app feedback, and reports the choice to the hosting context
 * through NoticeDialogListener.
 */
public class SendAppFeedbackDialogFragment extends DialogFragment {

    /* The context this dialog fragment is attached to must
        implement this interface in order to receive event callbacks. */
    public interface NoticeDialogListener {
        void onConfirm();
        void onCancel();
    }

    NoticeDialogListener listener;

    private boolean choiceReported = false;


    // Override the Fragment.onAttach() method to instantiate the
    // NoticeDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a context that does not implement the interface fails right away with a
            // descriptive ClassCastException.
            listener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()+" must implement NoticeDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState).requestWindowFeature(Window.FEATURE_NO_TITLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //inflate layout to be used for dialog
        View dialogView = inflater.inflate(R.layout.fragment_app_review_request_modal,null);

        //get references to the buttons
        Button submitFeedback = (Button)dialogView.findViewById(R.id.btnConfirmFeedback);
        Button cancelFeedback = (Button)dialogView.findViewById(R.id.btnCancelFeedback);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        //add listeners to the buttons
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify the listener that feedback was confirmed
                choiceReported = true;
                listener.onConfirm();

            }
        });

        cancelFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // notify the listener that feedback was declined
                choiceReported = true;
                listener.onCancel();
            }
        });

        AlertDialog requestDialog =  builder.create();

        //customize background of dialog
        if (requestDialog.getWindow() != null) {
            // The window can be null before the dialog is shown, so it is checked before the
            // rounded background is set.
            requestDialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.dialog_bg_radius_corner));
        }

        return requestDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal without a button choice, such as a back press or an outside tap, closes the
        // screen through onConfirm (the host's onCancel opens the Play Store); a choice already
        // reported is not delivered again.
        if (!choiceReported) {
            listener.onConfirm();
        }
    }
}
