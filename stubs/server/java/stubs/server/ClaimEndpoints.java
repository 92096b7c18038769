package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the warranty claims of the app's REST API, both the
 * ServiceBench claims (WarrantyClaimApi: defect codes, sign-in, submit, save, transfer, import) and
 * the partner claims, sales orders and credit memos (WarrantyClaimsService), from data/claims.json,
 * warranty.json, products.json and orders.json, changed in memory.
 */
final class ClaimEndpoints {

    private final DataStore data;

    private ClaimEndpoints(DataStore data) {
        this.data = data;
    }

    /** Read on each use, so a test's DataStore.reset starts the claims afresh. */
    private JsonObject claims() {
        return data.object("claims");
    }

    private JsonObject warranty() {
        return data.object("warranty");
    }

    static void register(StubServer server) {
        ClaimEndpoints c = new ClaimEndpoints(server.data);
        // WarrantyClaimApi
        server.on("GET", "api/warranty/defectcodes", c::defectCodes);
        server.on("POST", "api/warranty/authenticate", c.locked(c::authenticate));
        server.on("GET", "/api/warranty/claim/user_claim", c.locked(c::userClaims));
        server.on("PUT", "/api/warranty/claim/user_claim/{id}", c.locked(c::updateClaim));
        server.on("POST", "api/warranty/claim/save", c.locked(c::saveClaim));
        server.on("POST", "/api/warranty/claim/generate_transfer_code", c.locked(c::transferCode));
        server.on("POST", "/api/warranty/claim/import/{transfer_code}", c.locked(c::importClaim));
        server.on("POST", "/api/warranty/claim", c.locked(c::submitClaim));
        // WarrantyClaimsService
        server.on("GET", "/api/warranty/claim/filter_values", r -> data(c.warranty().get("filter_values")));
        server.on("POST", "/api/warranty/claim/summaries", c.locked(c::summaries));
        server.on("POST", "/api/warranty/claim/details", c.locked(c::details));
        server.on("POST", "/api/warranty/claim/cancel", c.locked(c::cancel));
        server.on("POST", "/api/warranty/sales_order/search", c.locked(c::salesOrders));
        server.on("POST", "/api/warranty/sales_order/bill_of_materials", c.locked(c::salesOrderUnit));
        server.on("POST", "/api/warranty/bill_of_materials", c.locked(c::billOfMaterials));
        server.on("POST", "/api/warranty/sales_order/validate", c.locked(r -> c.validate(r, false)));
        server.on("POST", "/api/warranty/credit_memo/validate", c.locked(r -> c.validate(r, true)));
        server.on("POST", "/api/warranty/sales_order/create", c.locked(c::createSalesOrders));
        server.on("POST", "/api/warranty/credit_memo/prepare", c.locked(c::prepareCreditMemo));
        // after the fixed paths above, which the template would also match
        server.on("GET", "/api/warranty/claim/{claim_num}", c.locked(c::claim));
    }

    private StubServer.Handler locked(StubServer.Handler handler) {
        return r -> {
            synchronized (data) {
                return handler.handle(r);
            }
        };
    }

    // ---- ServiceBench claims

    static boolean isBenchToken(DataStore data, String token) {
        if (token == null || token.isBlank()) return false;
        synchronized (data) {
            for (JsonElement e : data.memory("bench_tokens")) if (token.equals(str(e.getAsJsonObject(), "token"))) return true;
        }
        return false;
    }

    /** The claims filed on a unit, for the entitlement lookup's claim history. */
    static JsonArray historyOf(DataStore data, String serial) {
        JsonArray out = new JsonArray();
        for (JsonObject claim : objects(data.object("claims").getAsJsonArray("claims"))) {
            JsonObject unit = claim.getAsJsonObject("unit_details");
            if (unit != null && serial != null && serial.equalsIgnoreCase(str(unit, "serial_num"))) {
                JsonObject details = claim.getAsJsonObject("claim_details");
                out.add(obj("claim_num", str(details, "claim_num"), "status", str(details, "status"), "claim_date", str(details, "claim_date")));
            }
        }
        return out;
    }

    private JsonArray all() {
        return claims().getAsJsonArray("claims");
    }

