package stubs;

/**
 * Voucher area of the stand-in for the app's backend, which can't be had: card lists, offers, and
 * purchases of data, recharge and calling cards and gift codes, which hand out PINs from the seeded stock.
 */
final class Cards {

    static void register(StubServer server) {
    }
}
