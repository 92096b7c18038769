package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the user side of the app's REST API (ModuleApi,
 * UserInfoApi, ContractorAssistApi, UsageTrackingApi) and the guest-token service, from
 * data/account.json, modules.json, giveaway.json and branches.json. Device records, settings,
 * giveaway profiles, feedback, logs and usage events are kept in memory.
 */
final class UserEndpoints {

    private final DataStore data;
    private final StubServer server;

    private UserEndpoints(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer server) {
        UserEndpoints u = new UserEndpoints(server);
        // the API root: a reachability check (the debug panel's status) finds the server up
        server.on("HEAD", "/", r -> new StubServer.Reply(200, "text/plain", new byte[0]));
        server.on("GET", "apps/contractor_assist/v1/module", u::modules);
        server.on("POST", "guest_token", u::guestToken);
        // UserInfoApi
        server.on("PUT", "apps/contractor_assist/v1/userinfo/preferred_branch", u::preferredBranch);
        server.on("GET", "apps/contractor_assist/v1/userinfo/{user_id}/settings", u::settings);
        server.on("PUT", "apps/contractor_assist/v1/userinfo/{user_id}/settings", u::updateSettings);
        server.on("PUT", "apps/contractor_assist/v1/userinfo/{user_id}/launch-count/increment", u::launchCount);
        server.on("POST", "apps/contractor_assist/v1/userinfo/feedback", u::feedback);
        server.on("GET", "apps/contractor_assist/v1/userinfo/{user_id}", u::userInfo);
        server.on("POST", "apps/contractor_assist/v1/userinfo", u::createUser);
        server.on("PUT", "apps/contractor_assist/v1/userinfo", u::updateUser);
        server.on("POST", "/api/v1/notification/validations/email", u::validateEmail);
        server.on("GET", "/api/v1/ecommerce/customer", u::customer);
        server.on("POST", "/apps/contractor_assist/v1/log", r -> u.remember("logs", obj("level", r.query.get("level"),
                "area", r.query.get("area"), "message", r.query.get("message"))));
        // ContractorAssistApi (the giveaway) and the profile options of its service providers
        server.on("GET", "/apps/contractor_assist/v1/prize", r -> obj("data", u.data.object("giveaway").get("prizes")));
        server.on("GET", "apps/contractor_assist/v1/profile", u::profile);
        server.on("GET", "/apps/contractor_assist/v1/game/leaderboard", u::leaderboard);
        server.on("POST", "/apps/contractor_assist/v1/bonus_entry", u::bonusEntry);
        // UsageTrackingApi
        server.on("POST", "/apps/contractor_assist/v1/UsageTracking", r -> u.remember("usage", body(r)));
    }

    static boolean isGuestToken(DataStore data, String token) {
        synchronized (data) {
            for (JsonElement e : data.memory("guest_tokens")) if (token.equals(e.getAsString())) return true;
        }
        return false;
    }

    /** The customer of a signed-in caller, or null for a guest or a call without a token. */
    static JsonObject customerOf(DataStore data, StubServer.Request r) {
        String token = r.bearer();
        // Any token that is not a guest token counts as signed in. The token itself is never
        // verified, and every such caller gets the same customer from account.json, whatever the
        // token says.
        if (token == null || isGuestToken(data, token)) return null;
        return data.object("account").getAsJsonObject("customer");
    }

    private Object remember(String list, JsonObject entry) {
        String id = data.nextId();
        entry.addProperty("id", id);
        synchronized (data) {
            data.memory(list).add(entry);
        }
        return data(obj("id", id));
    }

    // ---- page layouts

