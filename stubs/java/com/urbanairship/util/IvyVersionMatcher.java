/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.util;

import com.urbanairship.json.JsonValue;
import com.urbanairship.json.JsonSerializable;

/**
 * Matches version strings against an Ivy-style constraint: an exact
 * version "1.2.3", a prefix "1.2+", or a range such as "[1.0,2.0)" ("]" / "[" as open ends also
 * allowed, an empty side meaning unbounded).
 */
public class IvyVersionMatcher implements JsonSerializable {
    private final String constraint;

    private IvyVersionMatcher(String constraint) {
        this.constraint = constraint;
    }

    /** A matcher for the constraint. */
    public static IvyVersionMatcher newMatcher(String constraint) {
        if (constraint == null) {
            throw new IllegalArgumentException("Invalid constraint: null");
        }
        // Any non-null constraint is accepted here, and one that is neither a prefix nor a range
        // is matched as an exact version; the real newMatcher throws IllegalArgumentException for
        // a constraint it cannot parse.
        return new IvyVersionMatcher(constraint.replaceAll("\\s", ""));
    }

    public boolean apply(String version) {
        if (version == null) {
            return false;
        }
        version = version.trim();
        if (constraint.endsWith("+")) {
            String prefix = constraint.substring(0, constraint.length() - 1);
            return version.startsWith(prefix);
        }
        if (constraint.length() > 1 && "[(]".indexOf(constraint.charAt(0)) >= 0 && constraint.contains(",")) {
            char open = constraint.charAt(0);
            char close = constraint.charAt(constraint.length() - 1);
            String[] bounds = constraint.substring(1, constraint.length() - 1).split(",", -1);
            if (!bounds[0].isEmpty()) {
                int c = compare(version, bounds[0]);
                if (c < 0 || (c == 0 && open != '[')) {
                    return false;
                }
            }
            if (bounds.length > 1 && !bounds[1].isEmpty()) {
                int c = compare(version, bounds[1]);
                if (c > 0 || (c == 0 && close != ']')) {
                    return false;
                }
            }
            return true;
        }
        return compare(version, constraint) == 0;
    }

    private static int compare(String left, String right) {
        String[] a = left.split("[.-]");
        String[] b = right.split("[.-]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonValue.wrapOpt(constraint);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof IvyVersionMatcher && constraint.equals(((IvyVersionMatcher) object).constraint);
    }

    @Override
    public int hashCode() {
        return constraint.hashCode();
    }
}
