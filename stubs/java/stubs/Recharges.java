package stubs;

/**
 * Indian recharges and bills area of the stand-in for the app's backend, which can't be had: number
 * lookup, commission value, browse plans, mobile/DTH/landline recharges and electricity bills. The telecom
 * operators are a plain stand-in: a recharge succeeds when the balance covers it.
 */
final class Recharges {

    static void register(StubServer server) {
    }
}
