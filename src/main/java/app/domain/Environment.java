/*
 * Three environments whose toString gives a display label instead of the name; SIT, for one,
 * prints as Staging.
 */
package app.domain;

public enum Environment {
    PRODUCTION, SIT, DEVELOPMENT;

    @Override
    public String toString() {
        switch (this) {
            case PRODUCTION:
                return "Production";
            case SIT:
                return "Staging";
            case DEVELOPMENT:
                return "Develop";
            default:
                return super.toString();
        }
    }
}
