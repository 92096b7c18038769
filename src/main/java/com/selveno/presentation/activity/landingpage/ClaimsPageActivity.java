/*
 * Adds nothing to LandingPageActivity except a toString that returns the label "Home_Claims".
 */
package com.selveno.presentation.activity.landingpage;

import com.es.CEdev.activities.landingPages.LandingPageActivity;

public class ClaimsPageActivity extends LandingPageActivity {

    public ClaimsPageActivity() {
    }

    public String toString() {
        return "Home_Claims";
    }
}
