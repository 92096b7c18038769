package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Part of the stand-in server (see StubServer): a standalone check that it starts and answers,
 * run by hand with the gson jar on the class path and the data folder as /stubdata:
 * java -cp gson.jar:classes:data-parent stubs.server.StubServerCheck. It prints the base URL and
 * exits 1 when an answer is not what the data set gives.
 */
public final class StubServerCheck {

    private StubServerCheck() {
    }

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start();
        HttpClient http = HttpClient.newHttpClient();
        String base = server.baseUrl();
        try {
            JsonObject home = call(http, "GET", base + "apps/contractor_assist/v1/module?view_name=home&region_code=SW", null);
            expect(home.getAsJsonArray("data").size() > 3, "home page has modules");
            JsonObject branches = call(http, "GET", base + "api/v1.1/branch?latitude=32.78&longitude=-96.80&limit=2", null);
            expect(branches.getAsJsonArray("branches").size() == 2, "two nearest branches");
            expect("101".equals(branches.getAsJsonArray("branches").get(0).getAsJsonObject().get("branch_id").getAsString()), "Dallas is nearest");
            JsonObject search = call(http, "GET", base + "api/product/search?q=capacitor&limit=10&branch_id=101", null);
            expect(search.get("numFound").getAsInt() == 2, "two capacitors found");
            JsonObject token = call(http, "POST", base + "guest_token", "");
            expect(token.getAsJsonObject("data").has("token"), "guest token issued");
            System.out.println("stand-in server answers at " + base);
        } finally {
            server.stop();
        }
    }

    private static JsonObject call(HttpClient http, String method, String url, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json");
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        expect(response.statusCode() == 200, method + " " + url + " answered " + response.statusCode() + ": " + response.body());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private static void expect(boolean ok, String what) {
        if (!ok) {
            System.err.println("FAILED: " + what);
            System.exit(1);
        }
    }
}