    private Object defectCodes(StubServer.Request r) {
        List<String> makers = Json.list(r.params("manufacturer_id"));
        List<String> mpns = Json.list(r.params("item_mpn"));
        JsonArray out = new JsonArray();
        for (JsonObject d : objects(claims().getAsJsonArray("defect_codes"))) {
            if (!makers.isEmpty() && !makers.contains(str(d, "manufacturer_id"))) continue;
            if (!mpns.isEmpty() && !mpns.contains(str(d, "item_mpn"))) continue;
            out.add(obj("item_mpn", str(d, "item_mpn"), "defect_code", str(d, "defect_code"), "defect_description", str(d, "defect_description")));
        }
        return data(out);
    }

    private Object authenticate(StubServer.Request r) {
        JsonObject credentials = body(r).getAsJsonObject("credentials");
        for (JsonObject u : objects(claims().getAsJsonArray("bench_users"))) {
            if (str(u, "username").equalsIgnoreCase(str(credentials, "username")) && str(u, "password").equals(str(credentials, "password"))
                    && str(u, "tenancy_id").equalsIgnoreCase(str(credentials, "tenancy_id"))) {
                String token = "sb-" + UUID.randomUUID();
                synchronized (data) {
                    data.memory("bench_tokens").add(obj("token", token, "username", str(u, "username"), "email", str(u, "user_email_address")));
                }
                return data(obj("credentials", token));
            }
        }
        return error(401, "ServiceBench sign-in failed");
    }

    private JsonObject claimByNum(String num) {
        for (JsonObject c : objects(all())) if (num != null && num.equalsIgnoreCase(str(c.getAsJsonObject("claim_details"), "claim_num"))) return c;
        return null;
    }

    private static JsonObject view(JsonObject claim) {
        JsonObject v = claim.deepCopy();
        v.remove("manufacturer_id");
        v.remove("user_email_address");
        v.remove("username");
        v.remove("transfer_code");
        return v;
    }

    private Object claim(StubServer.Request r) {
        if (!isBenchToken(data, r.headers.get("x-service-bench-credentials"))) return error(401, "ServiceBench credentials are required");
        JsonObject c = claimByNum(r.param("claim_num"));
        return c == null ? error(404, "no claim " + r.param("claim_num")) : data(view(c));
    }

