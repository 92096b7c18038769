/*
 * Gives the giveaway screens one place to find their labels, required-field errors, messages and
 * terms text as int resource ids. Each constant copies its matching id once, when this class is
 * initialized, so GiveawayStrings.emailLabel gives the same id as the entry it aliases.
 */
package giveaway;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class GiveawayStrings {

    /**
     * Names match their source entries one to one, so a new string needs its own entry there and a
     * line here with the same name.
     */
    public static final int emailLabel = R.string.emailLabel;
    public static final int emailRequired = R.string.emailRequired;
    public static final int errorTitle = R.string.errorTitle;
    public static final int fieldError = R.string.fieldError;
    public static final int firstNameLabel = R.string.firstNameLabel;
    public static final int firstNameRequired = R.string.firstNameRequired;
    public static final int lastNameLabel = R.string.lastNameLabel;
    public static final int lastNameRequired = R.string.lastNameRequired;
    public static final int optedOutMessage = R.string.optedOutMessage;
    public static final int phoneLabel = R.string.phoneLabel;
    public static final int phoneRequired = R.string.phoneRequired;
    public static final int registeredMessage = R.string.registeredMessage;
    public static final int rolePromo = R.string.rolePromo;
    public static final int rolePrompt = R.string.rolePrompt;
    public static final int roleRequired = R.string.roleRequired;
    public static final int termsFormat = R.string.termsFormat;
    public static final int termsLinkText = R.string.termsLinkText;
    public static final int termsRequired = R.string.termsRequired;
}
