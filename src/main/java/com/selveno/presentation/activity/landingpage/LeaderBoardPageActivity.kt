/*
 * A landing page activity whose string form is the fixed label "leaderboard".
 */
package com.selveno.presentation.activity.landingpage

import com.es.CEdev.activities.landingPages.LandingPageActivity

class LeaderBoardPageActivity : LandingPageActivity() {

    override fun toString(): String {
        return "leaderboard"
    }
}
