/*
 * Names three kinds of giveaway and renders each as a one-letter code through toString; for
 * example, REFERRAL becomes "R".
 */
package com.selveno.domain.models.giveaway;

public enum GiveawayKind {
    SPONSOR,
    FEATURE,
    REFERRAL;

    @Override
    public String toString() {
        switch (this) {
            case SPONSOR:
                return "S";
            case FEATURE:
                return "F";
            case REFERRAL:
                return "R";
        }

        // Reached only by a constant that has no case above, which then prints its declared name.
        return super.toString();
    }
}
