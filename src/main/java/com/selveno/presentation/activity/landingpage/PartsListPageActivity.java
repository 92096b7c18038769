/*
 * Adds nothing to LandingPageActivity except a toString that returns the label "parts list home".
 */
package com.selveno.presentation.activity.landingpage;

import com.es.CEdev.activities.landingPages.LandingPageActivity;

public class PartsListPageActivity extends LandingPageActivity {

    public PartsListPageActivity() {
    }

    public String toString() {
        return "parts list home";
    }
}
