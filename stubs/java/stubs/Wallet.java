package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

import java.util.List;
import java.util.Map;

/**
 * Wallet area of the stand-in for the app's backend, which can't be had: wallet requests and their
 * answers, wallet history, pin-to-pin transfers and credit given to users. The payment side is a plain
 * stand-in.
 * A wallet request (seed section "wallet_requests": id, from, to, amount, status pending/approved/
 * rejected, message, requested_date, is_read, is_paid, payment_type, paid_date, approved_date) goes from
 * a user (mobile "from") to the user's distributor ("parent", mobile "to"). Accepting it moves the amount
 * from the distributor's balance to the requester's and adds it to the requester's "due" (the credit);
 * settling the credit marks it paid and takes it off the "due".
 */
final class Wallet {

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> request(store, p), "/Hipay_api/wallet_request");
        server.on(p -> requests(store, p), "/Hipay_api/wallet_requests");
        server.on(p -> answer(store, p), "/api/alter_requests", "/app_api/alter_requests",
                "/Hipay_api/alter_requests", "/mobile_api/alter_requests");
        server.on(p -> unpaid(store, p), "/Hipay_api/unpaid_requests", "/app_api/unpaid_requests");
        server.on(p -> settle(store, p, "employee", true), "/Hipay_api/alter_credit_list");
        server.on(p -> settle(store, p, "user_id", false), "/app_api/alter_unpaid_requests");
        server.on(p -> history(store, p), "/api/wallet_history");
        server.on(p -> transfer(store, p), "/Hipay_api/pin_to_pin_transfer");
        server.on(p -> transfers(store, p), "/Hipay_api/pin_to_pin_transfer_history");
    }

    /** WalletRequestFragment: {user_id, amount, message} → stored for the user's distributor. */
    private static JSONObject request(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return failed("Invalid access token");
        JSONObject parent = store.user(u.optString("parent"));
        if (parent == null) return failed("No distributor to send the request to");
        double amount = amount(p.get("amount"));
        if (amount <= 0) return failed("Enter a valid amount");
        synchronized (store) {
            JSONArray all = store.array("wallet_requests");
            String note = p.get("message") == null || p.get("message").isEmpty() ? "" : " - " + p.get("message");
            all.put(StubServer.json("id", String.valueOf(all.length() + 1), "from", u.optString("mobile"),
                    "to", parent.optString("mobile"), "amount", Accounts.money(amount), "status", "pending",
                    "message", u.optString("name") + " requests " + Accounts.money(amount) + " SAR" + note,
                    "requested_date", Store.now(), "is_read", "0", "is_paid", "0", "payment_type", "credit",
                    "paid_date", "", "approved_date", ""));
        }
        return StubServer.json("status", "success", "message", "Request sent to " + parent.optString("name"));
    }

    /**
     * Both notification tabs: the user's own requests to the distributor (is_add "0", type my_request)
     * and the requests of the user's users (is_add "1", type others_request), each named for the other side.
     */
    private static JSONObject requests(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.error("Invalid access token");
        JSONArray data = new JSONArray();
        synchronized (store) {
            JSONArray all = store.array("wallet_requests");
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                boolean mine = u.optString("mobile").equals(r.optString("from"));
                if (!mine && !u.optString("mobile").equals(r.optString("to"))) continue;
                JSONObject row = new JSONObject(r.toString()).put("is_add", mine ? "0" : "1")
                        .put("type", mine ? "my_request" : "others_request")
                        .put("name", store.user(r.optString(mine ? "to" : "from")).optString("name"));
                data.put(row);
            }
        }
        return StubServer.json("status", "success", "data", data);
    }

    /** Every alter_requests: {status "1" accept / "2" reject, type, user_id, id} from the distributor. */
    private static JSONObject answer(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return failed("Invalid access token");
        synchronized (store) {
            JSONObject r = find(store, p.get("id"));
            if (r == null || !u.optString("mobile").equals(r.optString("to"))) return failed("No such request");
            if (!"pending".equals(r.optString("status"))) return failed("Request already " + r.optString("status"));
            JSONObject from = store.user(r.optString("from"));
            if ("2".equals(p.get("status"))) {
                r.put("status", "rejected").put("is_read", "1");
                return StubServer.json("status", "success", "message", "Request rejected");
            }
            if (!"1".equals(p.get("status"))) return failed("Unknown status " + p.get("status"));
            double amount = amount(r.optString("amount"));
            if (store.balance(u.optString("mobile")) < amount) return failed("Insufficient balance");
            store.addBalance(u.optString("mobile"), -amount, "Wallet request " + r.optString("id") + " of "
                    + from.optString("name"));
            store.addBalance(from.optString("mobile"), amount, "Wallet request " + r.optString("id") + " from "
                    + u.optString("name"));
            from.put("due", Accounts.money(amount(from.optString("due", "0")) + amount));
            r.put("status", "approved").put("approved_date", Store.now()).put("is_read", "1");
            return StubServer.json("status", "success", "message", "Request accepted: " + Accounts.money(amount)
                    + " SAR sent to " + from.optString("name"));
        }
    }

    /** CreditFragment / CreditListFragment: the accepted requests of the user's users not paid yet. */
    private static JSONObject unpaid(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.error("Invalid access token");
        JSONArray data = new JSONArray();
        synchronized (store) {
            JSONArray all = store.array("wallet_requests");
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (u.optString("mobile").equals(r.optString("to")) && "approved".equals(r.optString("status"))
                        && "0".equals(r.optString("is_paid"))) {
                    data.put(StubServer.json("id", r.optString("id"), "name",
                            store.user(r.optString("from")).optString("name"), "amount", r.optString("amount"),
                            "added_date", r.optString("approved_date")));
                }
            }
        }
        return StubServer.json("status", "success", "data", data);
    }

    /** Settles one credit: {employee or user_id (the distributor), id, and where asked the distributor's pin}. */
    private static JSONObject settle(Store store, Map<String, String> p, String userKey, boolean pin) throws Exception {
        JSONObject u = store.auth(p.get(userKey), p.get("access_token"));
        if (u == null) return failed("Invalid access token");
        if (pin && !u.optString("pin").equals(p.get("pin"))) return failed("Wrong PIN");
        synchronized (store) {
            JSONObject r = find(store, p.get("id"));
            if (r == null || !u.optString("mobile").equals(r.optString("to"))
                    || !"approved".equals(r.optString("status")))
                return failed("No such credit");
            if (!"0".equals(r.optString("is_paid"))) return failed("Credit already paid");
            JSONObject from = store.user(r.optString("from"));
            double due = amount(from.optString("due", "0")) - amount(r.optString("amount"));
            from.put("due", Accounts.money(Math.max(0, due)));
            r.put("is_paid", "1").put("paid_date", Store.now());
            return StubServer.json("status", "success", "message", "Credit of " + r.optString("amount") + " SAR from "
                    + from.optString("name") + " marked as paid");
        }
    }

    /** WalletFilterFragment: {from, to} → "records", the user's balance movements between the dates. */
    private static JSONObject history(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return failed("Invalid access token");
        JSONArray records = new JSONArray();
        LocalDate from = Store.day(p.get("from")), to = Store.day(p.get("to"));
        for (JSONObject m : store.movements(u.optString("mobile"))) {
            if (!Store.within(m.optString("date"), from, to)) continue;
            records.put(new JSONObject(m.toString()).put("amount", Accounts.money(m.optDouble("amount")))
                    .put("old_balance", Accounts.money(m.optDouble("old_balance")))
                    .put("new_balance", Accounts.money(m.optDouble("new_balance"))));
        }
        return StubServer.json("status", "success", "records", records);
    }

    /** pin_to_pin_Fragment: {user_id, amount, receiver_mobile} → balance moved to the other user. */
    private static JSONObject transfer(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return failed("Invalid access token");
        JSONObject to = store.user(p.get("receiver_mobile"));
        if (to == null || to == u) return failed("No other user with mobile " + p.get("receiver_mobile"));
        double amount = amount(p.get("amount"));
        if (amount <= 0) return failed("Enter a valid amount");
        synchronized (store) {
            if (store.balance(u.optString("mobile")) < amount) return failed("Insufficient balance");
            store.addBalance(u.optString("mobile"), -amount, "Pin to pin transfer to " + to.optString("name"));
            store.addBalance(to.optString("mobile"), amount, "Pin to pin transfer from " + u.optString("name"));
            JSONObject params = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet())
                if (!e.getKey().equals("access_token")) params.put(e.getKey(), e.getValue());
            store.record(u.optString("mobile"), "pin_to_pin", to.optString("mobile"), amount, "success")
                    .put("params", params).put("sender_name", u.optString("name"))
                    .put("receiver_name", to.optString("name")).put("from_id", u.optString("user_id"))
                    .put("to_id", to.optString("user_id")).put("receiver_mobile", to.optString("mobile"))
                    .put("commission", "0");
        }
        return StubServer.json("status", "success", "message", "Transferred " + Accounts.money(amount) + " SAR to "
                + to.optString("name"));
    }

    /** HistoryFilterFragment: {from, to} → "details", the transfers sent or received between the dates. */
    private static JSONObject transfers(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return failed("Invalid access token");
        JSONArray details = new JSONArray();
        LocalDate from = Store.day(p.get("from")), to = Store.day(p.get("to"));
        for (JSONObject t : store.transactions(null)) {
            boolean sent = u.optString("user_id").equals(t.optString("from_id"));
            if (!"pin_to_pin".equals(t.optString("type")) || !Store.within(t.optString("date"), from, to)
                    || !sent && !u.optString("user_id").equals(t.optString("to_id"))) continue;
            details.put(StubServer.json("id", t.optString("txn_id"), "date", t.optString("date"),
                    "amount", Accounts.money(t.optDouble("amount")), "status", t.optString("status"),
                    "sender_name", t.optString("sender_name"), "receiver_name", t.optString("receiver_name"),
                    "from_id", t.optString("from_id"), "to_id", t.optString("to_id"),
                    "receiver_mobile", t.optString("receiver_mobile"), "commission", t.optString("commission")));
        }
        return StubServer.json("status", "success", "details", details);
    }

    private static JSONObject failed(String message) {
        return StubServer.json("status", "failed", "message", message);
    }

    private static JSONObject find(Store store, String id) throws Exception {
        JSONArray all = store.array("wallet_requests");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
