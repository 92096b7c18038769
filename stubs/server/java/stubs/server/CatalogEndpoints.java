package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the catalogue of the app's REST API (ProductApi,
 * ProductSearchApi, BarcodeMetadataApi), the enterprise AHRI search, the
 * warranty entitlement lookup and the geocoding call, all answered from data/products.json,
 * ahri.json, entitlements.json, geocode.json and account.json. The cart is kept in memory per
 * customer.
 */
final class CatalogEndpoints {

    private final StubServer server;
    private final DataStore data;
    private final Map<String, List<JsonObject>> carts = new LinkedHashMap<>();

    private CatalogEndpoints(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer server) {
        CatalogEndpoints c = new CatalogEndpoints(server);
        // ProductApi
        server.on("GET", "api/product/associated", c::associated);
        server.on("GET", "api/product/search", c::search);
        server.on("GET", "api/product/search/facets", c::facets);
        server.on("GET", "api/product/typeahead", c::typeahead);
        server.on("GET", "api/product/documents/typeahead", c::documentTypeahead);
        server.on("GET", "api/product/documents/search", c::documentSearch);
        server.on("GET", "api/product/model/search", c::modelSearch);
        server.on("GET", "api/product/model/typeahead", c::modelTypeahead);
        server.on("GET", "api/product/supersedes_typeahead", c::supersedesTypeahead);
        server.on("GET", "api/product/{id}", r -> c.detail(r, false));
        server.on("GET", "api/v1/bundle/{id}", r -> c.detail(r, true));
        server.on("GET", "api/product/{id}/specs", c::specs);
        server.on("GET", "api/product/{id}/documents_with_metadata", c::documents);
        server.on("GET", "docs/{name}", c::documentFile);
        server.on("GET", "api/product/{id}/supersedes_history", c::supersedes);
        server.on("GET", "/api/product/{id}/parts_list", c::partsList);
        server.on("GET", "api/product/{id}/part_models", c::partModels);
        server.on("GET", "api/product/{id}/part_models_typeahead", c::partModelsTypeahead);
        server.on("GET", "apps/contractor_assist/v1/inventory/nearby", c::inventory);
        server.on("GET", "api/v1/ecommerce/price", c::pricing);
        server.on("POST", "/api/v1/ecommerce/cart/item", c::addToCart);
        server.on("GET", "/api/v1/ecommerce/cart/item/qty", c::cartQuantity);
        // the rest of ProductSearchApi, on the hosts its settings name
        server.on("POST", "/api/enterprise-ahri/search", c::ahri);
        server.on("GET", "/maps/api/geocode/json", c::geocode);
        server.on("GET", "api/warranty", c::entitlement);
        server.on("GET", "api/barcode/metadata", r -> c.data.object("account").get("barcode_rules"));
        // the commerce site's pages the app opens in its web view (cart, sign-in, account, requisition lists)
        server.on("GET", "/checkout/cart", c::cartPage);
        server.on("GET", "/customer/account/login", c::login);
        server.on("GET", "/customer/account", r -> page("My account", "Account dashboard, addresses and order history."));
        server.on("GET", "/customer/account/create", r -> page("Create an account", "Open a contractor account: your company, contact and branch."));
        server.on("GET", "/customer/account/forgotpassword", r -> page("Forgot your password?", "Enter your email address to receive a link to reset your password."));
        server.on("GET", "/sales/order/history", r -> page("My orders", "Your order history."));
        server.on("GET", "/requisition_list/requisition/index", r -> page("Requisition lists", "Your saved requisition lists."));
    }

    /** The site's sign-in page; a customer the app signed in (its token) goes on to the page named by referer (base64). */
    private StubServer.Reply login(StubServer.Request r) {
        String referer = r.param("referer");
        if (UserEndpoints.customerOf(data, r) != null && referer != null) {
            try {
                StubServer.Reply redirect = new StubServer.Reply(302, "text/html", new byte[0]);
                redirect.location = new String(java.util.Base64.getDecoder().decode(referer), java.nio.charset.StandardCharsets.UTF_8);
                return redirect;
            } catch (IllegalArgumentException notBase64) {
                // shown the sign-in page
            }
        }
        return page("Sign in", "Sign in to your account to see your cart and orders.");
    }

