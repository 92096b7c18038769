// Stand-in for the Auth0 Lock SDK (com.auth0.android:lock), which no registry serves: its
// passwordless screen, plain. The user gives an email and the one-time code sent to it; the screen
// signs in through Auth0's authentication API (the passwordless one-time-code grant) and hands the
// credentials, or the error, to the Lock's callback; back closes it as a cancel when closable.
package com.auth0.android.lock;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.result.Credentials;

public class PasswordlessLockActivity extends Activity {

    private PasswordlessLock lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lock = PasswordlessLock.showing;
        if (lock == null) {
            finish();
            return;
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("Employee sign in");
        if (lock.getOptions().isHideMainScreenTitle()) title.setVisibility(TextView.GONE);
        TextView help = new TextView(this);
        help.setText("Enter your email and the code we sent to it.");
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText code = new EditText(this);
        code.setHint("Code");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(email.getText().toString().trim(), code.getText().toString().trim()));
        page.addView(title);
        page.addView(help);
        page.addView(email);
        page.addView(code);
        page.addView(signIn);
        setContentView(page);
    }

    /**
     * Signs in with the email and code as typed and never asks Auth0 to send a code, unlike the
     * real Lock, whose passwordless screen first requests a code for the email and only then asks
     * for it.
     */
    private void signIn(String email, String code) {
        // The authentication parameters kept in LockOptions are not sent with this request in this
        // stub, unlike the real Lock, which adds them to the login request.
        new AuthenticationAPIClient(lock.getAccount()).loginWithEmail(email, code, "email")
                .start(new Callback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        runOnUiThread(() -> {
                            AuthenticationCallback callback = lock.getCallback();
                            if (callback != null) callback.onAuthentication(credentials);
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        runOnUiThread(() -> {
                            AuthenticationCallback callback = lock.getCallback();
                            if (callback != null) callback.onError(error);
                            finish();
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (!lock.getOptions().isClosable()) return;
        AuthenticationCallback callback = lock.getCallback();
        if (callback != null) {
            callback.onError(new AuthenticationException(AuthenticationException.ERROR_VALUE_AUTHENTICATION_CANCELED, "The user closed the Lock"));
        }
        super.onBackPressed();
    }
}
