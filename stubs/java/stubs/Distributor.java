package stubs;

/**
 * Distributor and support area of the stand-in for the app's backend, which can't be had: user
 * registration, commission mapping and slabs, complaints and the call history.
 */
final class Distributor {

    static void register(StubServer server) {
    }
}