    private static StubServer.Reply page(String title, String text) {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---- products

    private JsonArray products() {
        return data.array("products");
    }

    /** A product by any of the ids the app uses for it. */
    JsonObject product(String id) {
        if (id == null) return null;
        for (JsonObject p : objects(products())) {
            for (String key : new String[]{"product_id", "product_num", "item_id", "mpn", "upc"}) {
                if (id.trim().equalsIgnoreCase(str(p, key))) return p;
            }
        }
        return null;
    }

    private static boolean isModel(JsonObject p) {
        return array(p, "parts_list").size() > 0;
    }

    private boolean hasSupersedes(JsonObject p) {
        return array(p, "preceded_by").size() > 0 || array(p, "superseded_by").size() > 0;
    }

    private boolean inAhri(JsonObject p) {
        String num = str(p, "product_num");
        for (JsonObject s : objects(data.array("ahri"))) {
            if (num.equals(str(s, "outdoor_unit")) || num.equals(str(s, "indoor_unit")) || num.equals(str(s, "furnace"))) return true;
        }
        return false;
    }

    private static int stockAt(JsonObject p, String branchId) {
        JsonObject inv = p.getAsJsonObject("inventory");
        if (inv == null) return 0;
        if (branchId == null || branchId.isBlank()) {
            int total = 0;
            for (Map.Entry<String, JsonElement> e : inv.entrySet()) total += e.getValue().getAsInt();
            return total;
        }
        return inv.has(branchId) ? inv.get(branchId).getAsInt() : 0;
    }

    private Object detail(StubServer.Request r, boolean bundle) {
        String id = r.param("id");
        JsonObject p = product(id);
        if (p == null && bundle) {
            JsonObject system = find(data.array("ahri"), "ahri_certified_ref", id);
            if (system != null) return data(bundleDetail(system));
        }
        if (p == null) return error(404, "product " + id + " not found");
        JsonObject d = productDetail(p);
        if (bundle) d.add("bundle_product_id", toArray(List.of(detailItem(p))));
        return data(d);
    }

    private JsonObject productDetail(JsonObject p) {
        boolean equipment = "equipment".equals(str(p, "product_type"));
        return obj("product_id", str(p, "product_id"), "item_id", str(p, "item_id"), "product_num", str(p, "product_num"),
                "product_name", str(p, "product_name"), "brand_name", str(p, "brand_name"), "mpn", str(p, "mpn"),
                "short_description", str(p, "short_description"), "long_description", str(p, "long_description"),
                "attributes", p.has("attributes") ? p.get("attributes") : new JsonObject(), "image_url", str(p, "image_url"),
                "has_supersedes", hasSupersedes(p), "has_documents", array(p, "documents").size() > 0,
                "has_specs", array(p, "specs").size() > 0, "has_ahri_certifications", inAhri(p), "has_parts_list", isModel(p),
                "prop_65", "", "bundle_product_id", new JsonArray(), "call_outs", callOuts(p),
                "reference_only", bool(p, "reference_only"), "online_only", bool(p, "online_only"), "serial_number", null,
                "has_delivery", hasSupersedes(p), "has_pickup", array(p, "specs").size() > 0, "has_shipping", isModel(p),
                "has_financing", array(p, "documents").size() > 0,
                "show_equipment_search", equipment, "unavailable", bool(p, "reference_only"), "hide_pricing", false);
    }

    /** A matched AHRI system sold as one bundle: its units are the bundle's items. */
    private JsonObject bundleDetail(JsonObject system) {
        JsonArray items = new JsonArray();
        for (String key : new String[]{"outdoor_unit", "indoor_unit", "furnace"}) {
            JsonObject unit = product(str(system, key));
            if (unit != null) items.add(detailItem(unit));
        }
        String ref = str(system, "ahri_certified_ref");
        return obj("product_id", ref, "item_id", ref, "product_num", "AHRI-" + ref,
                "product_name", str(system, "brand_name") + " " + str(system, "series_name") + " system, AHRI " + ref,
                "brand_name", str(system, "brand_name"), "mpn", ref, "short_description", str(system, "system_name"),
                "long_description", "AHRI certified matched system " + ref, "attributes", new JsonObject(), "image_url", "",
                "has_supersedes", false, "has_documents", false, "has_specs", false, "has_ahri_certifications", true,
                "has_parts_list", false, "prop_65", "", "bundle_product_id", items, "call_outs", new JsonArray(),
                "reference_only", false, "online_only", false, "serial_number", null, "has_delivery", true, "has_pickup", true,
                "has_shipping", false, "has_financing", true, "show_equipment_search", false, "unavailable", false, "hide_pricing", false);
    }

    private static JsonArray callOuts(JsonObject p) {
        JsonArray out = new JsonArray();
        if (bool(p, "reference_only")) out.add(obj("name", "Replaced", "color", "#9E9E9E"));
        if (bool(p, "online_only")) out.add(obj("name", "Online only", "color", "#00539B"));
        return out;
    }

    private static JsonObject detailItem(JsonObject p) {
        return obj("product_id", str(p, "product_id"), "item_id", str(p, "item_id"), "item_number", str(p, "product_num"),
                "mpn", str(p, "mpn"), "description", str(p, "product_name"), "brand_name", str(p, "brand_name"),
                "image_url", str(p, "image_url"));
    }

    private Object specs(StubServer.Request r) {
        JsonObject p = product(r.param("id"));
        if (p == null) return error(404, "product not found");
        return data(array(p, "specs"));
    }

    private Object documents(StubServer.Request r) {
        JsonObject p = product(r.param("id"));
        if (p == null) return error(404, "product not found");
        JsonArray docs = new JsonArray();
        for (JsonObject d : objects(array(p, "documents"))) {
            JsonObject copy = d.deepCopy();
            copy.addProperty("document_url", server.baseUrl() + "docs/" + str(d, "document_name"));
            docs.add(copy);
        }
        return data(obj("documents", docs, "has_parts_list", isModel(p)));
    }

    /** The document file a documents_with_metadata entry points at: a one-page PDF naming the document. */
    private Object documentFile(StubServer.Request r) {
        for (JsonObject p : objects(products())) {
            for (JsonObject d : objects(array(p, "documents"))) {
                if (r.param("name").equals(str(d, "document_name"))) return new StubServer.Reply(200, "application/pdf", pdf(str(d, "document_title") + " - " + str(p, "product_num")));
            }
        }
        return error(404, "no document " + r.param("name"));
    }

    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private Object supersedes(StubServer.Request r) {
        JsonObject p = product(r.param("id"));
        if (p == null) return error(404, "product not found");
        JsonArray preceded = new JsonArray();
        for (JsonElement old : array(p, "preceded_by")) {
            JsonObject o = product(old.getAsString());
            if (o != null) preceded.add(obj("original_product_num", str(o, "product_num"), "replacement_product_num", str(p, "product_num"),
                    "product_description", str(o, "product_name"), "item_id", str(o, "item_id"), "product_id", str(o, "product_id")));
        }
        JsonArray superseded = new JsonArray();
        for (JsonElement next : array(p, "superseded_by")) {
            JsonObject n = product(next.getAsString());
            if (n != null) superseded.add(obj("original_product_num", str(p, "product_num"), "replacement_product_num", str(n, "product_num"),
                    "product_description", str(n, "product_name"), "item_id", str(n, "item_id"), "product_id", str(n, "product_id"),
                    "online_only", bool(n, "online_only"), "reference_only", bool(n, "reference_only")));
        }
        return data(obj("preceded_by", preceded, "superseded_by", superseded,
                "product", obj("product_num", str(p, "product_num"), "product_description", str(p, "product_name"), "item_id", str(p, "item_id"),
                        "product_id", str(p, "product_id"), "online_only", bool(p, "online_only"), "reference_only", bool(p, "reference_only"))));
    }

    private JsonObject partsData(JsonObject model) {
        JsonArray parts = new JsonArray();
        for (JsonElement num : array(model, "parts_list")) {
            JsonObject part = product(num.getAsString());
            if (part == null) continue;
            parts.add(obj("part_num", str(part, "product_num"), "part_description", str(part, "product_name"), "item_id", str(part, "item_id"),
                    "has_supersedes", hasSupersedes(part), "is_critical_part", bool(part, "is_critical_part"),
                    "part_category", str(part, "part_category"), "product_id", str(part, "product_id"),
                    "online_only", bool(part, "online_only"), "reference_only", bool(part, "reference_only")));
        }
        return obj("model_num", str(model, "product_num"), "model_description", str(model, "product_name"), "brand", str(model, "brand_name"),
                "part_num", str(model, "product_num"), "part_description", str(model, "product_name"), "item_id", str(model, "item_id"),
                "has_documents", array(model, "documents").size() > 0, "has_supersedes", hasSupersedes(model),
                "is_critical_part", null, "part_category", null, "parts_list", parts, "can_add_to_cart", !bool(model, "reference_only"));
    }

    private Object partsList(StubServer.Request r) {
        JsonObject p = product(r.param("id"));
        if (p == null || !isModel(p)) return error(404, "no parts list for " + r.param("id"));
        return data(partsData(p));
    }

    /** Models whose parts list holds the part (where used). */
    private List<JsonObject> modelsUsing(JsonObject part) {
        List<JsonObject> models = new ArrayList<>();
        for (JsonObject m : objects(products())) {
            for (JsonElement num : array(m, "parts_list")) {
                if (num.getAsString().equalsIgnoreCase(str(part, "product_num"))) models.add(m);
            }
        }
        return models;
    }

    private Object partModels(StubServer.Request r) {
        JsonObject part = product(r.param("id"));
        if (part == null) return data(new JsonArray());
        String start = r.query.get("model_start");
        JsonArray out = new JsonArray();
        for (JsonObject m : modelsUsing(part)) {
            if (start != null && !str(m, "product_num").toLowerCase(Locale.ROOT).startsWith(start.toLowerCase(Locale.ROOT))) continue;
            out.add(obj("model_num", str(m, "product_num"), "model_description", str(m, "product_name"), "brand", str(m, "brand_name"),
                    "part_num", str(part, "product_num")));
        }
        return data(out);
    }

    private Object partModelsTypeahead(StubServer.Request r) {
        String prefix = r.param("id").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(products())) {
            if (!isModel(p) && str(p, "product_num").toLowerCase(Locale.ROOT).startsWith(prefix) && !modelsUsing(p).isEmpty()) {
                out.add(obj("part_num", str(p, "product_num"), "part_description", str(p, "product_name")));
            }
        }
        return data(out);
    }

