/*
 * A web view client that keeps all of its base client's behavior.
 */
package app.util

import android.content.Context
import app.services.EntitlementPopUp as LoadingController

class GuestWebViewClient(
    context: Context,
    loader: LoadingController
) : BaseWebViewClient(context, loader)