    private Object userClaims(StubServer.Request r) {
        List<String> makers = Json.list(r.params("manufacturer_id"));
        String email = r.query.get("user_email_address");
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(all())) {
            if (email != null && !email.equalsIgnoreCase(str(c, "user_email_address"))) continue;
            if (!makers.isEmpty() && !makers.contains(str(c, "manufacturer_id"))) continue;
            out.add(view(c));
        }
        return data(out);
    }

    /** What a claim must hold before it is submitted. */
    private static List<String> problems(JsonObject claim) {
        List<String> out = new ArrayList<>();
        JsonObject unit = claim.getAsJsonObject("unit_details");
        if (unit == null || str(unit, "serial_num") == null || str(unit, "serial_num").isBlank()) out.add("Serial number is required");
        if (unit == null || str(unit, "model_num") == null || str(unit, "model_num").isBlank()) out.add("Model number is required");
        if (array(claim, "parts").size() == 0) out.add("At least one part is required");
        JsonObject customer = claim.getAsJsonObject("customer_details");
        if (customer == null || str(customer, "last_name") == null || str(customer, "last_name").isBlank()) out.add("Customer last name is required");
        JsonObject service = claim.getAsJsonObject("service_details");
        if (service == null || str(service, "causal_part_defect_code") == null) out.add("A defect code is required");
        return out;
    }

    private JsonObject store(JsonObject post, String status, StubServer.Request r) {
        JsonObject claim = post.has("claim") && post.get("claim").isJsonObject() ? post.getAsJsonObject("claim").deepCopy() : new JsonObject();
        JsonObject existing = post.has("claim_id") && !post.get("claim_id").isJsonNull() ? find(all(), "id", str(post, "claim_id")) : null;
        int id = existing != null ? integer(existing, "id", 0) : Integer.parseInt(data.nextId());
        if (existing != null) remove(all(), existing);
        JsonObject details = claim.has("claim_details") && claim.get("claim_details").isJsonObject() ? claim.getAsJsonObject("claim_details") : new JsonObject();
        details.addProperty("status", status);
        details.addProperty("claim_date", DataStore.format(new Date(), "yyyy-MM-dd"));
        if (!status.equals("Saved") && str(details, "claim_num") == null) details.addProperty("claim_num", "WC-" + id);
        defaults(details, "validation_errors", new JsonArray(), "approved_amount", 0.0);
        claim.add("claim_details", details);
        claim.addProperty("id", id);
        JsonArray makers = array(post, "manufacturer_id");
        claim.addProperty("manufacturer_id", makers.size() > 0 ? makers.get(0).getAsString() : existing != null ? str(existing, "manufacturer_id") : null);
        JsonObject token = tokenOf(r);
        String email = token != null ? str(token, "email") : existing != null ? str(existing, "user_email_address") : null;
        if (email == null) email = str(data.object("account").getAsJsonObject("customer"), "email");
        claim.addProperty("user_email_address", email);
        all().add(claim);
        return claim;
    }

    private JsonObject tokenOf(StubServer.Request r) {
        String token = r.headers.get("x-service-bench-credentials");
        synchronized (data) {
            for (JsonObject t : objects(data.memory("bench_tokens"))) if (token != null && token.equals(str(t, "token"))) return t;
        }
        return null;
    }

    private Object submitClaim(StubServer.Request r) {
        if (!isBenchToken(data, r.headers.get("x-service-bench-credentials"))) return error(401, "ServiceBench credentials are required");
        JsonObject post = body(r);
        JsonObject claim = post.getAsJsonObject("claim");
        List<String> problems = claim == null ? List.of("claim is required") : problems(claim);
        if (!problems.isEmpty()) {
            // field errors, as ClaimsPresenter reads a refused submission
            JsonArray errors = new JsonArray();
            for (String problem : problems) errors.add(obj("code", "WARRANTY_VALIDATION", "field", "", "message", problem));
            return StubServer.Reply.status(422, obj("errors", errors));
        }
        JsonObject stored = store(post, "Under Review", r);
        JsonArray parts = new JsonArray();
        for (JsonObject part : objects(array(stored, "parts"))) {
            JsonObject p = find(data.array("products"), "mpn", str(part, "replacement_item_mpn"));
            parts.add(obj("replacement_part_description", p == null ? null : str(p, "product_name"), "replacement_item_mpn", str(part, "replacement_item_mpn"),
                    "replacement_part_serial_num", str(part, "replacement_part_serial_num")));
        }
        JsonObject details = stored.getAsJsonObject("claim_details");
        return data(obj("claim_num", str(details, "claim_num"), "claim_status", "Under Review", "reject_reason", null, "approved_amount", 0.0,
                "parts", parts, "validation_errors", new JsonArray()));
    }

    private Object saveClaim(StubServer.Request r) {
        JsonObject stored = store(body(r), "Saved", r);
        return data(obj("id", str(stored, "id")));
    }

    private Object updateClaim(StubServer.Request r) {
        JsonObject existing = find(all(), "id", r.param("id"));
        if (existing == null) return error(404, "no claim " + r.param("id"));
        JsonObject post = body(r);
        post.addProperty("claim_id", integer(existing, "id", 0));
        String status = str(existing.getAsJsonObject("claim_details"), "status");
        return data(view(store(post, status == null ? "Saved" : status, r)));
    }

    private Object transferCode(StubServer.Request r) {
        JsonObject claim = find(all(), "id", str(body(r), "claim_id"));
        if (claim == null) claim = claimByNum(str(body(r), "claim_id"));
        if (claim == null) return error(404, "no claim " + str(body(r), "claim_id"));
        String code = String.format(Locale.US, "%06d", Math.abs(UUID.randomUUID().hashCode()) % 1_000_000);
        claim.addProperty("transfer_code", code);
        return obj("transfer_code", code);
    }

    /** A transfer code works once: the claim moves to the caller's account and the code is spent. */
    private Object importClaim(StubServer.Request r) {
        JsonObject claim = find(all(), "transfer_code", r.param("transfer_code"));
        if (claim == null) return error(404, "transfer code " + r.param("transfer_code") + " is not valid");
        claim.remove("transfer_code");
        JsonObject customer = UserEndpoints.customerOf(data, r);
        if (customer != null) claim.addProperty("user_email_address", str(customer, "email"));
        return data(view(claim));
    }

    // ---- partner claims

    private JsonArray partner() {
        return warranty().getAsJsonArray("claims");
    }

    private static final String[] ITEM_TEXT = {"base_guid", "branch_id", "broken_part_number", "broken_part_number_override", "broken_serial_number",
            "broken_serial_number_override", "claim_id", "claim_summaries_po_number", "credit_memo_control_number", "credit_memo_number",
            "customer_claim_ref_number", "customer_conf_email", "customer_confirmation_number", "date_replaced", "date_returned",
            "description_of_failure", "description_of_failure_value", "edi_confirm_number", "is_customer_returned_part", "is_in_terminal_status",
            "is_require_customer_return", "is_return", "item_guid", "manufacturer_claim_ref_number", "part_return_status", "purchase_order_override",
            "replacement_part_number", "replacement_part_number_override", "replacement_part_number_translated", "replacement_serial_number",
            "replacement_serial_number_override", "sales_order_number", "settlement_number", "state", "unit_serial_number", "vendor_return_number"};
    private static final String[] CLAIM_TEXT = {"base_guid", "change_history", "created_date_time", "customer_account_number", "customer_conf_email",
            "customer_name", "date_installed", "manufacturer", "mobile_user_id", "unit_model_number", "unit_serial_number", "warranty_type"};

    /** A partner claim as the app reads it: every text field present, each item with its status. */
    private static JsonObject detailView(JsonObject claim) {
        JsonObject v = claim.deepCopy();
        for (String key : CLAIM_TEXT) defaults(v, key, "");
        defaults(v, "warranty_validated", false);
        JsonArray items = new JsonArray();
        for (JsonObject item : objects(array(claim, "warranty_items"))) {
            JsonObject i = item.deepCopy();
            for (String key : ITEM_TEXT) defaults(i, key, "");
            defaults(i, "labor", 0, "max_labor", 0, "poison_counter", 0, "sales_order_item_number", 0, "sales_order_line_number", 0);
            i.add("warranty_status", toArray(List.of(obj("claim_id", str(i, "claim_id"), "customer_number", integer(claim, "customer_account_number", 0),
                    "status", str(i, "state"), "update_date_time", str(i, "update_date"), "update_user", str(claim, "mobile_user_id"),
                    "item_guid", str(i, "item_guid"), "unit_serial_number", str(i, "unit_serial_number")))));
            i.remove("update_date");
            items.add(i);
        }
        v.add("warranty_items", items);
        return v;
    }

    private static Date day(String text) {
        if (text == null || text.isBlank()) return null;
        for (String pattern : new String[]{"MM/dd/yyyy", "M/d/yy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                return f.parse(text.trim());
            } catch (ParseException ignored) {
                // next form
            }
        }
        return DataStore.parse(text);
    }

    private static boolean anyIn(String csv, String value) {
        if (csv == null || csv.isBlank()) return true;
        for (String v : Json.list(csv)) if (value != null && value.toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private Object summaries(StubServer.Request r) {
        JsonObject q = body(r);
        Date from = day(str(q, "start_date"));
        Date to = day(str(q, "end_date"));
        JsonArray out = new JsonArray();
        for (JsonObject claim : objects(partner())) {
            if (!anyIn(str(q, "customer_numbers"), str(claim, "customer_account_number"))) continue;
            for (JsonObject item : objects(array(claim, "warranty_items"))) {
                Date updated = DataStore.parse(str(item, "update_date"));
                if (from != null && updated != null && updated.before(from)) continue;
                if (to != null && updated != null && updated.after(to)) continue;
                if (!anyIn(str(q, "statuses"), str(item, "state")) || !anyIn(str(q, "branch_ids"), str(item, "branch_id"))
                        || !anyIn(str(q, "part_return_status_enum"), str(item, "part_return_status"))
                        || !anyIn(str(q, "claim_id"), str(item, "claim_id")) || !anyIn(str(q, "serialNumber"), str(item, "unit_serial_number"))
                        || !anyIn(str(q, "sales_order_numbers"), str(item, "sales_order_number"))
                        || !anyIn(str(q, "po_numbers"), str(item, "claim_summaries_po_number"))
                        || !anyIn(str(q, "credit_memo_numbers"), str(item, "credit_memo_number"))) continue;
                out.add(obj("item_guid", str(item, "item_guid"), "unit_guid", str(claim, "base_guid"), "unit_serial", str(claim, "unit_serial_number"),
                        "status", str(item, "state"), "update_date", str(item, "update_date")));
            }
        }
        out = sorted(out, Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "update_date"))).reversed());
        return data(limit(out, integer(q, "limit", 0)));
    }

    private JsonObject claimOfItem(String itemGuid) {
        for (JsonObject claim : objects(partner())) {
            if (find(array(claim, "warranty_items"), "item_guid", itemGuid) != null) return claim;
        }
        return null;
    }

    private Object details(StubServer.Request r) {
        JsonObject claim = claimOfItem(str(body(r), "item_guid"));
        if (claim == null) return error(404, "no claim item " + str(body(r), "item_guid"));
        return data(toArray(List.of(detailView(claim))));
    }

    /** Cancelled items are gone; a claim without items is gone too. Finished items can't be cancelled. */
    private Object cancel(StubServer.Request r) {
        List<String> guids = Json.list(str(body(r), "war_item_guids"));
        if (guids.isEmpty()) return error(400, "war_item_guids is required");
        for (String guid : guids) {
            JsonObject claim = claimOfItem(guid);
            if (claim == null) return data(obj("success", false));
            JsonObject item = find(array(claim, "warranty_items"), "item_guid", guid);
            if ("Y".equals(str(item, "is_in_terminal_status"))) return data(obj("success", false));
        }
        for (String guid : guids) {
            JsonObject claim = claimOfItem(guid);
            JsonArray items = claim.getAsJsonArray("warranty_items");
            remove(items, find(items, "item_guid", guid));
            if (items.size() == 0) remove(partner(), claim);
        }
        return data(obj("success", true));
    }

    private Object salesOrders(StubServer.Request r) {
        JsonObject q = body(r);
        JsonArray out = new JsonArray();
        for (JsonObject so : objects(warranty().getAsJsonArray("sales_orders"))) {
            if (!anyIn(str(q, "customer_numbers"), str(so, "customer_account")) || !anyIn(str(q, "po_numbers"), str(so, "po_number"))
                    || !anyIn(str(q, "job_names"), str(so, "job_name")) || !anyIn(str(q, "sales_order"), str(so, "order_id"))) continue;
            String serial = str(q, "serial_number");
            if (serial != null && !serial.isBlank() && objects(array(so, "units")).stream().noneMatch(u -> anyIn(serial, str(u, "unit_serial_number")))) continue;
            out.add(obj("customer_account", str(so, "customer_account"), "order_id", str(so, "order_id"), "po_number", str(so, "po_number"),
                    "job_name", str(so, "job_name"), "order_date", str(so, "order_date"), "branch", str(so, "branch"), "invoice_status", str(so, "invoice_status")));
        }
        return data(out);
    }

    private JsonObject product(String idOrNum) {
        JsonObject p = find(data.array("products"), "item_id", idOrNum);
        return p != null ? p : find(data.array("products"), "product_num", idOrNum);
    }

    private JsonArray qaCodes() {
        return warranty().getAsJsonArray("qa_codes");
    }

    /** Parts of a model that may fail, with the codes a failure can be filed under. */
    private JsonArray failedParts(JsonObject model) {
        JsonArray out = new JsonArray();
        if (model == null) return out;
        for (JsonElement num : array(model, "parts_list")) {
            JsonObject part = product(num.getAsString());
            if (part == null) continue;
            out.add(obj("component_description", str(part, "product_name"), "component_item_number", str(part, "product_num"),
                    "qa_code", qaCodes(), "days_after_install_for_labor", 365, "max_labor", 120,
                    "replacement_part_number_translated", str(part, "mpn")));
        }
        return out;
    }

    private Object salesOrderUnit(StubServer.Request r) {
        JsonObject q = body(r);
        JsonObject so = find(warranty().getAsJsonArray("sales_orders"), "order_id", str(q, "sales_order"));
        if (so == null) return error(404, "no sales order " + str(q, "sales_order"));
        JsonObject unit = find(array(so, "units"), "unit_serial_number", str(q, "unit_serial"));
        if (unit == null) return error(404, "unit " + str(q, "unit_serial") + " is not on sales order " + str(so, "order_id"));
        JsonObject model = product(str(unit, "unit_model_number"));
        JsonArray items = new JsonArray();
        for (JsonObject line : objects(array(unit, "items"))) {
            JsonObject part = product(str(line, "item_id"));
            boolean claimed = false;
            JsonArray statii = new JsonArray();
            for (JsonObject claim : objects(partner())) {
                for (JsonObject item : objects(array(claim, "warranty_items"))) {
                    if (!str(so, "order_id").equals(str(item, "sales_order_number")) || integer(line, "line", 0) != integer(item, "sales_order_line_number", -1)) continue;
                    claimed = true;
                    statii.add(obj("claim_id", str(item, "claim_id"), "customer_number", integer(claim, "customer_account_number", 0), "status", str(item, "state"),
                            "update_date_time", str(item, "update_date"), "update_user", str(claim, "mobile_user_id"),
                            "item_guid", str(item, "item_guid"), "unit_serial_number", str(item, "unit_serial_number")));
                }
            }
            items.add(obj("broken_part_number", part == null ? null : str(part, "product_num"), "broken_serial_number", null,
                    "credit_memo_number", null, "is_mismatched_serial", false, "is_requires_serial", false, "max_labor", 120, "mismatched_serial", null,
                    "mincron_credit_memo_line_control_number", 0, "mincron_item_guid", str(unit, "mincron_unit_guid") + "-" + integer(line, "line", 0),
                    "mincron_unit_guid", str(unit, "mincron_unit_guid"), "mincron_sales_order_line_control_number", integer(line, "line", 0),
                    "replacement_mincron_item_id", str(line, "item_id"), "replacement_part_number", part == null ? null : str(part, "product_num"),
                    "replacement_part_number_translated", part == null ? null : str(part, "mpn"), "replacement_serial_number", null,
                    "possible_failed_part", failedParts(model), "purchase_order_override", null, "sales_order_number", str(so, "order_id"),
                    "sales_order_line_number", integer(line, "line", 0), "warranty_statii", statii, "available_for_claim", !claimed,
                    "reason_for_failure", null, "failed_date", null));
        }
        return data(obj("homeowner", unit.get("homeowner"), "branch_id", integer(unit, "branch_id", 0), "error_messages", new JsonArray(),
                "installation_date", str(unit, "installation_date"), "mincron_unit_guid", str(unit, "mincron_unit_guid"),
                "purchase_order_number", str(so, "po_number"), "unit_model_number", str(unit, "unit_model_number"),
                "unit_serial_number", str(unit, "unit_serial_number"), "warranty_items", items, "qa_codes_generic", qaCodes()));
    }

    private JsonObject modelOfSerial(String serial) {
        JsonObject e = find(data.array("entitlements"), "serial_num", serial);
        if (e != null) return product(str(e, "model"));
        for (JsonObject so : objects(warranty().getAsJsonArray("sales_orders"))) {
            JsonObject unit = find(array(so, "units"), "unit_serial_number", serial);
            if (unit != null) return product(str(unit, "unit_model_number"));
        }
        return null;
    }

    private Object billOfMaterials(StubServer.Request r) {
        JsonObject q = body(r);
        JsonObject model = modelOfSerial(str(q, "serial_number"));
        if (model == null) return error(404, "no unit with serial number " + str(q, "serial_number"));
        String branch = str(q, "branch_id");
        JsonArray items = new JsonArray();
        for (JsonElement num : array(model, "parts_list")) {
            JsonObject part = product(num.getAsString());
            if (part == null) continue;
            int here = inventory(part, branch);
            int all = inventory(part, null);
            JsonArray replacements = new JsonArray();
            replacements.add(obj("branch_id", branch, "brand", str(part, "brand_name"), "description", str(part, "short_description"), "ecom", true,
                    "gem_item", false, "gem_vendor_discontinued", false, "item_description", str(part, "product_name"), "item_id", str(part, "item_id"),
                    "manufacturer", str(part, "brand_name"), "manufacturer_product_number", str(part, "mpn"), "mincron_product_nuber", str(part, "product_num"),
                    "net_price", (float) number(part, "price", 0), "online", !bool(part, "reference_only"), "pim_id", str(part, "product_id"),
                    "pmf_item", str(part, "product_num"), "qty_all_branches", all, "qty_available", here, "qty_nearby", here,
                    "sanitized_taxonomy", str(part.getAsJsonObject("category"), "name"), "send_to_vendor_as_product_number", str(part, "mpn"),
                    "serial_required", false, "unit_of_measure", "EA"));
            items.add(obj("availible_replacement_items", replacements, "component_description", str(part, "product_name"),
                    "component_item_number", str(part, "product_num"), "days_after_install_for_labor", 365,
                    "matching_product_description", str(part, "product_name"), "matching_product_ecom", true,
                    "matching_product_gem_vendor_discontinued", false, "matching_product_pim_id", number(part, "product_id", 0),
                    "matching_product_price", number(part, "price", 0), "matching_product_qty", here, "matching_product_qty_all", all,
                    "matching_product_qty_nearby", here, "matching_product_unit_of_measure", "EA", "max_labor", 120,
                    "part_type", str(part, "part_category"), "primary_branch", integer(obj("v", branch), "v", 0), "qa_code", qaCodes(),
                    "sanitized_taxonomy", str(part.getAsJsonObject("category"), "name"), "serial_required", false));
        }
        return StubServer.Reply.status(200, data(toArray(List.of(obj("bill_of_material_items", items,
                "marketing_model_number", str(model, "product_num"), "qa_codes_generic", qaCodes())))));
    }

    private static int inventory(JsonObject p, String branch) {
        JsonObject inv = p.getAsJsonObject("inventory");
        if (inv == null) return 0;
        if (branch != null) return inv.has(branch) ? inv.get(branch).getAsInt() : 0;
        return inv.entrySet().stream().mapToInt(e -> e.getValue().getAsInt()).sum();
    }

    private static JsonObject issue(String message, String itemGuid) {
        return obj("friendly_message", message, "item_guid", itemGuid, "level_string", itemGuid == null ? "claim" : "item",
                "severity", 2, "severity_string", "Error");
    }

    private static String orElse(String value, String other) {
        return value == null || value.isBlank() ? other : value;
    }

    /** The checks a claim must pass before a sales order or credit memo is made from it. */
    private static JsonArray check(JsonObject claim) {
        JsonArray errors = new JsonArray();
        if (claim == null) {
            errors.add(issue("claim is required", null));
            return errors;
        }
        if (str(claim, "unit_serial_number") == null || str(claim, "unit_serial_number").isBlank()) errors.add(issue("Unit serial number is required", null));
        JsonObject owner = claim.getAsJsonObject("homeowner");
        if (owner == null || str(owner, "last_name") == null || str(owner, "last_name").isBlank()) errors.add(issue("Homeowner last name is required", null));
        JsonArray items = array(claim, "warranty_items");
        if (items.size() == 0) errors.add(issue("At least one failed part is required", null));
        for (JsonObject item : objects(items)) {
            String guid = str(item, "mincron_item_guid");
            // the dates are the item's (the app sends them there), else the claim's
            Date failed = DataStore.parse(orElse(str(item, "failed_date"), str(claim, "failed_date")));
            Date replaced = DataStore.parse(orElse(str(item, "replacement_date"), str(claim, "replaced_date")));
            if (failed == null) errors.add(issue("Failure date is required", guid));
            if (failed != null && replaced != null && replaced.before(failed)) errors.add(issue("The part can't be replaced before it failed", guid));
            if (str(item, "replacement_part_number") == null || str(item, "replacement_part_number").isBlank()) errors.add(issue("Replacement part number is required", guid));
            if (!item.has("reason_for_failure") || item.get("reason_for_failure").isJsonNull()) errors.add(issue("Reason for failure is required", guid));
            Integer labor = item.has("labor_amount") && !item.get("labor_amount").isJsonNull() ? integer(item, "labor_amount", 0) : null;
            Integer max = item.has("max_labor_amount") && !item.get("max_labor_amount").isJsonNull() ? integer(item, "max_labor_amount", 0) : null;
            if (labor != null && max != null && labor > max) errors.add(issue("Labor is above the allowed " + max, guid));
        }
        return errors;
    }

    private Object validate(StubServer.Request r, boolean creditMemo) {
        JsonObject claim = body(r).getAsJsonObject("claim");
        JsonArray errors = check(claim);
        if (creditMemo) return StubServer.Reply.status(200, data(toArray(List.of(obj("missing_info", errors.size() > 0, "errors", errors)))));
        JsonObject answer = claim == null ? new JsonObject() : claim.deepCopy();
        answer.add("errors", errors);
        return StubServer.Reply.status(200, data(toArray(List.of(answer))));
    }

    /** A validated claim becomes a partner claim, one item per warranty item. */
    private JsonObject file(JsonObject claim, boolean creditMemo) {
        String base = "U-" + data.nextId();
        JsonObject owner = claim.getAsJsonObject("homeowner");
        JsonObject contractor = claim.getAsJsonObject("contractor");
        JsonArray items = new JsonArray();
        String now = DataStore.format(new Date(), DataStore.ISO);
        for (JsonObject item : objects(array(claim, "warranty_items"))) {
            String id = data.nextId();
            JsonObject reason = item.has("reason_for_failure") && item.get("reason_for_failure").isJsonObject() ? item.getAsJsonObject("reason_for_failure") : new JsonObject();
            if (creditMemo) item.addProperty("credit_memo_number", "CM-" + id);
            items.add(obj("item_guid", "W-" + id, "base_guid", base, "branch_id", String.valueOf(integer(claim, "branch_id", integer(item, "branch_id", 0))),
                    "claim_id", "CL-" + id, "broken_part_number", str(item, "broken_part_number"), "broken_serial_number", str(item, "broken_serial_number"),
                    "replacement_part_number", str(item, "replacement_part_number"), "replacement_serial_number", str(item, "replacement_serial_number"),
                    "sales_order_number", str(item, "sales_order_number"), "sales_order_line_number", integer(item, "sales_order_line_number", 0),
                    "claim_summaries_po_number", str(claim, "purchase_order_number"), "credit_memo_number", creditMemo ? str(item, "credit_memo_number") : "",
                    "state", creditMemo ? "CREDITED" : "SUBMITTED", "part_return_status", "Return Required", "is_in_terminal_status", "N",
                    "labor", integer(item, "labor_amount", 0), "max_labor", integer(item, "max_labor_amount", 0),
                    "description_of_failure", str(reason, "code_id"), "description_of_failure_value", str(reason, "code_description"),
                    "date_replaced", str(item, "replacement_date"), "unit_serial_number", str(claim, "unit_serial_number"), "update_date", now));
        }
        JsonObject filed = obj("base_guid", base, "created_date_time", now, "customer_account_number", contractor == null ? "" : str(contractor, "org_number"),
                "customer_name", contractor == null ? "" : str(contractor, "org_name"), "date_installed", str(claim, "installation_date"),
                "home_owner_first_name", owner == null ? null : str(owner, "first_name"), "home_owner_last_name", owner == null ? null : str(owner, "last_name"),
                "home_owner_address", owner == null ? null : owner.get("address"), "unit_model_number", str(claim, "unit_model_number"),
                "unit_serial_number", str(claim, "unit_serial_number"), "warranty_type", str(claim, "unit_type"), "warranty_validated", true,
                "warranty_items", items);
        partner().add(filed);
        return filed;
    }

    private Object createSalesOrders(StubServer.Request r) {
        JsonArray list = array(body(r), "claims");
        if (list.size() == 0) return StubServer.Reply.status(400, data(obj("result", false)));
        for (JsonObject claim : objects(list)) if (check(claim).size() > 0) return StubServer.Reply.status(400, data(obj("result", false)));
        for (JsonObject claim : objects(list)) file(claim, false);
        return StubServer.Reply.status(200, data(obj("result", true)));
    }

    private Object prepareCreditMemo(StubServer.Request r) {
        JsonObject claim = body(r).getAsJsonObject("claim");
        JsonArray errors = check(claim);
        if (errors.size() > 0) {
            return StubServer.Reply.status(200, data(toArray(List.of(obj("contractor", claim == null ? null : claim.get("contractor"), "errors", errors,
                    "unit_serial_number", claim == null ? "" : str(claim, "unit_serial_number"), "warranty_items", new JsonArray())))));
        }
        JsonObject copy = claim.deepCopy();
        file(copy, true);
        return StubServer.Reply.status(200, data(toArray(List.of(obj("contractor", copy.get("contractor"), "errors", new JsonArray(),
                "unit_serial_number", str(copy, "unit_serial_number"), "warranty_items", copy.get("warranty_items"))))));
    }
}