    private Object associated(StubServer.Request r) {
        Set<String> given = new LinkedHashSet<>();
        for (String key : new String[]{"product_num", "outdoor_product_num", "indoor_product_num", "furnace_product_num"}) {
            JsonObject p = product(r.query.get(key));
            if (p != null) given.add(str(p, "product_num"));
        }
        String brand = r.query.get("brand_name");
        Set<String> related = new LinkedHashSet<>();
        for (JsonObject s : objects(data.array("ahri"))) {
            List<String> units = new ArrayList<>();
            for (String key : new String[]{"outdoor_unit", "indoor_unit", "furnace"}) if (str(s, key) != null) units.add(str(s, key));
            if (units.containsAll(given) && !given.isEmpty()) related.addAll(units);
        }
        related.removeAll(given);
        JsonArray out = new JsonArray();
        for (String num : related) {
            JsonObject p = product(num);
            if (p != null && (brand == null || brand.equalsIgnoreCase(str(p, "brand_name")))) out.add(detailItem(p));
        }
        return data(out);
    }

    // ---- search

    private static List<String> words(String q) {
        List<String> out = new ArrayList<>();
        if (q != null) for (String w : q.trim().toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static String text(JsonObject p) {
        JsonObject cat = p.getAsJsonObject("category");
        return String.join(" ", String.valueOf(str(p, "product_num")), String.valueOf(str(p, "product_name")), String.valueOf(str(p, "brand_name")),
                String.valueOf(str(p, "mpn")), String.valueOf(str(p, "upc")), String.valueOf(str(p, "short_description")),
                cat == null ? "" : String.valueOf(str(cat, "name"))).toLowerCase(Locale.ROOT);
    }

    /** Products matching every word of the query; with fallback, any word when none match all. */
    private List<JsonObject> match(String q, String searchType, boolean fallback) {
        List<JsonObject> out = new ArrayList<>();
        if ("barcode".equalsIgnoreCase(searchType)) {
            JsonObject p = product(q);
            if (p != null) out.add(p);
            return out;
        }
        List<String> words = words(q);
        for (JsonObject p : objects(products())) {
            String t = text(p);
            if (words.stream().allMatch(t::contains)) out.add(p);
        }
        if (out.isEmpty() && fallback && words.size() > 1) {
            for (JsonObject p : objects(products())) {
                String t = text(p);
                if (words.stream().anyMatch(t::contains)) out.add(p);
            }
        }
        return out;
    }

    private JsonObject searchRow(JsonObject p, String branchId) {
        return obj("inventory", stockAt(p, branchId), "item_id", str(p, "item_id"), "product_id", str(p, "product_id"),
                "title", str(p, "product_name"), "has_supersedes", hasSupersedes(p), "image_url", str(p, "image_url"),
                "product_num", str(p, "product_num"), "product_type", str(p, "product_type"), "mpn", str(p, "mpn"),
                "brand_name", str(p, "brand_name"), "call_outs", callOuts(p),
                "reference_only", bool(p, "reference_only"), "online_only", bool(p, "online_only"));
    }

    private JsonObject included(String q, List<JsonObject> found) {
        JsonObject exact = product(q);
        boolean serial = false;
        for (JsonObject e : objects(data.array("entitlements"))) if (q != null && q.trim().equalsIgnoreCase(str(e, "serial_num"))) serial = true;
        boolean alternatives = false;
        for (JsonObject p : found) alternatives |= inAhri(p);
        return obj("has_parts_list", exact != null && isModel(exact), "has_documents", exact != null && array(exact, "documents").size() > 0,
                "has_alternatives", alternatives, "has_supersedes", exact != null && hasSupersedes(exact), "is_serial_number", serial,
                "count", found.size());
    }

    private Object search(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "");
        String branch = r.query.get("branch_id");
        List<JsonObject> found = match(q, r.query.get("search_type"), bool(obj("f", r.query.get("perform_fallback_searches")), "f"));
        found = applyFilters(found, Json.list(r.params("efq")), branch, r.query.get("stock_only"));
        if ("ahri".equalsIgnoreCase(r.query.get("search_type"))) {
            // a system-needs search: the outdoor units of the matched systems, of the tonnage asked for
            String tons = r.query.getOrDefault("tonnage", "").replaceAll("[^0-9.]", "");
            found.removeIf(p -> objects(data.array("ahri")).stream().noneMatch(a -> str(p, "product_num").equals(str(a, "outdoor_unit")))
                    || (!tons.isEmpty() && !str(p, "product_name").startsWith(tons + " Ton")));
        }
        int limit = integer(obj("l", r.query.get("limit")), "l", 0);
        JsonArray rows = new JsonArray();
        for (JsonObject p : found) rows.add(searchRow(p, branch));
        return obj("data", limit(rows, limit), "numFound", found.size(), "included", included(q, found), "auto_correct_query", null);
    }

    private Object typeahead(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String branch = r.query.get("branch_id");
        JsonArray rows = new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : objects(products())) {
            if (!q.isEmpty() && text(p).contains(q) && !bool(p, "reference_only")) found.add(p);
        }
        // Numbers that start with the typed text come first.
        found.sort(Comparator.comparing(p -> str(p, "product_num").toLowerCase(Locale.ROOT).startsWith(q) ? 0 : 1));
        for (JsonObject p : found) rows.add(searchRow(p, branch));
        int limit = integer(obj("l", r.query.get("limit")), "l", 10);
        return obj("data", limit(rows, limit), "numFound", found.size(), "included", included(q, found), "auto_correct_query", null);
    }

