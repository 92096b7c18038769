package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Json.*;

/**
 * Part of the stand-in server (see StubServer): the customer's express orders (OrdersApi), their
 * curbside pickup (DalratroApi), QR payments (PaymentsApiInterface) and a plain stand-in for the
 * Authorize.Net customer-profile XML calls (CustomerProfileApi; it declines payments unless a
 * test sets data account.merchant.approves_payments), from data/orders.json,
 * branches.json and account.json. Check-ins, reviews, subscriptions and QR payments are kept in
 * memory.
 */
final class OrderEndpoints {

    private final StubServer server;
    private final DataStore data;
    // Check-ins, QR payments and payment profiles live in the data set's memory lists, so a test
    // can reset them (DataStore.reset) like the orders themselves.
    private JsonObject orders;
    private JsonArray checkins;
    private JsonArray qrPayments;
    private JsonArray profiles;

    private OrderEndpoints(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer server) {
        OrderEndpoints o = new OrderEndpoints(server);
        // OrdersApi
        server.on("GET", "/api/v1/ecommerce/orders", o.locked(o::list));
        server.on("POST", "/api/v1/ecommerce/orders/review", o.locked(o::review));
        server.on("GET", "/api/v1/ecommerce/orders/{order_id}", o.locked(o::order));
        server.on("POST", "/api/v1/notification/orders/statuses", o.locked(r -> o.subscriptions(r, true)));
        server.on("PUT", "/api/v1/notification/orders/statuses", o.locked(r -> o.subscribe(r, true)));
        server.on("POST", "/api/v1/notification/user/statuses", o.locked(r -> o.subscriptions(r, false)));
        server.on("PUT", "/api/v1/notification/user/statuses", o.locked(r -> o.subscribe(r, false)));
        // DalratroApi
        server.on("POST", "apps/contractor_assist/v1/order/getdocksideorders", o.locked(o::pickupOrders));
        server.on("POST", "apps/contractor_assist/v1/order/docksidecheckin", o.locked(o::checkIn));
        server.on("POST", "apps/contractor_assist/v1/order/docksideproximity", o.locked(o::proximity));
        server.on("POST", "apps/contractor_assist/v1/order/docksidevehiclelocation", o.locked(o::vehicle));
        server.on("POST", "apps/contractor_assist/v1/order/docksidecheckinstatus", o.locked(o::status));
        server.on("POST", "apps/contractor_assist/v1/order/docksideordercancel", o.locked(o::cancelPickup));
        // PaymentsApiInterface
        server.on("POST", "/api/v1/qr/create", o.locked(o::createQr));
        server.on("POST", "apps/contractor_assist/v1/order/getpaymentqr", o.locked(o::paymentSummary));
        server.on("POST", "/api/v1/qr/delete", o.locked(o::deleteQr));
        // CustomerProfileApi (Authorize.Net XML)
        server.on("POST", "/xml/v1/request.api", o.locked(o::authorizeNet));
    }

    private StubServer.Handler locked(StubServer.Handler handler) {
        return r -> {
            synchronized (data) {
                orders = data.object("orders");
                checkins = data.memory("checkins");
                qrPayments = data.memory("qr_payments");
                profiles = data.memory("payment_profiles");
                return handler.handle(r);
            }
        };
    }

    private JsonArray all() {
        return orders.getAsJsonArray("orders");
    }

    private JsonObject find(String orderId) {
        return Json.find(all(), "order_id", orderId);
    }

    /** An order as the API gives it: with its branch and branch name filled in. */
    private JsonObject view(JsonObject order) {
        JsonObject o = order.deepCopy();
        JsonObject branch = Json.find(data.array("branches"), "branch_id", str(order, "branch_id"));
        if (branch != null) {
            o.add("branch", branch.deepCopy());
            o.addProperty("branch_name", str(branch, "branch_name"));
        }
        JsonObject checkin = checkinOf(str(order, "order_id"));
        o.add("dalratro", obj("name", checkin == null ? null : "checked_in", "requested", checkin != null,
                "requestor", checkin == null ? null : str(checkin, "customer_name"), "error_message", null));
        if (checkin != null) o.addProperty("check_in_action", "checked_in");
        return o;
    }

    private List<String> accountsOf(JsonObject customer) {
        List<String> out = new ArrayList<>();
        for (JsonObject a : objects(array(customer, "accounts"))) out.add(str(a, "account_num"));
        return out;
    }

