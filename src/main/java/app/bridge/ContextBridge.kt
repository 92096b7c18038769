/*
 * Declares a NavigationHandler built from an Android Context and adds no members of its own.
 */
package app.bridge

import android.content.Context
import app.navigation2.NavigationHandler

class ContextBridge(context: Context): NavigationHandler{

}