    private static final Pattern EFQ = Pattern.compile("\"([^\"]+)\":\\(?(.*?)\\)?$");

    /** Applies the efq filters ("brand_name":"Acme" or "tonnage":("2"OR"3")) and stock_only. */
    private List<JsonObject> applyFilters(List<JsonObject> products, List<String> efq, String branch, String stockOnly) {
        List<JsonObject> out = new ArrayList<>(products);
        for (String f : efq) {
            Matcher m = EFQ.matcher(f.trim());
            if (!m.matches()) continue;
            String attr = m.group(1);
            List<String> values = new ArrayList<>();
            for (String v : m.group(2).split("\"OR\"")) values.add(v.replace("\"", "").replace("\\", "").trim().toLowerCase(Locale.ROOT));
            out.removeIf(p -> !values.contains(String.valueOf(facetValue(p, attr, true)).toLowerCase(Locale.ROOT)));
        }
        if (stockOnly != null && (stockOnly.equals("true") || stockOnly.equals("1"))) out.removeIf(p -> stockAt(p, branch) <= 0);
        return out;
    }

    /** A product's value of a facet; for category either its id (as sent back) or its name. */
    private static String facetValue(JsonObject p, String attr, boolean categoryId) {
        if (attr.equals("brand_name")) return str(p, "brand_name");
        if (attr.equals("category")) {
            JsonObject cat = p.getAsJsonObject("category");
            return cat == null ? null : str(cat, categoryId ? "id" : "name");
        }
        JsonObject facets = p.getAsJsonObject("facets");
        return facets == null ? null : str(facets, attr);
    }