    private Object modules(StubServer.Request r) {
        String view = r.query.getOrDefault("view_name", "home").toLowerCase(Locale.ROOT);
        JsonObject pages = data.object("modules");
        JsonArray out = new JsonArray();
        if (!pages.has(view)) return data(out);
        boolean customer = "true".equals(r.query.get("has_ecommerce_account"));
        String base = server.baseUrl().replaceAll("/$", "");
        JsonObject me = caller(r);
        boolean registered;
        JsonObject player;
        synchronized (data) {
            player = me == null ? null : find(data.object("giveaway").getAsJsonArray("players"), "user_id", str(me, "user_id"));
            registered = player != null;
        }
        for (JsonObject module : objects(pages.getAsJsonArray(view))) {
            String audience = str(module, "audience");
            if ("customer".equals(audience) && !customer) continue;
            if ("guest".equals(audience) && customer) continue;
            // The giveaway cards follow the caller's registration; the sign-up card only shows before it.
            if (str(module, "module_name").equalsIgnoreCase("dg_register_card") && registered) continue;
            JsonObject m = withBase(module.deepCopy(), base).getAsJsonObject();
            m.remove("audience");
            JsonObject d = m.has("data") ? m.getAsJsonObject("data") : new JsonObject();
            String name = str(m, "module_name");
            // The card modules read each of these fields unchecked, so the server always sends them.
            if (name.equalsIgnoreCase("navigation") || name.equalsIgnoreCase("media")) {
                defaults(d, "title", "", "text", "", "link", "", "qa_id", "", "titlecolor", "", "textcolor", "", "bgcolor", "", "image", "");
            }
            if (d.has("registered")) d.addProperty("registered", registered);
            // The feature card's bonus is earned once the caller redeemed its code ("F").
            if (d.has("feature_bonus_earned")) d.addProperty("feature_bonus_earned", player != null && array(player, "codes_used").contains(new JsonPrimitive("F")));
            // The giveaway's counts are the caller's entries, as on the leaderboard: all of them,
            // the bonus entries among them and the rest, this week's.
            if (d.has("grand_prize_points")) {
                int total = player == null ? 0 : integer(player, "grand_prize_points", 0);
                int bonus = player == null ? 0 : integer(player, "bonus_points", 0);
                d.addProperty("grand_prize_points", total);
                d.addProperty("bonus_points", bonus);
                d.addProperty("weeks_points", total - bonus);
                if (d.has("text")) d.addProperty("text", (total - bonus) + " points this week");
            }
            m.add("data", d);
            m.add("module_error", obj("type", null, "description", null, "code", 0));
            out.add(m);
        }
        return data(out);
    }

