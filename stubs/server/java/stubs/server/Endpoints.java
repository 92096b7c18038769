package stubs.server;

/**
 * Part of the stand-in server (see StubServer): registers the endpoints of every API the app
 * calls, one class per API.
 */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StubServer server) {
        UserEndpoints.register(server);
        BranchEndpoints.register(server);
        CatalogEndpoints.register(server);
        StockEndpoints.register(server);
        OrderEndpoints.register(server);
        ClaimEndpoints.register(server);
        CaseEndpoints.register(server);
        InboxEndpoints.register(server);
    }
}