    private static final String[][] FACETS = {{"category", "Category"}, {"brand_name", "Brand"}, {"tonnage", "Tonnage"},
            {"seer", "SEER2"}, {"refrigerant", "Refrigerant"}, {"afue", "AFUE"}};

    private Object facets(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "");
        String branch = r.query.get("branch_id");
        List<String> efq = Json.list(r.params("efq"));
        List<JsonObject> base = match(q, r.query.get("search_type"), true);
        List<JsonObject> found = applyFilters(base, efq, branch, r.query.get("stock_only"));
        JsonArray filters = new JsonArray();
        int sequence = 1;
        for (String[] facet : FACETS) {
            Map<String, int[]> counts = new LinkedHashMap<>();
            Map<String, String> ids = new LinkedHashMap<>();
            for (JsonObject p : found) {
                String name = facetValue(p, facet[0], false);
                if (name == null) continue;
                counts.computeIfAbsent(name, k -> new int[1])[0]++;
                ids.put(name, facetValue(p, facet[0], true));
            }
            if (counts.isEmpty()) continue;
            JsonArray values = new JsonArray();
            counts.forEach((name, n) -> values.add(obj("count", n[0], "name", name, "cat_id", facet[0].equals("category") ? ids.get(name) : null)));
            filters.add(obj("attr_name", facet[0], "count", values.size(), "display_name", facet[1], "sequence", sequence++, "value", values));
        }
        JsonArray current = new JsonArray();
        for (String f : efq) {
            Matcher m = EFQ.matcher(f.trim());
            if (!m.matches()) continue;
            String attr = m.group(1);
            for (String v : m.group(2).split("\"OR\"")) {
                String value = v.replace("\"", "").trim();
                String name = value;
                if (attr.equals("category")) {
                    for (JsonObject p : base) if (value.equalsIgnoreCase(facetValue(p, attr, true))) name = facetValue(p, attr, false);
                }
                current.add(obj(attr, obj("display_name", name, "value", value, "name", name)));
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : found) rows.add(searchRow(p, branch));
        int limit = integer(obj("l", r.query.get("limit")), "l", 0);
        return obj("data", obj("auto_correct_query", null, "current_filters", current, "filters", filters, "products", limit(rows, limit),
                "num_found", found.size()), "included", included(q, found));
    }