    private static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(withBase(entry.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, withBase(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{base}")) {
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        return e;
    }

    // ---- guest token

    private Object guestToken(StubServer.Request r) {
        String token = "guest-" + UUID.randomUUID();
        String authToken = "guest-auth-" + UUID.randomUUID();
        // The expiry is only reported. isGuestToken never compares it, so a guest token keeps
        // counting as a guest token for as long as this process runs.
        long expire = System.currentTimeMillis() / 1000 + 3600;
        synchronized (data) {
            data.memory("guest_tokens").add(token);
            data.memory("guest_tokens").add(authToken);
        }
        return data(obj("auth-token", authToken, "auth-expire", String.valueOf(expire), "token", token, "expire", String.valueOf(expire)));
    }

    // ---- device records (userinfo)

    private JsonArray users() {
        return data.object("account").getAsJsonArray("app_users");
    }

    private JsonObject user(String userId) {
        return find(users(), "user_id", userId);
    }

    /** The caller's device record, from the user id the interceptor sends, else the first one. */
    private JsonObject caller(StubServer.Request r) {
        // A missing or unknown x-userid header does not fail the call. The first device record in
        // account.json stands in for the caller.
        JsonObject u = user(r.headers.get("x-userid"));
        return u != null ? u : users().size() > 0 ? users().get(0).getAsJsonObject() : null;
    }

    private static JsonObject appInfo(JsonObject u) {
        return obj("app_id", str(u, "app_id"), "user_id", integer(u, "user_id", 0), "app_language", str(u, "app_language"),
                "app_version", str(u, "app_version"), "device_type", str(u, "device_type"), "device_os", str(u, "device_os"),
                "gps_enabled", bool(u, "gps_enabled"), "push_enabled", bool(u, "push_enabled"), "username", str(u, "username"),
                "latitude", u.get("latitude"), "longitude", u.get("longitude"), "post_code", str(u, "post_code"));
    }

    private Object userInfo(StubServer.Request r) {
        JsonObject u = user(r.param("user_id"));
        if (u == null) return error(404, "no user " + r.param("user_id"));
        JsonObject answer = data(appInfo(u));
        // The giveaway reads the same record for the user's giveaway profile.
        answer.add("profile", u.get("giveaway"));
        return answer;
    }

    private static final String[] DEVICE_FIELDS = {"app_id", "app_language", "app_version", "device_type", "device_os", "gps_enabled", "push_enabled", "username"};

    private Object createUser(StubServer.Request r) {
        String appId = r.query.get("app_id");
        if (appId == null || appId.isBlank()) return error(400, "app_id is required");
        synchronized (data) {
            JsonObject u = find(users(), "app_id", appId);
            if (u == null) {
                u = obj("user_id", Integer.parseInt(data.nextId()) + 7000, "launch_count", 0, "app_market", "US", "preferred_branch", null);
                users().add(u);
            }
            for (String key : DEVICE_FIELDS) if (r.query.containsKey(key)) u.addProperty(key, r.query.get(key));
            return data(appInfo(u));
        }
    }

    private Object updateUser(StubServer.Request r) {
        JsonObject body = body(r);
        synchronized (data) {
            if (body.has("first_name") || body.has("opted_in")) return registerGiveaway(r, body);
            JsonObject u = user(r.query.get("user_id"));
            if (u == null) return error(404, "no user " + r.query.get("user_id"));
            for (String key : DEVICE_FIELDS) if (r.query.containsKey(key)) u.addProperty(key, r.query.get(key));
            return data(appInfo(u));
        }
    }

    private Object preferredBranch(StubServer.Request r) {
        JsonObject branch = find(data.array("branches"), "branch_id", r.query.get("branch_id"));
        if (branch == null) return error(404, "no branch " + r.query.get("branch_id"));
        synchronized (data) {
            JsonObject u = user(r.query.get("user_id"));
            if (u == null) return error(404, "no user " + r.query.get("user_id"));
            u.addProperty("preferred_branch", str(branch, "branch_id"));
        }
        return data(obj("branch_region_url", regionUrl(str(branch, "region_code"))));
    }

    private String regionUrl(String regionCode) {
        for (JsonObject region : objects(array(data.object("account").getAsJsonObject("customer"), "account_regions"))) {
            if (regionCode != null && regionCode.equals(str(region, "region_code"))) return str(region, "region_url");
        }
        return "";
    }

    private Object settings(StubServer.Request r) {
        JsonObject u = user(r.param("user_id"));
        if (u == null) return error(404, "no user " + r.param("user_id"));
        return data(obj("app_market", str(u, "app_market"), "app_language", str(u, "app_language")));
    }

    private Object updateSettings(StubServer.Request r) {
        synchronized (data) {
            JsonObject u = user(r.param("user_id"));
            if (u == null) return error(404, "no user " + r.param("user_id"));
            if (r.query.get("app_language") != null) u.addProperty("app_language", r.query.get("app_language"));
            if (r.query.get("app_market") != null) u.addProperty("app_market", r.query.get("app_market"));
            return data(obj("app_market", str(u, "app_market"), "app_language", str(u, "app_language")));
        }
    }

    private Object launchCount(StubServer.Request r) {
        synchronized (data) {
            JsonObject u = user(r.param("user_id"));
            if (u == null) return error(404, "no user " + r.param("user_id"));
            u.addProperty("launch_count", integer(u, "launch_count", 0) + 1);
            return obj("launch_count", integer(u, "launch_count", 0));
        }
    }

    private Object feedback(StubServer.Request r) {
        JsonObject body = body(r);
        String comment = str(body, "comment");
        int rating = integer(body, "rating", 0);
        if ((comment == null || comment.isBlank()) && rating == 0) return error(400, "a comment or a rating is required");
        if (rating < 0 || rating > 5) return error(400, "rating must be 0 to 5");
        return remember("feedback", body);
    }

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$");
    private static final String[][] TYPOS = {{"gmial.com", "gmail.com"}, {"gmai.com", "gmail.com"}, {"yaho.com", "yahoo.com"}, {"hotmial.com", "hotmail.com"}};

    private Object validateEmail(StubServer.Request r) {
        String email = String.valueOf(str(body(r), "email_address")).trim();
        int at = email.indexOf('@');
        String local = at > 0 ? email.substring(0, at) : email;
        String host = at > 0 ? email.substring(at + 1).toLowerCase(Locale.ROOT) : "";
        String verdict = "Valid";
        double score = 0.95;
        String suggestion = null;
        // Verdicts come only from this pattern, the account's list of domains without mail and the
        // four typo pairs. No mail host is contacted.
        if (!EMAIL.matcher(email).matches()) {
            verdict = "Invalid";
            score = 0.0;
        } else {
            for (JsonElement bad : data.object("account").getAsJsonArray("email_domains_without_mail")) {
                if (host.equals(bad.getAsString())) {
                    verdict = "Invalid";
                    score = 0.05;
                }
            }
            for (String[] typo : TYPOS) {
                if (host.equals(typo[0])) {
                    verdict = "Risky";
                    score = 0.4;
                    suggestion = local + "@" + typo[1];
                }
            }
        }
        return data(obj("email", email, "local", local, "host", host, "verdict", verdict, "source", str(body(r), "app_name"),
                "score", score, "suggestion", suggestion));
    }

    private Object customer(StubServer.Request r) {
        JsonObject customer = customerOf(data, r);
        if (customer == null) return error(401, "sign in to read the customer");
        JsonObject c = customer.deepCopy();
        String region = r.query.get("region_code");
        if (region != null) {
            boolean known = false;
            for (JsonObject reg : objects(array(c, "account_regions"))) known |= region.equals(str(reg, "region_code"));
            if (!known) return error(404, "no accounts in region " + region);
        }
        return data(c);
    }

    // ---- giveaway

    private Object profile(StubServer.Request r) {
        JsonObject account = data.object("account");
        if ("DG".equalsIgnoreCase(r.query.get("service_provider"))) return data(account.get("profile_options"));
        return data(account.get("brands"));
    }

    private Object registerGiveaway(StubServer.Request r, JsonObject body) {
        JsonObject u = user(str(body, "user_id"));
        if (u == null) u = caller(r);
        if (u == null) return error(404, "no user " + str(body, "user_id"));
        for (String key : new String[]{"first_name", "last_name", "email", "phone"}) {
            if (str(body, key) == null || str(body, key).isBlank()) return error(400, key + " is required");
        }
        body.remove("user_id");
        u.add("giveaway", body);
        if (!u.has("profile_id") || u.get("profile_id").isJsonNull()) u.addProperty("profile_id", "DG-" + str(u, "user_id"));
        JsonArray players = data.object("giveaway").getAsJsonArray("players");
        if (find(players, "user_id", str(u, "user_id")) == null) {
            players.add(obj("name", str(body, "nickname") != null ? str(body, "nickname") : str(body, "first_name"), "grand_prize_points", 1,
                    "user_id", str(u, "user_id")));
        }
        JsonObject answer = obj("profile_id", str(u, "profile_id"));
        answer.add("profile", body);
        return answer;
    }

    private Object leaderboard(StubServer.Request r) {
        JsonObject giveaway = data.object("giveaway");
        JsonObject game = giveaway.getAsJsonObject("game");
        JsonObject u = caller(r);
        JsonArray players;
        synchronized (data) {
            // Points and registrations live only in memory. A restart starts the leaderboard again
            // from giveaway.json.
            players = sorted(giveaway.getAsJsonArray("players"), Comparator.comparingInt(p -> -integer(p, "grand_prize_points", 0)));
        }
        JsonObject me = u == null ? null : find(players, "user_id", str(u, "user_id"));
        JsonArray leaders = new JsonArray();
        for (JsonObject p : objects(limit(players, integer(obj("t", r.query.get("top")), "t", 10)))) {
            leaders.add(obj("name", str(p, "name"), "grand_prize_points", integer(p, "grand_prize_points", 0)));
        }
        return data(obj("game_id", str(game, "game_id"), "game_name", str(game, "game_name"), "registered", me != null,
                "total_bonus_points", me == null ? 0 : integer(me, "bonus_points", 0), "leaders", leaders));
    }

    private Object bonusEntry(StubServer.Request r) {
        String code = String.valueOf(str(body(r), "code")).trim().toUpperCase(Locale.ROOT);
        JsonObject giveaway = data.object("giveaway");
        JsonObject u = caller(r);
        synchronized (data) {
            JsonObject me = u == null ? null : find(giveaway.getAsJsonArray("players"), "user_id", str(u, "user_id"));
            if (me == null) return obj("status", obj("code", 403, "message", "Register for the giveaway first"));
            JsonObject codes = giveaway.getAsJsonObject("bonus_codes");
            if (!codes.has(code)) return obj("status", obj("code", 404, "message", "Invalid code"));
            JsonArray used = array(me, "codes_used");
            for (JsonElement e : used) if (e.getAsString().equals(code)) return obj("status", obj("code", 409, "message", "Code already redeemed"));
            used.add(code);
            me.add("codes_used", used);
            int points = codes.get(code).getAsInt();
            me.addProperty("grand_prize_points", integer(me, "grand_prize_points", 0) + points);
            me.addProperty("bonus_points", integer(me, "bonus_points", 0) + points);
            return obj("status", obj("code", 1, "message", points + " bonus entries added"));
        }
    }
}
