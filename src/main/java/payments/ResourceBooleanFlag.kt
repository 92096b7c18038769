/*
 * Reads the payment flag from the app's boolean resources on each call.
 */
package payments

import android.content.Context
import com.selveno.presentation.R

class ResourceBooleanFlag(private val context: Context) : BooleanFlagProvider {
    override fun invoke() = context.resources.getBoolean(R.bool.payment_flag)
}