    private Object list(StubServer.Request r) {
        JsonObject customer = UserEndpoints.customerOf(data, r);
        if (customer == null) return error(401, "sign in to see orders");
        List<String> mine = accountsOf(customer);
        List<String> asked = Json.list(r.params("account_id"));
        Date min = DataStore.parse(r.query.get("create_date_min"));
        String po = r.query.get("po_number");
        List<String> methods = Json.list(r.query.get("ship_method_code"));
        JsonArray out = new JsonArray();
        for (JsonObject order : objects(all())) {
            String account = str(order, "account");
            if (!mine.contains(account) || (!asked.isEmpty() && !asked.contains(account))) continue;
            Date created = DataStore.parse(str(order, "create_date"));
            if (min != null && created != null && created.before(min)) continue;
            if (po != null && !po.isBlank() && !mentions(order, po, "po_number")) continue;
            if (!methods.isEmpty() && !methods.contains(str(order, "ship_method_code"))) continue;
            out.add(view(order));
        }
        out = sorted(out, Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "create_date"))).reversed());
        return obj("orders", limit(out, integer(obj("v", r.query.get("limit")), "v", 0)));
    }

    private Object order(StubServer.Request r) {
        JsonObject customer = UserEndpoints.customerOf(data, r);
        if (customer == null) return error(401, "sign in to see orders");
        JsonObject order = find(r.param("order_id"));
        if (order == null || !accountsOf(customer).contains(str(order, "account"))) return error(404, "no order " + r.param("order_id"));
        return data(view(order));
    }

    private Object review(StubServer.Request r) {
        JsonObject body = body(r);
        JsonObject order = find(str(body, "order_num"));
        if (order == null) return error(404, "no order " + str(body, "order_num"));
        double rating = number(body, "rating", 0);
        if (rating < 1 || rating > 5) return error(400, "rating must be 1 to 5");
        JsonArray reviews = array(order, "reviews");
        reviews.add(body);
        order.add("reviews", reviews);
        return obj("message", "Thank you for reviewing order " + str(order, "order_id"));
    }

    // ---- notification subscriptions

    private JsonObject subscriptionFor(String subscriber, String entity) {
        JsonArray stored = data.memory("subscriptions");
        for (JsonObject s : objects(stored)) {
            if (subscriber.equals(str(s, "subscriber_id")) && entity.equals(str(s, "entity"))) return s;
        }
        JsonObject s = obj("subscriber_id", subscriber, "entity", entity,
                "notification_options", orders.get("notification_options").deepCopy(), "notification_types", orders.get("notification_types").deepCopy());
        stored.add(s);
        return s;
    }

    private List<String> entities(JsonObject body, boolean perOrder) {
        List<String> out = new ArrayList<>();
        if (perOrder) for (JsonElement e : array(body, "orderIds")) out.add(e.getAsString());
        else out.add("user");
        return out;
    }

    private Object subscriptions(StubServer.Request r, boolean perOrder) {
        JsonObject body = body(r);
        String subscriber = str(body, "customerId");
        if (subscriber == null) return error(400, "customerId is required");
        JsonArray out = new JsonArray();
        for (String entity : entities(body, perOrder)) {
            JsonObject s = subscriptionFor(subscriber, entity);
            out.add(obj("subscriber_id", subscriber, "stream_source", str(body, "source") != null ? str(body, "source") : "Orders",
                    "subscribe_to_entities", perOrder ? List.of(entity) : List.of(), "notification_options", s.get("notification_options"),
                    "notification_types", s.get("notification_types")));
        }
        return data(obj("subscriptions", out));
    }

    private Object subscribe(StubServer.Request r, boolean perOrder) {
        JsonObject body = body(r);
        String subscriber = str(body, "customerId");
        if (subscriber == null) return error(400, "customerId is required");
        List<String> entities = entities(body, perOrder);
        for (String entity : entities) {
            JsonObject s = subscriptionFor(subscriber, entity);
            if (body.has("notificationOptions") && body.get("notificationOptions").isJsonArray()) s.add("notification_options", body.get("notificationOptions").deepCopy());
            if (body.has("notificationTypes") && body.get("notificationTypes").isJsonArray()) s.add("notification_types", body.get("notificationTypes").deepCopy());
        }
        return data(obj("saved", entities.size()));
    }

    // ---- curbside pickup

    private JsonObject checkinOf(String orderId) {
        for (JsonObject c : objects(checkins)) {
            for (JsonElement id : array(c, "orders")) if (id.getAsString().equals(orderId)) return c;
        }
        return null;
    }

    private boolean readyForPickup(JsonObject order, String branchId, List<String> customers) {
        return "X".equals(str(order, "ship_method_code")) && "ready".equals(str(order, "customer_order_pickup_status"))
                && (branchId == null || branchId.equals(str(order, "branch_id"))) && customers.contains(str(order, "customer_id"));
    }

    private List<String> customers(JsonObject body) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array(body, "customers")) out.add(e.getAsString());
        return out;
    }

    private Object pickupOrders(StubServer.Request r) {
        JsonObject body = body(r);
        List<String> customers = customers(body);
        Date min = DataStore.parse(str(body, "create_date_min"));
        JsonArray out = new JsonArray();
        for (JsonObject order : objects(all())) {
            if (!readyForPickup(order, str(body, "branch_id"), customers)) continue;
            Date created = DataStore.parse(str(order, "create_date"));
            if (min != null && created != null && created.before(min)) continue;
            out.add(view(order));
        }
        return data(obj("notification_types", orders.get("notification_types"), "orders", out));
    }

    private Object checkIn(StubServer.Request r) {
        JsonObject body = body(r);
        String branchId = str(body, "branch_id");
        JsonArray ids = new JsonArray();
        JsonArray checked = new JsonArray();
        for (JsonObject wanted : objects(array(body, "customer_orders"))) {
            JsonObject order = find(str(wanted, "order_id"));
            if (order == null) return error(404, "no order " + str(wanted, "order_id"));
            if (!"ready".equals(str(order, "customer_order_pickup_status")) || !str(order, "branch_id").equals(branchId)) {
                return error(409, "order " + str(order, "order_id") + " is not ready for pickup at branch " + branchId);
            }
            if (checkinOf(str(order, "order_id")) != null) return error(409, "order " + str(order, "order_id") + " is already checked in");
            ids.add(str(order, "order_id"));
        }
        if (ids.size() == 0) return error(400, "no orders to check in");
        String id = data.nextId();
        int waiting = (int) objects(checkins).stream().filter(c -> branchId.equals(str(c, "branch_id"))).count();
        checkins.add(obj("checkin_id", Integer.parseInt(id), "branch_id", branchId, "customer_unique_id", str(body, "customer_unique_id"),
                "customer_name", str(body, "customer_name"), "ticket_number", "C" + (waiting + 1) + id.substring(id.length() - 2),
                "vehicle_type", str(body, "vehicle_type"), "vehicle_location", str(body, "vehicle_location"), "at_branch", false,
                "checked_in_time", DataStore.format(new Date(), DataStore.ISO), "orders", ids));
        for (JsonElement orderId : ids) checked.add(view(find(orderId.getAsString())));
        return data(obj("notification_types", array(body, "notification_types").size() > 0 ? body.get("notification_types") : orders.get("notification_types"),
                "orders", checked));
    }

    private JsonObject checkin(String id) {
        return Json.find(checkins, "checkin_id", id);
    }

    private Object proximity(StubServer.Request r) {
        JsonObject body = body(r);
        for (JsonObject c : objects(array(body, "checkins"))) {
            JsonObject checkin = checkin(str(c, "checkin_id"));
            if (checkin == null) return error(404, "no check-in " + str(c, "checkin_id"));
            checkin.addProperty("at_branch", bool(body, "at_branch"));
        }
        return new StubServer.Reply(204, "application/json", new byte[0]);
    }

    private Object vehicle(StubServer.Request r) {
        JsonObject body = body(r);
        int updated = 0;
        for (JsonElement id : array(body, "checkin_id")) {
            JsonObject checkin = checkin(id.getAsString());
            if (checkin == null) return error(404, "no check-in " + id.getAsString());
            checkin.addProperty("vehicle_type", str(body, "vehicle_type"));
            checkin.addProperty("vehicle_location", str(body, "vehicle_location"));
            updated++;
        }
        return data(obj("updated", updated));
    }

    private Object status(StubServer.Request r) {
        JsonObject body = body(r);
        String branchId = str(body, "branch_id");
        String who = str(body, "customer_unique_id");
        List<JsonObject> queue = new ArrayList<>();
        for (JsonObject c : objects(checkins)) if (branchId == null || branchId.equals(str(c, "branch_id"))) queue.add(c);
        JsonArray cards = new JsonArray();
        for (int position = 0; position < queue.size(); position++) {
            JsonObject c = queue.get(position);
            if (who != null && !who.equals(str(c, "customer_unique_id"))) continue;
            boolean atBranch = bool(c, "at_branch");
            for (JsonElement orderId : array(c, "orders")) {
                JsonObject order = find(orderId.getAsString());
                cards.add(obj("dalratro", obj("position_in_queue", position + 1, "current_status", atBranch ? "ready_for_loading" : "checked_in",
                                "ticket_number", str(c, "ticket_number"), "checkin_id", integer(c, "checkin_id", 0), "handshake_required", false,
                                "ready_for_loading", atBranch, "vehicle_type", str(c, "vehicle_type"), "vehicle_location", str(c, "vehicle_location")),
                        "is_paid", bool(order, "is_paid"), "is_cash", bool(order, "is_cash"), "total_owed", number(order, "total_owed", 0),
                        "order_id", str(order, "order_id"), "customer_id", str(order, "customer_id"), "po_number", String.valueOf(str(order, "po_number")),
                        "job_number", str(order, "job_number"), "checked_in_time", str(c, "checked_in_time")));
            }
        }
        return data(obj("orders", cards, "queue_status", obj("inactivity_flag", false,
                "position_1", queue.size() > 0 ? str(queue.get(0), "ticket_number") : "",
                "position_2", queue.size() > 1 ? str(queue.get(1), "ticket_number") : "")));
    }

    private Object cancelPickup(StubServer.Request r) {
        JsonObject body = body(r);
        int cancelled = 0;
        for (JsonObject o : objects(array(body, "customer_orders"))) {
            JsonObject c = checkinOf(str(o, "order_id"));
            if (c == null) continue;
            JsonArray ids = array(c, "orders");
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).getAsString().equals(str(o, "order_id"))) {
                    ids.remove(i);
                    cancelled++;
                    break;
                }
            }
            if (ids.size() == 0) Json.remove(checkins, c);
        }
        if (cancelled == 0) return error(404, "none of the orders is checked in");
        return new StubServer.Reply(200, "application/json", new byte[0]);
    }

    // ---- QR payments

    private Object createQr(StubServer.Request r) {
        JsonObject body = body(r);
        String account = str(body, "customer_account");
        JsonArray ids = array(body, "external_order_ids");
        if (ids.size() == 0) return error(400, "external_order_ids is empty");
        double amount = 0;
        for (JsonElement id : ids) {
            JsonObject order = find(id.getAsString());
            if (order == null) return error(404, "no order " + id.getAsString());
            if (account != null && !account.equals(str(order, "account"))) return error(400, "order " + id.getAsString() + " is not on account " + account);
            if (bool(order, "is_paid") || number(order, "total_owed", 0) <= 0) return error(409, "order " + id.getAsString() + " has nothing to pay");
            amount += number(order, "total_owed", 0);
        }
        // The app's QR code text is "QR1,<brand>,<id of up to seven digits>,<sanity code>".
        String id = String.valueOf(1_000_000 + new java.util.Random().nextInt(9_000_000));
        String sanity = String.format(Locale.US, "%06d", Math.abs(UUID.randomUUID().hashCode()) % 1_000_000);
        qrPayments.add(obj("id", id, "sanity_code", sanity, "customer_account", account, "branch_id", str(body, "external_branch_id"),
                "region_code", str(body, "region_code"), "orders", ids, "amount", Math.round(amount * 100) / 100.0, "qr_token", UUID.randomUUID().toString()));
        return data(obj("id", id, "sanity_code", sanity));
    }

    private Object paymentSummary(StubServer.Request r) {
        // The summary is asked for with the scanned QR code text (a region code may follow it).
        String[] code = String.valueOf(str(body(r), "qrPaymentId")).split(",");
        JsonObject qr = code.length < 4 ? null : Json.find(qrPayments, "id", code[2]);
        if (qr == null || !code[3].equals(str(qr, "sanity_code"))) return error(404, "no QR payment " + str(body(r), "qrPaymentId"));
        JsonObject customer = data.object("account").getAsJsonObject("customer");
        JsonObject account = Json.find(array(customer, "accounts"), "account_num", str(qr, "customer_account"));
        JsonObject address = account == null ? new JsonObject() : account.getAsJsonObject("address");
        JsonArray lines = new JsonArray();
        for (JsonElement id : array(qr, "orders")) {
            JsonObject order = find(id.getAsString());
            lines.add(obj("order_id", str(order, "order_id"), "po_number", str(order, "po_number"), "job_number", str(order, "job_number"),
                    "total", number(order, "total_owed", 0), "customer_id", integer(order, "customer_id", 0)));
        }
        JsonObject merchant = data.object("account").getAsJsonObject("merchant").deepCopy();
        merchant.addProperty("host", str(merchant, "host").replace("{base}", server.baseUrl()));
        return data(obj("qr_pay_version", "1", "qr_token", str(qr, "qr_token"),
                "customer", obj("customer_id", number(obj("v", str(qr, "customer_account")), "v", 0),
                        "customer_name", account == null ? null : str(account, "account_company"), "payment_amount", number(qr, "amount", 0)),
                "billto", obj("address_1", str(address, "address_1"), "address_2", str(address, "address_2"), "city", str(address, "city"),
                        "region", str(address, "region"), "postcode", str(address, "postcode")),
                "branch", obj("external_id", str(qr, "branch_id"), "region_code", str(qr, "region_code")),
                "orders", lines, "an", merchant));
    }

    private Object deleteQr(StubServer.Request r) {
        JsonObject qr = Json.find(qrPayments, "id", str(body(r), "qrPaymentId"));
        if (qr == null) return error(404, "no QR payment " + str(body(r), "qrPaymentId"));
        Json.remove(qrPayments, qr);
        return data(obj("deleted", str(qr, "id")));
    }

    // ---- Authorize.Net XML (a plain stand-in for the payment gateway)

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static StubServer.Reply xml(String root, String resultCode, String code, String text, String extra) {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + " xmlns=\"AnetApi/xml/v1/schema/AnetApiSchema.xsd\">"
                + "<messages><resultCode>" + resultCode + "</resultCode><message><code>" + code + "</code><text>" + text + "</text></message></messages>"
                + extra + "</" + root + ">";
        return new StubServer.Reply(200, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private Object authorizeNet(StubServer.Request r) {
        String xml = r.body;
        Matcher rootMatch = Pattern.compile("<(?:\\?xml[^>]*\\?>\\s*<)?(\\w+)").matcher(xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", ""));
        String root = rootMatch.find() ? rootMatch.group(1) : "";
        String answer = root.replace("Request", "Response");
        JsonObject merchant = data.object("account").getAsJsonObject("merchant");
        // The stub compares the first name and transactionKey elements found anywhere in the text
        // with the data set's merchant and checks nothing else in the request, whereas the real
        // Authorize.Net gateway first validates the whole request against its XML schema.
        if (!str(merchant, "username").equals(tag(xml, "name")) || !str(merchant, "transactionKey").equals(tag(xml, "transactionKey"))) {
            return xml(answer, "Error", "E00007", "User authentication failed due to invalid authentication values.", "");
        }
        if (root.startsWith("createCustomerProfile")) {
            String email = tag(xml, "email");
            String customerId = tag(xml, "merchantCustomerId");
            for (JsonObject p : objects(profiles)) {
                if (String.valueOf(customerId).equals(str(p, "merchantCustomerId")) || String.valueOf(email).equalsIgnoreCase(str(p, "email"))) {
                    return xml(answer, "Error", "E00039", "A duplicate record with ID " + str(p, "id") + " already exists.", "");
                }
            }
            String id = String.valueOf(500_000_000L + Long.parseLong(data.nextId()));
            profiles.add(obj("id", id, "email", email, "merchantCustomerId", customerId));
            return xml(answer, "Ok", "I00001", "Successful.", "<customerProfileId>" + id + "</customerProfileId>");
        }
        // Authorize.Net itself answers a valid hosted payment page request with a token, and
        // approves or declines the card only after the customer submits the hosted form. This stub
        // declines at the token request instead, whenever the amount is missing or not above zero,
        // or the merchant's approves_payments flag is unset.
        if (root.startsWith("getHostedPaymentPage")) {
            String amount = tag(xml, "amount");
            if (amount == null || number(obj("v", amount), "v", 0) <= 0) return xml(answer, "Error", "E00027", "The transaction amount is required.", "");
            // Like a billing stand-in, the gateway declines every payment until a test's own call
            // sets the merchant's "approves_payments" flag in the data set.
            if (!bool(merchant, "approves_payments")) return xml(answer, "Error", "E00027", "The transaction has been declined.", "");
            return xml(answer, "Ok", "I00001", "Successful.", "<token>" + UUID.randomUUID().toString().replace("-", "") + "</token>");
        }
        // Every other request gets this fixed E00045 error, including requests the real gateway
        // serves, such as createTransactionRequest or getCustomerProfileRequest. A body with no
        // readable root element is answered under the root name ErrorResponse.
        return xml(answer.isEmpty() ? "ErrorResponse" : answer, "Error", "E00045", "The root node does not reference a valid XML namespace.", "");
    }
}
