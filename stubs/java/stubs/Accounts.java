package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * Accounts area of the stand-in for the app's backend, which can't be had: the splash ads/version,
 * log-in and the balance (token form for HomeFragment, password form for the confirmation screens).
 */
final class Accounts {

    /** Login reply keys copied from the user as they are (the LoginActivity stores them). */
    private static final String[] LOGIN_KEYS = {"user_id", "token", "name", "user_type", "BPNAME", "CURRENCY",
            "BILLING_PLAN", "flash", "flash1", "surcharge", "sellprice", "ksebprice", "sar_value", "api_key"};

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> StubServer.json("ads", store.array("ads"), "version", store.object("app").getString("version")),
                "/mobile_api/ads");
        server.on(p -> login(store, p), "/Hipay_api/login");
        server.on(p -> balance(store, p), "/Hipay_api/getBalance");
    }

    private static JSONObject login(Store store, Map<String, String> p) throws Exception {
        String mobile = p.get("username"), password = p.get("password");
        if (mobile == null || mobile.trim().isEmpty() || password == null || password.isEmpty())
            return StubServer.json("status", "failed", "message", "Enter username and password");
        JSONObject u = store.user(mobile.trim());
        if (u == null || !password.equals(u.optString("password")))
            return StubServer.json("status", "failed", "message", "Invalid username or password");
        JSONObject reply = StubServer.json("status", "success", "message", "Login successful");
        for (String key : LOGIN_KEYS) reply.put(key, u.optString(key));
        int pending = 0;
        JSONArray requests = store.array("wallet_requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            if (u.optString("mobile").equals(r.optString("to")) && "pending".equals(r.optString("status"))) pending++;
        }
        return reply.put("count_new", String.valueOf(pending)).put("due", u.optString("due", "0"));
    }

    private static JSONObject balance(Store store, Map<String, String> p) throws Exception {
        if (p.containsKey("actionId")) {
            // ConfirmationActivity / InternationalConfirmationActivity: GET with the login password.
            if (!"getBalanceWithPassword".equals(p.get("actionId")))
                return StubServer.error("Unknown actionId " + p.get("actionId"));
            JSONObject u = store.user(p.get("subscriberId"));
            if (u == null || !u.optString("password").equals(p.get("Password")))
                return StubServer.error("Invalid subscriber or password");
            String bal = money(u.optDouble("balance"));
            return StubServer.json("status", "success", "Balance", bal, "CurrencyType", u.optString("CURRENCY"),
                    "response", StubServer.json("subscriberId", u.optString("mobile"), "Balance", bal,
                            "CurrencyType", u.optString("CURRENCY")));
        }
        // HomeFragment: POST JSON {user_id, access_token, device_id}; a refusal carries no "balance".
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.error("Invalid access token");
        return StubServer.json("status", "success", "balance", money(u.optDouble("balance")));
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
