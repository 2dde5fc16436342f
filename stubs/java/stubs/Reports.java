package stubs;

/**
 * Reports area of the stand-in for the app's backend, which can't be had: the recorded transactions listed
 * by date and type.
 */
final class Reports {

    static void register(StubServer server) {
    }
}