    private Object documentTypeahead(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "");
        Map<String, String> families = new LinkedHashMap<>();
        for (JsonObject p : objects(products())) {
            for (JsonObject d : objects(array(p, "documents"))) {
                String family = str(d, "document_model_family");
                if (mentions(d, q, "document_model_family") || mentions(p, q, "product_num")) families.putIfAbsent(family, str(p, "brand_name"));
            }
        }
        JsonArray out = new JsonArray();
        families.forEach((family, brand) -> out.add(obj("family_name", family, "manufacturer", brand, "selected", false)));
        return data(out);
    }

    private Object documentSearch(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "");
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(products())) {
            JsonArray docs = array(p, "documents");
            if (docs.size() == 0) continue;
            String family = str(docs.get(0).getAsJsonObject(), "document_model_family");
            if (mentions(p, q, "product_num", "product_name", "brand_name") || (family != null && family.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))) {
                out.add(obj("model_num", str(p, "product_num"), "model_description", str(p, "product_name"), "model_family", family, "brand", str(p, "brand_name")));
            }
        }
        return data(out);
    }

    private Object modelSearch(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "");
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(products())) {
            if (isModel(p) && mentions(p, q, "product_num", "product_name", "mpn")) out.add(partsData(p));
        }
        return data(out);
    }

    private Object modelTypeahead(StubServer.Request r) {
        String q = r.query.getOrDefault("q", "");
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(products())) {
            if ("equipment".equals(str(p, "product_type")) && mentions(p, q, "product_num", "mpn")) {
                out.add(obj("model_num", str(p, "product_num"), "model_description", str(p, "product_name"), "brand", str(p, "brand_name")));
            }
        }
        return data(out);
    }

    private Object supersedesTypeahead(StubServer.Request r) {
        String q = r.query.getOrDefault("part_number", "");
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(products())) {
            if (!hasSupersedes(p) || !mentions(p, q, "product_num", "mpn")) continue;
            String subtitle = array(p, "superseded_by").size() > 0 ? "Replaced by " + array(p, "superseded_by").get(0).getAsString()
                    : "Replaces " + array(p, "preceded_by").get(0).getAsString();
            out.add(obj("model_num", str(p, "product_num"), "title", str(p, "product_name"), "subtitle", subtitle));
        }
        return data(out);
    }

    // ---- inventory, pricing, cart

    private JsonObject branch(String id) {
        return find(data.array("branches"), "branch_id", id);
    }

    private Object inventory(StubServer.Request r) {
        List<String> branchIds = Json.list(r.params("branch_id"));
        List<String> items = new ArrayList<>(Json.list(r.params("item_id")));
        for (String bundle : Json.list(r.params("bundle_id"))) {
            JsonObject system = find(data.array("ahri"), "ahri_certified_ref", bundle);
            if (system != null) {
                for (String key : new String[]{"outdoor_unit", "indoor_unit", "furnace"}) {
                    JsonObject p = product(str(system, key));
                    if (p != null) items.add(str(p, "item_id"));
                }
            }
        }
        double lat = number(obj("v", r.query.get("latitude")), "v", Double.NaN);
        double lng = number(obj("v", r.query.get("longitude")), "v", Double.NaN);
        boolean hideZeros = bool(obj("v", r.query.get("hide_zeros")), "v");
        boolean byRegion = bool(obj("v", r.query.get("restrict_by_region")), "v");
        long radius = (long) number(obj("v", r.query.get("radius")), "v", 0);
        JsonObject first = branchIds.isEmpty() ? null : branch(branchIds.get(0));
        JsonArray out = new JsonArray();
        for (String itemId : items) {
            JsonObject p = product(itemId);
            if (p == null) continue;
            JsonArray rows = new JsonArray();
            int nearbyOnHand = 0;
            int total = 0;
            JsonObject preferred = null;
            for (JsonObject b : objects(data.array("branches"))) {
                String id = str(b, "branch_id");
                int qty = stockAt(p, id);
                total += qty;
                int distance = Double.isNaN(lat) ? 0 : meters(lat, lng, number(b, "latitude", 0), number(b, "longitude", 0));
                boolean asked = branchIds.contains(id);
                if (radius > 0 && distance > radius && !asked) continue;
                if (radius <= 0 && !branchIds.isEmpty() && !asked) continue;
                if (byRegion && first != null && !str(first, "region_code").equals(str(b, "region_code"))) continue;
                if (hideZeros && qty == 0 && !asked) continue;
                JsonObject row = obj("item_id", str(p, "item_id"), "branch_id", id, "qty_on_hand", qty, "qty_available", qty,
                        "branch_name", str(b, "branch_name"), "branch_distance", distance,
                        "branch_details", str(b.getAsJsonObject("address"), "city") + ", " + str(b.getAsJsonObject("address"), "region"),
                        "availability", qty == 0 ? "Out of stock" : qty < 3 ? "Limited" : "In stock");
                if (first != null && id.equals(str(first, "branch_id"))) preferred = row;
                nearbyOnHand += qty;
                rows.add(row);
            }
            rows = sorted(rows, Comparator.comparingInt(o -> integer(o, "branch_distance", 0)));
            out.add(obj("item_id", str(p, "item_id"), "nearby_qty_on_hand", nearbyOnHand, "nearby_qty_available", nearbyOnHand,
                    "branch", rows, "total_qty_on_hand", total, "total_qty_available", total, "preferred_branch", preferred,
                    "is_realtime", true, "is_hidden", false));
        }
        return obj("included", obj("count", out.size(), "total", items.size()), "data", out);
    }

    private Object pricing(StubServer.Request r) {
        String account = r.query.get("customer_account_num");
        JsonObject multipliers = data.object("account").getAsJsonObject("price_multipliers");
        double multiplier = account != null && multipliers.has(account) ? multipliers.get(account).getAsDouble() : 1.0;
        List<String> ids = new ArrayList<>(Json.list(r.params("item_id")));
        ids.addAll(Json.list(r.params("bundle_id")));
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject p = product(id);
            JsonObject row = obj("customer_account_num", account == null ? null : Long.valueOf(account.replaceAll("\\D", "0")),
                    "branch_id", r.query.get("branch_id"), "item_id", p == null ? id : str(p, "item_id"), "is_hidden", false);
            if (p == null) {
                row.addProperty("errors", "item " + id + " not found");
            } else {
                double list = number(p, "price", 0);
                double net = Math.round(list * multiplier * 100) / 100.0;
                row.addProperty("list_price", list);
                row.addProperty("net_price", net);
                row.addProperty("price", net);
                row.addProperty("trade_price", net);
                row.addProperty("discount_multiplier", multiplier);
                row.addProperty("replace_cost", Math.round(list * 0.6 * 100) / 100.0);
                row.add("errors", null);
            }
            out.add(row);
        }
        return data(out);
    }

    /** The cart of the signed-in customer; guests (no token, or a guest token) have none. */
    private List<JsonObject> cart(StubServer.Request r, JsonObject body) {
        String token = r.bearer();
        if (token == null || UserEndpoints.isGuestToken(data, token)) return null;
        String customer = str(body, "customer_id");
        if (customer == null) customer = r.query.getOrDefault("customer_id", str(data.object("account").getAsJsonObject("customer"), "customer_id"));
        return carts.computeIfAbsent(customer, k -> new ArrayList<>());
    }

    private static int count(List<JsonObject> cart) {
        return cart.stream().mapToInt(i -> integer(i, "qty", 0)).sum();
    }

    private Object addToCart(StubServer.Request r) {
        JsonObject body = body(r);
        List<JsonObject> cart = cart(r, body);
        if (cart == null) return error(401, "sign in to use the cart");
        JsonArray items = array(body, "cart_items");
        if (items.size() == 0) return error(400, "cart_items is empty");
        synchronized (cart) {
            for (JsonObject item : objects(items)) {
                JsonObject p = product(str(item, "product_id"));
                int qty = integer(item, "qty", 0);
                if (p == null) return error(400, "unknown product " + str(item, "product_id"));
                if (qty <= 0) return error(400, "qty must be positive");
                JsonObject line = find(toArray(cart), "product_id", str(p, "product_id"));
                if (line != null) line.addProperty("qty", integer(line, "qty", 0) + qty);
                else cart.add(obj("product_id", str(p, "product_id"), "item_id", str(p, "item_id"), "product_num", str(p, "product_num"), "qty", qty,
                        "branch_id", str(body, "branch_id")));
            }
            return data(obj("cart_item_qty", count(cart), "items", toArray(cart)));
        }
    }

    /** The site's cart page: the signed-in customer's items (as the app added them) with their quantities. */
    private StubServer.Reply cartPage(StubServer.Request r) {
        JsonObject customer = UserEndpoints.customerOf(data, r);
        if (customer == null) return page("Shopping cart", "Sign in to see your cart.");
        List<JsonObject> cart = carts.getOrDefault(str(customer, "customer_id"), new ArrayList<>());
        synchronized (cart) {
            if (cart.isEmpty()) return page("Shopping cart", "Your cart is empty.");
            StringBuilder rows = new StringBuilder(count(cart) + " items in your cart</p><ul>");
            for (JsonObject line : cart) {
                JsonObject p = product(str(line, "product_id"));
                rows.append("<li>").append(str(p, "product_num")).append(" - ").append(str(p, "product_name").replace("&", "&amp;").replace("<", "&lt;"))
                        .append(" - Qty ").append(integer(line, "qty", 0)).append("</li>");
            }
            return page("Shopping cart", rows.append("</ul><p>").toString());
        }
    }

    private Object cartQuantity(StubServer.Request r) {
        List<JsonObject> cart = cart(r, new JsonObject());
        if (cart == null) return error(401, "sign in to use the cart");
        synchronized (cart) {
            return data(obj("cart_item_qty", count(cart)));
        }
    }

    // ---- AHRI, entitlement, geocoding

    private Object ahri(StubServer.Request r) {
        JsonObject f = body(r);
        String type = str(f, "system_type");
        String brand = str(f, "brand");
        String branch = str(f, "branch_id");
        boolean stockOnly = bool(f, "stock_only");
        JsonArray out = new JsonArray();
        for (JsonObject s : objects(data.array("ahri"))) {
            if (type != null && !type.equalsIgnoreCase(str(s, "system_name"))) continue;
            JsonObject outdoor = product(str(f, "outdoor_mpn"));
            if (str(f, "outdoor_mpn") != null && (outdoor == null || !str(outdoor, "product_num").equals(str(s, "outdoor_unit")))) continue;
            if (brand != null && !brand.equalsIgnoreCase("default") && !brand.equalsIgnoreCase(str(s, "brand_name"))) continue;
            if (!within(s, "seer", f, "seer_min", "seer_max") || !within(s, "capacity", f, "capacity_min", "capacity_max")
                    || !within(s, "afue", f, "afue_min", "afue_max")) continue;
            List<JsonObject> units = new ArrayList<>();
            for (String key : new String[]{"outdoor_unit", "indoor_unit", "furnace"}) if (product(str(s, key)) != null) units.add(product(str(s, key)));
            int inventory = units.stream().mapToInt(p -> stockAt(p, branch)).min().orElse(0);
            if (stockOnly && inventory <= 0) continue;
            out.add(ahriRow(s, branch, inventory));
        }
        out = sorted(out, Comparator.comparingInt(o -> -integer(o, "total_inventory", 0)));
        return obj("included", obj("count", out.size(), "total", out.size()), "data", out,
                "meta", obj("api_metadata", obj("numberofresults", out.size(), "Message", out.size() == 0 ? "No matching systems" : "OK")));
    }

    private static boolean within(JsonObject s, String key, JsonObject f, String min, String max) {
        double v = number(s, key, 0);
        return (str(f, min) == null || v >= number(f, min, 0)) && (str(f, max) == null || v <= number(f, max, Double.MAX_VALUE));
    }

    private JsonObject ahriRow(JsonObject s, String branch, int inventory) {
        JsonObject row = obj("id", integer(s, "id", 0), "ahri_certified_ref", integer(s, "ahri_certified_ref", 0), "brand_name", str(s, "brand_name"),
                "series_name", str(s, "series_name"), "system_type", integer(s, "system_type", 0), "ahri_type", str(s, "ahri_type"),
                "model_status", integer(s, "model_status", 1), "capacity", integer(s, "capacity", 0), "seer", number(s, "seer", 0),
                "eer", number(s, "eer", 0), "hspf", number(s, "hspf", 0), "afue", number(s, "afue", 0), "refrigerant", str(s, "refrigerant"),
                "phase", integer(s, "phase", 1), "fuel_type", str(s, "fuel_type"), "configuration", str(s, "configuration"),
                "elegible_for_federal_tax_credit", str(s, "elegible_for_federal_tax_credit"), "outdoor_unit_model", str(s, "outdoor_unit"),
                "indoor_unit_model", str(s, "indoor_unit"), "furnace_model", str(s, "furnace"), "total_inventory", inventory,
                "category", str(s, "system_name"), "rated_capacity", str(s, "capacity"));
        double total = 0;
        JsonArray entries = new JsonArray();
        String[][] kinds = {{"outdoor_unit", "outdoor_unit_models_pim", "outdoor_unit_models"}, {"indoor_unit", "indoor_unit_models_pim", "indoor_unit_models"},
                {"furnace", "furnace_unit_models_pim", "furnace_unit_models"}};
        for (String[] kind : kinds) {
            JsonArray pim = new JsonArray();
            JsonArray models = new JsonArray();
            JsonObject p = product(str(s, kind[0]));
            if (p != null) {
                total += number(p, "price", 0);
                entries.add(detailItem(p));
                JsonObject attrs = p.getAsJsonObject("attributes");
                pim.add(obj("product_name", str(p, "product_name"), "brand", str(p, "brand_name"), "pim", str(p, "product_id"),
                        "mpn", str(p, "mpn"), "item_num", str(p, "product_num"), "inventory", stockAt(p, branch), "image_url", str(p, "image_url"),
                        "equipment_type", str(p.getAsJsonObject("category"), "name"), "ahri_usage", kind[0],
                        "item_weight", attrs == null ? null : number(attrs.getAsJsonObject("weight"), "value", 0),
                        "item_width", attrs == null ? null : number(attrs.getAsJsonObject("width"), "value", 0),
                        "item_length", attrs == null ? null : number(attrs.getAsJsonObject("length"), "value", 0),
                        "item_height", attrs == null ? null : number(attrs.getAsJsonObject("height"), "value", 0)));
                models.add(obj("brand", str(p, "brand_name"), "model_number", str(p, "product_num"), "series", str(s, "series_name"),
                        "unit_type", str(p.getAsJsonObject("category"), "name"), "fuel_type", str(s, "fuel_type")));
            }
            row.add(kind[1], pim);
            row.add(kind[2], models);
        }
        row.add("entries", entries);
        row.addProperty("total_price", String.format(Locale.US, "%.2f", total));
        return row;
    }

    private Object entitlement(StubServer.Request r) {
        String serial = r.query.get("serial_num");
        JsonObject e = find(data.array("entitlements"), "serial_num", serial);
        JsonObject meta = obj("version", "2.1", "copyright", "", "authors", new JsonArray(), "now", DataStore.format(new java.util.Date(), DataStore.ISO), "env", "stand-in");
        if (e == null) {
            return StubServer.Reply.status(404, obj("data", null, "meta", meta, "links", obj("self", "api/warranty", "docs", ""),
                    "included", obj("entitlementErrorMessage", "No warranty record found for serial number " + serial)));
        }
        JsonObject unit = e.deepCopy();
        String model = r.query.get("model_num");
        if (model != null && !model.isBlank() && !model.equalsIgnoreCase(str(unit, "model"))) {
            return StubServer.Reply.status(404, obj("data", null, "meta", meta, "links", obj("self", "api/warranty", "docs", ""),
                    "included", obj("entitlementErrorMessage", "Serial number " + serial + " does not match model " + model)));
        }
        // The owner's name is shown only to a caller who knows it or holds ServiceBench credentials.
        JsonObject owner = unit.getAsJsonObject("owner");
        String lastName = r.query.get("last_name");
        boolean known = (lastName != null && lastName.equalsIgnoreCase(str(owner, "last_name")))
                || ClaimEndpoints.isBenchToken(data, r.headers.get("x-service-bench-credentials"));
        if (!known) {
            owner.addProperty("first_name", str(owner, "first_name").charAt(0) + ".");
            owner.addProperty("last_name", str(owner, "last_name").charAt(0) + ".");
            owner.addProperty("is_name_masked", true);
        }
        if (!"claim_history".equals(r.query.get("include"))) unit.add("claim_history", new JsonArray());
        else unit.add("claim_history", ClaimEndpoints.historyOf(data, serial));
        return obj("data", unit, "meta", meta, "links", obj("self", "api/warranty", "docs", ""), "included", null);
    }

    /**
     * The address is matched only against the postcodes and cities in the geocode data, and no API
     * key is checked, whereas Google's Geocoding API geocodes any address and answers
     * REQUEST_DENIED without a key. An empty or missing address gives ZERO_RESULTS here, where
     * Google answers INVALID_REQUEST. Each result also lacks the place_id and types fields that
     * Google's results carry.
     */
    private Object geocode(StubServer.Request r) {
        String address = r.query.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonObject z : objects(data.array("geocode"))) {
            String zip = str(z, "postcode").toLowerCase(Locale.ROOT);
            String city = str(z, "city").toLowerCase(Locale.ROOT);
            if (address.isEmpty() || !(address.contains(zip) || address.replace(" ", "").contains(zip.replace(" ", "")) || address.contains(city))) continue;
            JsonArray components = new JsonArray();
            components.add(obj("long_name", str(z, "postcode"), "short_name", str(z, "postcode"), "types", List.of("postal_code")));
            components.add(obj("long_name", str(z, "city"), "short_name", str(z, "city"), "types", List.of("locality", "political")));
            components.add(obj("long_name", str(z, "county"), "short_name", str(z, "county"), "types", List.of("administrative_area_level_2", "political")));
            components.add(obj("long_name", str(z, "region_name"), "short_name", str(z, "region"), "types", List.of("administrative_area_level_1", "political")));
            components.add(obj("long_name", str(z, "country").equals("US") ? "United States" : "Canada", "short_name", str(z, "country"), "types", List.of("country", "political")));
            results.add(obj("formatted_address", str(z, "city") + ", " + str(z, "region") + " " + str(z, "postcode") + ", " + (str(z, "country").equals("US") ? "USA" : "Canada"),
                    "address_components", components,
                    "geometry", obj("location", obj("lat", number(z, "lat", 0), "lng", number(z, "lng", 0)))));
        }
        return obj("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
    }
}
