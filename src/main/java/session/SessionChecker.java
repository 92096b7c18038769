/*
 * Treats the app as holding a session whenever the controller from the service locator returns a
 * bearer header; any non-null header counts.
 */
package session;

import android.content.Context;

import app.services.ContractorAssistController;
import koin.locator.ServiceLocator;

/**
 * Tells whether the app holds a session (a cached access token of a signed-in user or a guest)
 * that authenticated requests can use.
 */
public class SessionChecker {

    public boolean isValid(Context context) {
        return ServiceLocator.get(ContractorAssistController.class).getBearerHeader() != null;
    }
}
