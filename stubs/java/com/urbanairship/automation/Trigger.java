/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-automation): only the members this app calls. */
package com.urbanairship.automation;

import com.urbanairship.json.JsonPredicate;

/**
 * An automation trigger: its type, the goal count that fires it and an optional predicate on the
 * event data.
 */
public class Trigger {
    private final int type;
    private final double goal;
    private final JsonPredicate predicate;

    public Trigger(int type, double goal, JsonPredicate predicate) {
        this.type = type;
        this.goal = goal;
        this.predicate = predicate;
    }

    @Override
    public String toString() {
        return "Trigger{type=" + type + ", goal=" + goal + ", predicate=" + predicate + '}';
    }
}
