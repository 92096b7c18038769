package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the stock lists of the app's REST API (StockApi):
 * lists and their items, jobs, replenishment requests (RORs), picking, receiving and the report
 * export, from data/stock.json and products.json, changed in memory. Every call needs a signed-in
 * customer.
 */
final class StockEndpoints {

    private final DataStore data;
    /** The stock data of the call being answered (a test may have reset it since the last one). */
    private JsonObject stock;

    private StockEndpoints(DataStore data) {
        this.data = data;
    }

    static void register(StubServer server) {
        StockEndpoints s = new StockEndpoints(server.data);
        server.on("GET", "/api/v1/ecommerce/customer/inventory-list", s.signedIn(s::lists));
        server.on("GET", "/api/v1/ecommerce/customer/inventory-list/{list_id}/item", s.signedIn(s::listItems));
        server.on("PUT", "/api/v1/ecommerce/customer/inventory-list/{list_id}/item/{list_item_id}", s.signedIn(s::updateItem));
        server.on("POST", "/api/v1/dmi/ror/export", s.signedIn(s::export));
        server.on("POST", "/api/v1/dmi/ror", s.signedIn(s::createRor));
        server.on("GET", "/api/v1/ecom/customer/inventory-list/{list_id}/outstanding_jobs", s.signedIn(s::outstandingJobs));
        server.on("POST", "/api/v1/ecom/customer/inventory-job/{job_id}/items", s.signedIn(s::addJobItems));
        server.on("POST", "/api/v1/ecom/customer/inventory-job", s.signedIn(r -> s.saveJob(r, null)));
        server.on("PUT", "/api/v1/ecom/customer/inventory-job/{job_id}", s.signedIn(r -> s.saveJob(r, r.param("job_id"))));
        server.on("GET", "/api/v1/ecom/customer/inventory-job/{job_id}/list-items", s.signedIn(s::jobItems));
        server.on("GET", "/api/v1/ecommerce/customer/inventory-request", s.signedIn(s::requests));
        server.on("PUT", "/api/v1/ecom/customer/inventory-list/manual-pick", s.signedIn(s::manualPick));
        server.on("POST", "/api/v1/ecom/customer/inventory-list/{list_id}/combine-jobs", s.signedIn(s::combineJobs));
        server.on("GET", "/api/v1/dmi/ror/{ror_id}/{list_id}/details/{supplier_id}", s.signedIn(s::rorDetails));
        server.on("PUT", "/api/v1/dmi/ror/request/{request_id}/items", s.signedIn(s::pick));
        server.on("PUT", "/api/v1/dmi/ror/request/{request_id}/request-status", s.signedIn(s::requestStatus));
        server.on("GET", "/api/v1/dmi/ror/{supplier_ror_id}", s.signedIn(s::completedRor));
    }

    private StubServer.Handler signedIn(StubServer.Handler handler) {
        return r -> {
            if (UserEndpoints.customerOf(data, r) == null) return error(401, "session is not valid");
            synchronized (data) {
                stock = data.object("stock");
                return handler.handle(r);
            }
        };
    }

    private JsonObject list(String id) {
        return find(stock.getAsJsonArray("lists"), "list_id", id);
    }

    private List<JsonObject> itemsOf(String listId) {
        return objects(filter(stock.getAsJsonArray("items"), i -> listId.equals(str(i, "list_id"))));
    }

    private JsonObject item(String listItemId) {
        return find(stock.getAsJsonArray("items"), "list_item_id", listItemId);
    }

    private JsonObject job(String id) {
        return find(stock.getAsJsonArray("jobs"), "job_id", id);
    }

    private JsonObject request(String id) {
        JsonObject r = find(stock.getAsJsonArray("requests"), "id", id);
        return r != null ? r : find(stock.getAsJsonArray("requests"), "supplier_ror_id", id);
    }

    private JsonObject product(String itemId) {
        return find(data.array("products"), "item_id", itemId);
    }

