/*
 * Maps brand aliases and short codes onto nine brand constants and display names. displayName and
 * fromAlias each run an exact, case-sensitive string switch, so a lowercase alias or one with
 * extra spaces returns null, and a null alias throws NullPointerException from the switch. The two
 * alias lists are close but not identical: one BK alias is accepted by fromAlias only. matches and
 * matchesCode go the other way, testing a code string against a constant's code without regard to
 * case.
 */
package app.domain;

import androidx.annotation.Nullable;

public enum Brand2 {
    BK("BK"),
    CE("CE"),
    ECM("ECM"),
    FCS("FCS"),
    GM("GM"),
    HC("HC"),
    HM("HM"),
    PP("PP"),
    TEC("TEC");

    /**
     * Short code that toString returns; each constant passes its own name, so BK.toString() is BK.
     */
    String code;

    Brand2(String code) {
        this.code = code;
    }

    /**
     * Returns a display name, or null when the alias is unknown; for example FC and FCS give the
     * same name.
     */
    @Nullable
    public static String displayName(String alias) {
        switch (alias) {
            case "EC":
            case "ECM":
            case "ECMD":
            case "EAST COAST":
            case "EAST COAST METAL":
            case "EAST COAST METAL DISTRIBUTORS":
                return "Harborview Distributors";
            case "CE":
            case "CARRIER":
            case "CARRIER ENTERPRISE":
                return "Summit Climate Group";
            case "GM":
            case "GEMAIRE":
                return "Westbrook Air";
            case "HC":
            case "HEATING AND COOLING":
                return "Ridgeline Thermal";
            case "FC":
            case "FCS":
            case "FLORIDA COOLING":
            case "FLORIDA COOLING SUPPLY":
                return "Palmetto Air parts";
            case "PP":
            case "Peirce Phelps":
                return "Lakeside Supply Co";
            case "BK":
                return "Granite Parts";
            case "TEC":
            case "TE":
                return "Orion Supply";
            case "HM":
            case "HOMANS":
                return "Northfield Climate";
            default:
                return null;
        }
    }


    /**
     * Resolves an alias to its constant, or null when the alias is unknown; EC, ECM and ECMD all
     * return ECM.
     */
    public static Brand2 fromAlias(String alias) {
        switch (alias) {
            case "EC":
            case "ECM":
            case "ECMD":
            case "EAST COAST":
            case "EAST COAST METAL":
            case "EAST COAST METAL DISTRIBUTORS":
                return ECM;
            case "CE":
            case "CARRIER":
            case "CARRIER ENTERPRISE":
                return CE;
            case "HC":
            case "HEATING AND COOLING":
                return HC;
            case "FC":
            case "FCS":
            case "FLORIDA COOLING":
            case "FLORIDA COOLING SUPPLY":
                return FCS;
            case "PP":
            case "Peirce Phelps":
                return PP;
            case "BK":
            case "BAKER":
                return BK;
            case "TEC":
            case "TE":
                return TEC;
            case "GM":
            case "GEMAIRE":
                return GM;
            case "HM":
            case "HOMANS":
                return HM;
            default:
                return null;
        }
    }

    /**
     * True when the constant matches one of the codes, as matchesCode compares them.
     */
    public static boolean matches(Brand2 branch, String[] codes) {
        // A null array gives false, and so does an empty one once the loop ends; a null element
        // only fails its own comparison.
        if (codes == null) return false;
        for (String code : codes) {
            if (matchesCode(branch, code)) return true;
        }
        return false;
    }

    /**
     * Compares the code with branch.toString() ignoring case, so matchesCode(GM, "gm") is true; a
     * null branch or code gives false before the switch.
     */
    public static boolean matchesCode(Brand2 branch, String code) {
        if (branch == null || code == null) return false;
        switch (branch) {
            case TEC:
                return code.equalsIgnoreCase(TEC.toString());
            case CE:
                return code.equalsIgnoreCase(CE.toString());
            case PP:
                return code.equalsIgnoreCase(PP.toString());
            case BK:
                return code.equalsIgnoreCase(BK.toString());
            case GM:
                return code.equalsIgnoreCase(GM.toString());
            case ECM:
                return code.equalsIgnoreCase(ECM.toString());
            case HM:
                return code.equalsIgnoreCase(HM.toString());
            case HC:
                return code.equalsIgnoreCase(HC.toString());
            case FCS:
                return code.equalsIgnoreCase(FCS.toString());
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return code;
    }
}
