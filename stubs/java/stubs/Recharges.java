package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Indian recharges and bills area of the stand-in for the app's backend, which can't be had: number
 * lookup, commission value, browse plans, mobile/DTH/landline recharges and electricity bills. The telecom
 * operators are a plain stand-in: a recharge succeeds when the balance covers it.
 * Prices are in SAR as the app shows them: INR amount x sell price, plus the user's surcharge (5 more
 * above 1000 INR) for postpaid, landline and electricity.
 */
final class Recharges {

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> verify(store, p), "/api/verifyMobileNumber");
        server.on(p -> sellPrice(store, p), "/api/getCommissionValue", "/Hipay_api/getCommissionValue");
        server.on(p -> planTabs(store, p, "mobile"), "/api/newMobileBrowsePlans");
        server.on(p -> planTabs(store, p, "dth"), "/api/dthBrowsePlansNew");
        server.on(p -> planList(store, p, "mobile"), "/api/mobileBrowsePlans");
        server.on(p -> planList(store, p, "dth"), "/api/getDTHBrowsePlans");
        server.on(p -> recharge(store, p, "mobile"), "/api/indianRecharge");
        server.on(p -> recharge(store, p, "dth"), "/api/dthRecharge");
        server.on(p -> recharge(store, p, "landline"), "/api/landlineRecharge");
        server.on(p -> recharge(store, p, "electricity"), "/api/electricityBillPayment");
    }

    /** Operator and circle of a number from its first four digits and the type prepaid/postpaid. */
    private static JSONObject verify(Store store, Map<String, String> p) {
        String mobile = p.get("mobile") == null ? "" : p.get("mobile").trim();
        JSONArray series = store.array("number_series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.optJSONObject(i);
            if (mobile.startsWith(s.optString("prefix")) && s.has(p.get("type")))
                return StubServer.json("status", "success", "operator", s.optString(p.get("type")),
                        "circle", s.optString("circle"));
        }
        return StubServer.json("status", "failed", "message", "Number series not found");
    }

    private static JSONObject sellPrice(Store store, Map<String, String> p) {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.json("status", "failed", "message", "Invalid access token");
        return StubServer.json("status", "success", "sellprice", rate(store, u, p.get("operator_id")));
    }

    /** The operator's sell price, or the user's own for an operator without one. */
    private static String rate(Store store, JSONObject u, String operator) {
        JSONObject o = named(store.array("operators"), operator);
        return o != null && o.has("sellprice") ? o.optString("sellprice") : u.optString("sellprice");
    }

    private static JSONObject named(JSONArray rows, String key) {
        for (int i = 0; rows != null && i < rows.length(); i++)
            if (rows.optJSONObject(i).optString("key").equals(key)) return rows.optJSONObject(i);
        return null;
    }

    /** BrowseTabActivity: {data: {type name: [plans]}} for each plan type the operator has, in type order. */
    private static JSONObject planTabs(Store store, Map<String, String> p, String kind) throws Exception {
        JSONArray names = store.object("plans").getJSONObject("types").getJSONArray(kind);
        JSONObject byType = store.object("plans").getJSONObject("by_operator").optJSONObject(String.valueOf(p.get("operator")));
        JSONObject data = new JSONObject();
        for (int t = 1; byType != null && t <= names.length(); t++)
            if (byType.has(String.valueOf(t))) data.put(names.getString(t - 1), byType.getJSONArray(String.valueOf(t)));
        if (data.length() == 0) return StubServer.json("status", "failed", "message", "No plans found");
        return StubServer.json("status", "success", "data", data);
    }

    /**
     * One plan type's list: BrowsePlansActivity sends plan and reads {data: [...]}; browse_plans sends
     * users_id, key (api key) and plantype and reads {response: [...]}.
     */
    private static JSONObject planList(Store store, Map<String, String> p, String kind) throws Exception {
        boolean keyed = p.containsKey("plantype");
        if (keyed) {
            JSONObject u = store.userById(p.get("users_id"));
            if (u == null || !u.optString("api_key").equals(p.get("key"))) return StubServer.error("Invalid api key");
        }
        JSONObject byType = store.object("plans").getJSONObject("by_operator").optJSONObject(String.valueOf(p.get("operator")));
        JSONArray plans = byType == null ? null : byType.optJSONArray(p.get(keyed ? "plantype" : "plan"));
        return StubServer.json("status", "success", keyed ? "response" : "data", plans == null ? new JSONArray() : plans);
    }

    /**
     * A recharge or bill: takes its SAR price off the balance and records the transaction; a balance
     * too low is refused and changes nothing. Replies {status, message} (status "failed" on refusal).
     */
    private static JSONObject recharge(Store store, Map<String, String> p, String type) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.json("status", "failed", "message", "Invalid access token");
        boolean bill = type.equals("electricity");
        String number = p.get(bill ? "consumerno" : "mobile");
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        if (number == null || number.trim().isEmpty() || amount <= 0)
            return StubServer.json("status", "failed", "message", "Invalid number or amount");
        double surcharge = 0;
        if (bill || type.equals("landline") || "postpaid".equalsIgnoreCase(p.get("post_pre")))
            surcharge = Double.parseDouble(u.optString("surcharge", "0")) + (amount > 1000 ? 5 : 0);
        String price = bill ? u.optString("ksebprice") : type.equals("landline") ? u.optString("sellprice")
                : rate(store, u, p.get("operator"));
        double sar = Math.round((amount + surcharge) * Double.parseDouble(price) * 100) / 100.0;
        String mobile = u.optString("mobile");
        if (store.balance(mobile) < sar)
            return StubServer.json("status", "failed", "message", "Insufficient balance: " + Accounts.money(sar)
                    + " SAR needed, " + Accounts.money(store.balance(mobile)) + " SAR available");
        double left = store.addBalance(mobile, -sar, type + " " + number + " " + p.get("amount") + " INR");
        JSONObject t = store.record(mobile, type, number, sar, "success").put("params", new JSONObject(p))
                .put("inr_amount", p.get("amount")).put("sellprice", price).put("surcharge", surcharge)
                .put("new_balance", left);
        JSONObject operator = named(store.array("operators"), p.get("operator"));
        if (operator != null) t.put("operator_name", operator.optString("value"));
        t.put("commission_applied", store.commission(u, "IN", t.optString("operator_name"),
                type.equals("mobile") ? p.get("post_pre") : type, sar));
        JSONObject circle = named(store.array("circles"), p.get("circle"));
        if (circle != null) t.put("circle_name", circle.optString("value"));
        return StubServer.json("status", "success", "message", (bill || type.equals("landline") ? "Payment of " : "Recharge of ") + p.get("amount") + " INR to "
                + number + " successful", "txn_id", t.getString("txn_id"), "balance", Accounts.money(left));
    }
}