    /** A list item as the app reads it: the stored counts plus the product's names and codes. */
    private JsonObject row(JsonObject item) {
        JsonObject row = item.deepCopy();
        JsonObject p = product(str(item, "item_id"));
        if (p != null) {
            row.addProperty("product_id", str(p, "product_id"));
            row.addProperty("product_num", str(p, "product_num"));
            row.addProperty("product_name", str(p, "product_name"));
            row.addProperty("mpn", str(p, "mpn"));
            row.addProperty("upc_code", str(p, "upc"));
            row.addProperty("image_url", str(p, "image_url"));
            row.addProperty("price", (int) Math.round(number(p, "price", 0)));
            row.addProperty("category_id", str(p.getAsJsonObject("category"), "id"));
            row.addProperty("customer_product_num", str(p, "product_num"));
            row.addProperty("customer_product_name", str(p, "product_name"));
            row.addProperty("inventory_product_id", str(p, "product_id"));
        }
        defaults(row, "supplier", "CE", "bu_code", "CE", "purchase_unit_qty", "1", "disabled", false, "is_sourced_by_business_unit", true,
                "manual_pick_qty", 0, "qty", integer(item, "qty_in_stock", 0));
        return row;
    }

    private Object lists(StubServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject l : objects(stock.getAsJsonArray("lists"))) {
            JsonObject copy = l.deepCopy();
            int waiting = 0;
            int picked = 0;
            for (JsonObject q : objects(stock.getAsJsonArray("requests"))) {
                if (!str(l, "list_id").equals(str(q, "list_id"))) continue;
                if ("w".equals(str(q, "status"))) waiting++;
                if ("p".equals(str(q, "status"))) picked++;
            }
            copy.addProperty("warehouse_requests", waiting);
            copy.addProperty("warehouse_picked", picked);
            out.add(copy);
        }
        return data(obj("lists", out));
    }

    private Object listItems(StubServer.Request r) {
        String listId = r.param("list_id");
        if (list(listId) == null) return error(404, "no list " + listId);
        boolean manual = bool(obj("v", r.query.get("include_manual_pick")), "v");
        JsonArray out = new JsonArray();
        for (JsonObject i : itemsOf(listId)) {
            JsonObject row = row(i);
            if (!manual) row.addProperty("manual_pick_qty", 0);
            // a list's own item is its own pick source unless the data names another
            defaults(row, "source_list_id", integer(i, "list_id", 0), "source_list_item_id", integer(i, "list_item_id", 0));
            out.add(row);
        }
        return data(obj("items", out));
    }

    private Object updateItem(StubServer.Request r) {
        JsonObject item = item(r.param("list_item_id"));
        if (item == null || !r.param("list_id").equals(str(item, "list_id"))) return error(404, "no item " + r.param("list_item_id"));
        JsonObject body = body(r);
        int inStock = integer(body, "qty_in_stock", integer(item, "qty_in_stock", 0));
        if (inStock < -1) return error(400, "qty_in_stock must be a count, or -1 for not counted");
        item.addProperty("last_qty_in_stock", integer(item, "qty_in_stock", 0));
        item.addProperty("qty_in_stock", inStock);
        if (body.has("qty_ordered") && !body.get("qty_ordered").isJsonNull()) item.addProperty("qty_ordered", integer(body, "qty_ordered", 0));
        item.addProperty("last_activity_date", DataStore.format(new Date(), DataStore.ISO));
        return data(obj("list_id", integer(item, "list_id", 0), "list_item_id", integer(item, "list_item_id", 0),
                "qty_in_stock", inStock, "qty_ordered", integer(item, "qty_ordered", 0), "branch_inventory_level", body.get("branch_inventory_level"),
                "branch_id", str(body, "branch_id"), "original_qty", integer(item, "last_qty_in_stock", 0)));
    }

    /** Both ROR bodies: the order names its items; the request orders what is below minimum. */
    private Object createRor(StubServer.Request r) {
        JsonObject body = body(r);
        JsonObject l = list(str(body, "list_id"));
        if (l == null) return error(404, "no list " + str(body, "list_id"));
        JsonArray suppliers = array(body, "suppliers");
        String po = suppliers.size() > 0 ? str(suppliers.get(0).getAsJsonObject(), "po_number") : null;
        if ("true".equals(str(l, "po_required")) && (po == null || po.isBlank())) return error(400, "a PO number is required for this list");
        JsonArray lines = new JsonArray();
        int line = 1;
        if (body.has("order_items")) {
            for (JsonObject o : objects(array(body, "order_items"))) {
                int qty = integer(o, "qty_ordered", integer(o, "qty", 0));
                if (qty > 0) lines.add(obj("item_line_number", line++, "list_item_id", integer(o, "list_item_id", 0), "qty_ordered", qty, "pick_qty", 0));
            }
        } else {
            for (JsonObject i : itemsOf(str(l, "list_id"))) {
                int qty = integer(i, "max_qty", 0) - integer(i, "qty_in_stock", 0) - integer(i, "qty_ordered", 0);
                if (integer(i, "qty_in_stock", 0) < integer(i, "min_qty", 0) && qty > 0) {
                    lines.add(obj("item_line_number", line++, "list_item_id", integer(i, "list_item_id", 0), "qty_ordered", qty, "pick_qty", 0));
                }
            }
        }
        if (lines.size() == 0) return error(400, "nothing to order");
        for (JsonObject o : objects(lines)) {
            JsonObject i = item(str(o, "list_item_id"));
            if (i != null) i.addProperty("qty_ordered", integer(i, "qty_ordered", 0) + integer(o, "qty_ordered", 0));
        }
        String id = data.nextId();
        String company = str(stock, "customer_company_id");
        JsonObject request = obj("id", id, "list_id", integer(l, "list_id", 0), "request_date", DataStore.format(new Date(), DataStore.ISO),
                "status", "w", "supplier", suppliers.size() > 0 ? str(suppliers.get(0).getAsJsonObject(), "supplier_id") : "CE",
                "po_number", po, "order_status", "open", "customer_company_id", company, "location_id", integer(l, "list_id", 0),
                "supplier_ror_id", "SR-" + id, "special_instructions", suppliers.size() > 0 ? str(suppliers.get(0).getAsJsonObject(), "special_instructions") : "",
                "requestor", str(body, "requestor_user_email"), "note", str(body, "note"), "items", lines);
        stock.getAsJsonArray("requests").add(request);
        return data(obj("id", id, "customer_company_id", company, "location_id", str(l, "list_id")));
    }

    private Object export(StubServer.Request r) {
        JsonObject body = body(r);
        Date start = DataStore.parse(str(body, "start_date"));
        Date end = DataStore.parse(str(body, "end_date"));
        if (start == null || end == null) return error(400, "start_date and end_date are required");
        if (end.before(start)) return error(400, "end_date is before start_date");
        int rows = 0;
        List<String> lists = str(body, "item_ids") == null || str(body, "item_ids").isBlank() ? null : List.of(str(body, "item_ids").split(","));
        for (JsonObject q : objects(stock.getAsJsonArray("requests"))) {
            if (lists != null && !lists.contains(str(q, "list_id"))) continue;
            Date d = DataStore.parse(str(q, "request_date"));
            if (d != null && !d.before(start) && !d.after(new Date(end.getTime() + 86_400_000L))) rows += array(q, "items").size();
        }
        return data(obj("report_id", data.nextId(), "status", "queued", "rows", rows));
    }

    private int jobQty(JsonObject job) {
        return objects(array(job, "items")).stream().mapToInt(i -> integer(i, "job_order_qty", 0)).sum();
    }

    private Object outstandingJobs(StubServer.Request r) {
        if (list(r.param("list_id")) == null) return error(404, "no list " + r.param("list_id"));
        JsonArray out = new JsonArray();
        for (JsonObject j : objects(stock.getAsJsonArray("jobs"))) {
            if (r.param("list_id").equals(str(j, "list_id"))) out.add(obj("job_id", integer(j, "job_id", 0), "job_name", str(j, "job_name"), "qty", jobQty(j)));
        }
        return data(obj("pending_jobs", out));
    }

    /** A job as the app reads it: its fields and its items as list rows with job quantities. */
    private JsonObject jobView(JsonObject job) {
        JsonObject view = job.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonObject ji : objects(array(job, "items"))) {
            JsonObject i = item(str(ji, "list_item_id"));
            if (i == null) continue;
            JsonObject row = row(i);
            row.addProperty("job_id", integer(job, "job_id", 0));
            row.addProperty("job_item_id", integer(ji, "job_item_id", 0));
            row.addProperty("job_list_id", integer(job, "list_id", 0));
            row.addProperty("job_list_item_id", integer(ji, "list_item_id", 0));
            row.addProperty("job_order_qty", integer(ji, "job_order_qty", 0));
            items.add(row);
        }
        view.add("items", items);
        return view;
    }

    private void setJobItem(JsonObject job, int listItemId, int qty) {
        JsonArray items = array(job, "items");
        JsonObject existing = find(items, "list_item_id", String.valueOf(listItemId));
        if (qty <= 0) {
            if (existing != null) remove(items, existing);
        } else if (existing != null) {
            existing.addProperty("job_order_qty", qty);
        } else {
            items.add(obj("list_item_id", listItemId, "job_item_id", Integer.parseInt(data.nextId()), "job_order_qty", qty));
        }
        job.add("items", items);
    }

    /** Job 0 is a new job: the first scan of a list's usage opens one, named by the scan's time. */
    private Object addJobItems(StubServer.Request r) {
        JsonObject job = job(r.param("job_id"));
        JsonObject body = body(r);
        if (job == null && "0".equals(r.param("job_id")) && list(str(body, "list_id")) != null) {
            job = obj("job_id", Integer.parseInt(data.nextId()), "list_id", integer(body, "list_id", 0), "job_name", str(body, "date_time"),
                    "techs", 1, "hours", 1, "job_date", str(body, "date"), "notes", "", "items", new JsonArray());
            stock.getAsJsonArray("jobs").add(job);
        }
        if (job == null) return error(404, "no job " + r.param("job_id"));
        // The answer holds the items sent, as they now are on the job (the app reads the first).
        JsonArray out = new JsonArray();
        for (JsonObject li : objects(array(body, "line_items"))) {
            if (item(str(li, "list_item_id")) == null) return error(400, "no list item " + str(li, "list_item_id"));
            setJobItem(job, integer(li, "list_item_id", 0), integer(li, "order_qty", 0));
            JsonObject row = row(item(str(li, "list_item_id")));
            JsonObject ji = find(array(job, "items"), "list_item_id", str(li, "list_item_id"));
            row.addProperty("job_id", integer(job, "job_id", 0));
            if (ji != null) row.addProperty("job_item_id", integer(ji, "job_item_id", 0));
            row.addProperty("job_list_id", integer(job, "list_id", 0));
            row.addProperty("job_list_item_id", integer(li, "list_item_id", 0));
            row.addProperty("parent_list_item_id", integer(li, "list_item_id", 0));
            row.addProperty("job_order_qty", integer(li, "order_qty", 0));
            out.add(row);
        }
        return data(obj("items", out));
    }

    private Object saveJob(StubServer.Request r, String jobId) {
        JsonObject body = body(r);
        JsonObject job;
        if (jobId == null) {
            if (list(str(body, "list_id")) == null) return error(404, "no list " + str(body, "list_id"));
            if (str(body, "job_name") == null || str(body, "job_name").isBlank()) return error(400, "job_name is required");
            job = obj("job_id", Integer.parseInt(data.nextId()), "list_id", integer(body, "list_id", 0), "items", new JsonArray());
            stock.getAsJsonArray("jobs").add(job);
        } else {
            job = job(jobId);
            if (job == null) return error(404, "no job " + jobId);
        }
        for (String key : new String[]{"job_name", "techs", "hours", "job_date", "job_latitude", "job_longitude", "job_address", "notes"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) job.add(key, body.get(key));
        }
        for (JsonObject i : objects(array(body, "items"))) {
            int qty = integer(i, "job_order_qty", integer(i, "qty", 0));
            if (item(str(i, "list_item_id")) != null) setJobItem(job, integer(i, "list_item_id", 0), qty);
        }
        return data(jobView(job));
    }

    private Object jobItems(StubServer.Request r) {
        JsonObject job = job(r.param("job_id"));
        if (job == null) return error(404, "no job " + r.param("job_id"));
        // The job's list items: each item of its list, with the job's quantity (0 when not on it).
        JsonObject view = jobView(job);
        for (JsonObject i : itemsOf(str(job, "list_id"))) {
            if (find(array(job, "items"), "list_item_id", str(i, "list_item_id")) != null) continue;
            JsonObject row = row(i);
            row.addProperty("job_id", integer(job, "job_id", 0));
            row.addProperty("job_list_id", integer(job, "list_id", 0));
            row.addProperty("job_list_item_id", integer(i, "list_item_id", 0));
            row.addProperty("job_order_qty", 0);
            view.getAsJsonArray("items").add(row);
        }
        return data(view);
    }

    /** The jobs of a list go into the list's order quantities; the combined jobs are closed. */
    private Object combineJobs(StubServer.Request r) {
        String listId = r.param("list_id");
        if (list(listId) == null) return error(404, "no list " + listId);
        JsonArray jobs = stock.getAsJsonArray("jobs");
        for (JsonObject j : objects(filter(jobs, j -> listId.equals(str(j, "list_id"))))) {
            for (JsonObject ji : objects(array(j, "items"))) {
                JsonObject i = item(str(ji, "list_item_id"));
                if (i != null) i.addProperty("qty_ordered", integer(i, "qty_ordered", 0) + integer(ji, "job_order_qty", 0));
            }
            remove(jobs, j);
        }
        JsonArray out = new JsonArray();
        for (JsonObject i : itemsOf(listId)) out.add(row(i));
        return data(obj("items", out));
    }

    private Object requests(StubServer.Request r) {
        String listId = r.query.get("list_id");
        JsonArray out = new JsonArray();
        for (JsonObject q : objects(stock.getAsJsonArray("requests"))) {
            if (listId != null && list(listId) != null && !listId.equals(str(q, "list_id"))) continue;
            out.add(obj("id", str(q, "id"), "request_date", str(q, "request_date"), "item_count", array(q, "items").size(),
                    "status", str(q, "status"), "supplier", str(q, "supplier"), "po_number", str(q, "po_number"),
                    "order_status", str(q, "order_status"), "customer_company_id", str(q, "customer_company_id")));
        }
        return data(out);
    }

    private Object manualPick(StubServer.Request r) {
        JsonObject body = body(r);
        JsonObject target = item(str(body, "list_item_id"));
        int qty = integer(body, "manual_pick_qty", 0);
        if (target == null) return error(404, "no list item " + str(body, "list_item_id"));
        if (qty < 0) return error(400, "manual_pick_qty must not be negative");
        JsonObject source = item(str(body, "item_source_id"));
        if (source != null) {
            int change = qty - integer(target, "manual_pick_qty", 0);
            if (integer(source, "qty_in_stock", 0) < change) return error(409, "only " + integer(source, "qty_in_stock", 0) + " left to pick");
            source.addProperty("qty_in_stock", integer(source, "qty_in_stock", 0) - change);
        }
        target.addProperty("manual_pick_qty", qty);
        JsonObject open = null;
        for (JsonObject q : objects(stock.getAsJsonArray("requests"))) {
            if ("m".equals(str(q, "status")) && str(target, "list_id").equals(str(q, "list_id"))) open = q;
        }
        if (open == null) {
            String id = data.nextId();
            open = obj("id", id, "list_id", integer(target, "list_id", 0), "request_date", DataStore.format(new Date(), DataStore.ISO), "status", "m",
                    "supplier", "CE", "po_number", null, "order_status", "open", "customer_company_id", str(stock, "customer_company_id"),
                    "location_id", integer(target, "list_id", 0), "supplier_ror_id", "SR-" + id, "items", new JsonArray());
            stock.getAsJsonArray("requests").add(open);
        }
        JsonArray lines = array(open, "items");
        JsonObject line = find(lines, "list_item_id", str(target, "list_item_id"));
        if (line == null) lines.add(obj("item_line_number", lines.size() + 1, "list_item_id", integer(target, "list_item_id", 0), "qty_ordered", qty, "pick_qty", qty));
        else {
            line.addProperty("qty_ordered", qty);
            line.addProperty("pick_qty", qty);
        }
        open.add("items", lines);
        return obj("quantity", obj("value", integer(target, "list_item_id", 0)), "response", obj("order_id", integer(open, "id", 0)));
    }

    private JsonObject rorLine(JsonObject request, JsonObject line) {
        JsonObject i = item(str(line, "list_item_id"));
        JsonObject row = i == null ? new JsonObject() : row(i);
        return obj("supplier", str(request, "supplier"), "item_line_number", integer(line, "item_line_number", 0),
                "product_num", str(row, "product_num"), "product_name", str(row, "product_name"),
                "customer_product_num", str(row, "customer_product_num"), "customer_product_name", str(row, "customer_product_name"),
                "qty_in_stock", integer(row, "qty_in_stock", 0), "qty_ordered", integer(line, "qty_ordered", 0),
                "min_qty", integer(row, "min_qty", 0), "max_qty", integer(row, "max_qty", 0), "price", integer(row, "price", 0),
                "purchase_unit_qty", str(row, "purchase_unit_qty"), "bin_location", str(row, "bin_location"), "pick_qty", integer(line, "pick_qty", 0),
                "source_list_id", integer(request, "list_id", 0), "sequence", integer(row, "sequence", 0), "source_list_item_id", integer(line, "list_item_id", 0));
    }

    private Object rorDetails(StubServer.Request r) {
        JsonObject q = request(r.param("ror_id"));
        if (q == null) return error(404, "no request " + r.param("ror_id"));
        JsonArray items = new JsonArray();
        for (JsonObject line : objects(array(q, "items"))) items.add(rorLine(q, line));
        JsonArray suppliers = new JsonArray();
        suppliers.add(obj("supplier_code", str(q, "supplier"), "special_instructions", str(q, "special_instructions"), "items", items));
        return data(obj("ror", obj("suppliers_ror", suppliers)));
    }

    private Object pick(StubServer.Request r) {
        JsonObject q = request(r.param("request_id"));
        if (q == null) return error(404, "no request " + r.param("request_id"));
        JsonObject body = body(r);
        JsonArray lines = array(q, "items");
        for (JsonObject p : objects(array(body, "items"))) {
            JsonObject line = find(lines, "item_line_number", str(p, "item_line_number"));
            if (line == null) return error(400, "no line " + str(p, "item_line_number"));
            int qty = integer(p, "pick_qty", 0);
            if (qty < 0 || qty > integer(line, "qty_ordered", 0)) return error(400, "pick_qty must be 0 to " + integer(line, "qty_ordered", 0));
            line.addProperty("pick_qty", qty);
        }
        if (bool(body, "completed")) q.addProperty("status", "p");
        JsonArray picked = new JsonArray();
        for (JsonObject line : objects(lines)) picked.add(obj("item_line_number", integer(line, "item_line_number", 0), "pick_qty", integer(line, "pick_qty", 0)));
        return data(obj("status", str(q, "status"), "request_id", str(q, "id"), "supplier_id", str(q, "supplier"),
                "completed", "p".equals(str(q, "status")), "items", picked));
    }

    /** Receiving a request ("r") puts its picked quantities into the list's stock. */
    private Object requestStatus(StubServer.Request r) {
        JsonObject q = request(r.param("request_id"));
        if (q == null) return error(404, "no request " + r.param("request_id"));
        String status = String.valueOf(str(body(r), "status")).toLowerCase();
        // The receive button names the supplier whose shipment arrived: that part is received.
        if (status.equalsIgnoreCase(str(q, "supplier"))) status = "r";
        if (!List.of("w", "p", "r", "c").contains(status)) return error(400, "unknown status " + status);
        if (status.equals("r") && !"r".equals(str(q, "status"))) {
            for (JsonObject line : objects(array(q, "items"))) {
                JsonObject i = item(str(line, "list_item_id"));
                if (i == null) continue;
                int qty = integer(line, "pick_qty", 0);
                i.addProperty("qty_in_stock", integer(i, "qty_in_stock", 0) + qty);
                i.addProperty("qty_ordered", Math.max(0, integer(i, "qty_ordered", 0) - integer(line, "qty_ordered", 0)));
            }
            q.addProperty("order_status", "closed");
            q.addProperty("received_date", DataStore.format(new Date(), DataStore.ISO));
        }
        q.addProperty("status", status);
        return data(obj("id", str(q, "id"), "status", status));
    }

    private Object completedRor(StubServer.Request r) {
        JsonObject q = request(r.param("supplier_ror_id"));
        if (q == null) return error(404, "no ROR " + r.param("supplier_ror_id"));
        JsonArray items = new JsonArray();
        for (JsonObject line : objects(array(q, "items"))) {
            JsonObject i = item(str(line, "list_item_id"));
            JsonObject p = i == null ? null : product(str(i, "item_id"));
            items.add(obj("supplier_item_number", p == null ? null : str(p, "item_id"), "bin_location", i == null ? null : str(i, "bin_location"),
                    "source_list_item_id", integer(line, "list_item_id", 0), "product_no", p == null ? null : str(p, "product_num"),
                    "product_name", p == null ? null : str(p, "product_name"), "purchasing_unit_qty", 1,
                    "customer_item_code", p == null ? null : str(p, "product_num"), "customer_item_description", p == null ? null : str(p, "product_name"),
                    "item_order_quantity", integer(line, "qty_ordered", 0), "item_line_number", integer(line, "item_line_number", 0), "unit_of_measure", "EA"));
        }
        JsonElement changed = q.has("received_date") ? q.get("received_date") : q.get("request_date");
        String requestor = str(q, "requestor") != null ? str(q, "requestor") : str(data.object("account").getAsJsonObject("customer"), "email");
        return data(obj("supplier_ror_id", str(q, "supplier_ror_id"), "supplier", str(q, "supplier"), "supplier_type", "branch", "create_date", str(q, "request_date"),
                "special_instructions", str(q, "special_instructions"), "shipment_method", "delivery",
                "create_by_user_username", requestor, "create_by_user_email", requestor,
                "ror_status_change_on", changed, "location_id", str(q, "location_id"),
                "statuses", obj("status", str(q, "status"), "create_date", changed), "items", items));
    }
}
