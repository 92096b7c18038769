/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A predicate over JSON values (the SDK's JsonPredicate): matchers and nested predicates joined by
 * "and", "or" or "not" ("not" negates its single item).
 */
public class d_2 implements c_2 {
    private final String type;
    private final List<c_2> items;

    public d_2(String type, List<c_2> items) {
        this.type = type;
        this.items = new ArrayList<>(items);
    }

    public boolean apply(c_2 value) {
        if ("not".equals(type)) {
            return !applyItem(items.get(0), value);
        }
        boolean and = "and".equals(type);
        for (c_2 item : items) {
            boolean matched = applyItem(item, value);
            if (and && !matched) {
                return false;
            }
            if (!and && matched) {
                return true;
            }
        }
        return and;
    }

    private static boolean applyItem(c_2 item, c_2 value) {
        return item instanceof d_2 ? ((d_2) item).apply(value) : ((JsonMatcher) item).apply(value);
    }

    /** Reads a predicate; a plain matcher map becomes an "or" of that one matcher. */
    public static d_2 d(JsonValue json) throws JsonException {
        if (json == null || !json.r()) {
            throw new JsonException("Invalid predicate: " + json);
        }
        b_2 map = json.x();
        for (String type : new String[]{"and", "or", "not"}) {
            if (!map.j(type)) {
                continue;
            }
            JsonValue value = map.n(type);
            List<JsonValue> children = new ArrayList<>();
            if (value.q()) {
                children.addAll(value.w().getList());
            } else {
                children.add(value);
            }
            if (children.isEmpty() || ("not".equals(type) && children.size() != 1)) {
                throw new JsonException("Invalid predicate items: " + json);
            }
            List<c_2> items = new ArrayList<>();
            for (JsonValue child : children) {
                b_2 childMap = child.x();
                boolean nested = childMap.j("and") || childMap.j("or") || childMap.j("not");
                items.add(nested ? d(child) : JsonMatcher.parse(child));
            }
            return new d_2(type, items);
        }
        List<c_2> single = new ArrayList<>();
        single.add(JsonMatcher.parse(json));
        return new d_2("or", single);
    }

    @Override
    public JsonValue i() {
        if ("or".equals(type) && items.size() == 1 && items.get(0) instanceof JsonMatcher) {
            return items.get(0).i();
        }
        Object value = "not".equals(type) ? items.get(0) : items;
        return b_2.u().i(type, value).a().i();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof d_2 && type.equals(((d_2) object).type) && items.equals(((d_2) object).items);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + items.hashCode();
    }
}
