package stubs;

/**
 * International and UAE top-up area of the stand-in for the app's backend, which can't be had: provider
 * lookup, products, price estimates and the top-ups. The foreign operators are a plain stand-in.
 */
final class International {

    static void register(StubServer server) {
    }
}
