/*
 * Subclasses LandingPageActivity without adding or overriding anything beyond an empty
 * constructor.
 */
package com.selveno.presentation.activity.landingpage;

import com.es.CEdev.activities.landingPages.LandingPageActivity;

public class DynamicPageActivity extends LandingPageActivity {

    public DynamicPageActivity() {
    }
}
