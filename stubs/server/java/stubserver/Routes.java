/*
 * Installs every area's endpoints on the server stand-in. Each area keeps its routes and its
 * state in a class of its own beside this one.
 */
package stubserver;

final class Routes {

    private Routes() {
    }

    static void installAll(StubServer server) {
        LogRoutes.install(server);
        H5LoginRoutes.install(server);
        UsdkRoutes.install(server);
        H5PayRoutes.install(server);
    }
}
