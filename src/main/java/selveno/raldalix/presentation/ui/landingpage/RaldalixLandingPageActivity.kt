/*
 * Builds the launch intent for the shared landing page activity, set up for the RALDALIX landing
 * type. The type is nested: the "bundleKey" extra is a Bundle that holds the type as a
 * Serializable under "landingTypeKey".
 */
package selveno.raldalix.presentation.ui.landingpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.es.CEdev.activities.landingPages.LandingPageActivity
import app.domain.LandingType

class RaldalixLandingPageActivity : LandingPageActivity () {

    companion object {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, RaldalixLandingPageActivity::class.java)

            intent.putExtra("bundleKey",
                    Bundle().run {
                        putSerializable("landingTypeKey", LandingType.RALDALIX)
                        return@run this
                    }
            )

            return intent
        }
    }

    override fun toString() = "raldalix"
}
