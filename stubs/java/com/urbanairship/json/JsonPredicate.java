/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A predicate over JSON values (the SDK's JsonPredicate): matchers and nested predicates joined by
 * "and", "or" or "not" ("not" negates its single item).
 */
public class JsonPredicate implements JsonSerializable {
    private final String type;
    private final List<JsonSerializable> items;

    public JsonPredicate(String type, List<JsonSerializable> items) {
        this.type = type;
        this.items = new ArrayList<>(items);
    }

    public boolean apply(JsonSerializable value) {
        if ("not".equals(type)) {
            return !applyItem(items.get(0), value);
        }
        boolean and = "and".equals(type);
        for (JsonSerializable item : items) {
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

    private static boolean applyItem(JsonSerializable item, JsonSerializable value) {
        return item instanceof JsonPredicate ? ((JsonPredicate) item).apply(value) : ((JsonMatcher) item).apply(value);
    }

    /** Reads a predicate; a plain matcher map becomes an "or" of that one matcher. */
    public static JsonPredicate parse(JsonValue json) throws JsonException {
        if (json == null || !json.isJsonMap()) {
            throw new JsonException("Invalid predicate: " + json);
        }
        JsonMap map = json.optMap();
        for (String type : new String[]{"and", "or", "not"}) {
            if (!map.containsKey(type)) {
                continue;
            }
            JsonValue value = map.opt(type);
            List<JsonValue> children = new ArrayList<>();
            if (value.isJsonList()) {
                children.addAll(value.optList().getList());
            } else {
                children.add(value);
            }
            if (children.isEmpty() || ("not".equals(type) && children.size() != 1)) {
                throw new JsonException("Invalid predicate items: " + json);
            }
            List<JsonSerializable> items = new ArrayList<>();
            for (JsonValue child : children) {
                JsonMap childMap = child.optMap();
                boolean nested = childMap.containsKey("and") || childMap.containsKey("or") || childMap.containsKey("not");
                items.add(nested ? parse(child) : JsonMatcher.parse(child));
            }
            return new JsonPredicate(type, items);
        }
        List<JsonSerializable> single = new ArrayList<>();
        single.add(JsonMatcher.parse(json));
        return new JsonPredicate("or", single);
    }

    @Override
    public JsonValue toJsonValue() {
        if ("or".equals(type) && items.size() == 1 && items.get(0) instanceof JsonMatcher) {
            return items.get(0).toJsonValue();
        }
        Object value = "not".equals(type) ? items.get(0) : items;
        return JsonMap.newBuilder().putOpt(type, value).build().toJsonValue();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof JsonPredicate && type.equals(((JsonPredicate) object).type) && items.equals(((JsonPredicate) object).items);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + items.hashCode();
    }
}
