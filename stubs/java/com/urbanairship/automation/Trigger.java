/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-automation): only the members this app calls. */
package com.urbanairship.automation;

import com.urbanairship.json.d_2;

/**
 * An automation trigger: its type, the goal count that fires it and an optional predicate on the
 * event data.
 */
public class Trigger {
    private final int type;
    private final double goal;
    private final d_2 predicate;

    public Trigger(int type, double goal, d_2 predicate) {
        this.type = type;
        this.goal = goal;
        this.predicate = predicate;
    }

    @Override
    public String toString() {
        return "Trigger{type=" + type + ", goal=" + goal + ", predicate=" + predicate + '}';
    }
}
