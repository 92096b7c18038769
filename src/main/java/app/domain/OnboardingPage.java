/*
 * Four onboarding pages; the second page has GPS and zipcode variants.
 */
package app.domain;

public enum OnboardingPage {
    FIRST_PAGE,
    SECOND_PAGE_GPS,
    SECOND_PAGE_ZIPCODE,
    THIRD_PAGE
}
