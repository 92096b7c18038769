package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the branch locator of the app's REST API
 * (BranchApi), from data/branches.json; distances are computed from the caller's position.
 */
final class BranchEndpoints {

    private BranchEndpoints() {
    }

    static void register(StubServer server) {
        DataStore data = server.data;
        server.on("GET", "/api/v1.1/branch/{branch_id}", r -> {
            JsonObject b = find(data.array("branches"), "branch_id", r.param("branch_id"));
            if (b == null) return error(404, "no branch " + r.param("branch_id"));
            JsonObject copy = b.deepCopy();
            copy.addProperty("distance", 0);
            return data(copy);
        });
        server.on("GET", "/api/v1.1/branch", r -> obj("branches", nearby(data, r)));
    }

    /** Open branches by distance from latitude/longitude, narrowed by branch_id, region and limit. */
    static JsonArray nearby(DataStore data, StubServer.Request r) {
        double lat = number(obj("v", r.query.get("latitude")), "v", 0);
        double lng = number(obj("v", r.query.get("longitude")), "v", 0);
        String branchId = r.query.get("branch_id");
        String region = r.query.get("region_code");
        List<String> excluded = Json.list(r.query.get("exclude_region_codes"));
        JsonArray out = new JsonArray();
        for (JsonObject b : objects(data.array("branches"))) {
            if (branchId != null && !branchId.equals(str(b, "branch_id"))) continue;
            if (region != null && !region.isBlank() && !region.equals("-1") && !region.equalsIgnoreCase(str(b, "region_code"))) continue;
            if (excluded.contains(str(b, "region_code")) || !bool(b, "is_operational")) continue;
            JsonObject copy = b.deepCopy();
            copy.addProperty("distance", meters(lat, lng, number(b, "latitude", 0), number(b, "longitude", 0)));
            out.add(copy);
        }
        out = sorted(out, Comparator.comparingInt(b -> integer(b, "distance", 0)));
        return limit(out, integer(obj("v", r.query.get("limit")), "v", 0));
    }
}
