/*
 * Server stand-in: the log host that MainActivity.requestHttp posts lifecycle lines to.
 */
package stubserver;

final class LogRoutes {

    private LogRoutes() {
    }

    static void install(StubServer server) {
        server.route("log-capture.example/pal-client", "", r -> "ok");
    }
}
