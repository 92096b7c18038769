/*
 * An immutable subject and body pair; forTransferCode reads both from string resources and passes
 * the transfer code as the body's format argument.
 */
package models;

import android.content.Context;

import com.selveno.presentation.R;

/**
 * The e-mail that hands a legacy warranty claim to another account: its transfer code, which the
 * receiver imports on the retrieve-claims screen.
 */
public class ClaimEmail {

    public final String subject;
    public final String body;

    public ClaimEmail(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public static ClaimEmail forTransferCode(Context context, String transferCode) {
        // Needs a context to resolve the R.string entries; the code appears wherever the body's
        // format placeholder sits.
        return new ClaimEmail(context.getString(R.string.claims_transfer_email_subject),
                context.getString(R.string.claims_transfer_email_body, transferCode));
    }
}
