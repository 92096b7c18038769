package app.util

import android.content.Context
import app.services.EntitlementPopUp as LoadingController

/**
 * A concrete login web view client.
 */
class MobileLoginWebViewClient(
    context: Context,
    loader: LoadingController
) : LoginWebViewClient(context, loader)
