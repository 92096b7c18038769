/*
 * Declaration order runs first, second (two variants), third, so ordinal follows the page order.
 */
package enums;

/**
 * The pages of onboarding: welcome, branch by location or by ZIP code, then notifications.
 */
public enum OnboardingStep {
    FIRST_PAGE,
    SECOND_PAGE_GPS,
    SECOND_PAGE_ZIPCODE,
    THIRD_PAGE
}
