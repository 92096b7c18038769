/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. Asks for a document's password and hands it to
 * onInputtedPassword.
 */
package com.epapyrus.plugpdf;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public abstract class PasswordDialog {
    private final Context context;

    public PasswordDialog(Context context) {
        this.context = context;
    }

    public abstract void onInputtedPassword(String password);

    public void show() {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle("Password")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onInputtedPassword(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
