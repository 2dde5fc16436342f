package stubs;

/**
 * Wallet area of the stand-in for the app's backend, which can't be had: wallet requests and their
 * answers, wallet history, pin-to-pin transfers and credit given to users. The payment side is a plain
 * stand-in.
 */
final class Wallet {

    static void register(StubServer server) {
    }
}
