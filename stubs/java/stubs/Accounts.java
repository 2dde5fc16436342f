package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Accounts area of the stand-in for the app's backend, which can't be had: the splash ads/version,
 * log-in and the balance (token form for HomeFragment, password form for the confirmation screens),
 * sign-up with its OTP and the password change. The SMS gateway is a plain stand-in: each OTP text
 * "sent" is kept in the seed section "sms" ({to, sender, body}).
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
        server.on(p -> signup(store, p), "/Hipay_api/signup");
        server.on(p -> verifyOtp(store, p), "/Hipay_api/verifyOTP");
        server.on(p -> resendOtp(store, p), "/Hipay_api/resendOTP");
        server.on(p -> changePassword(store, p), "/api/change_password");
    }

    /** A new user from the seed's "new_user" defaults, unverified (otp_status "0"), with an OTP sent. */
    private static JSONObject signup(Store store, Map<String, String> p) throws Exception {
        String mobile = p.get("mobile"), password = p.get("password"), name = p.get("name");
        if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty() || name == null)
            return StubServer.json("status", "failed", "message", "Fill all the fields");
        synchronized (store) {
            if (store.user(mobile) != null)
                return StubServer.json("status", "failed", "message", "Mobile number already registered");
            JSONArray users = store.array("users");
            int id = 0;
            for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).optInt("user_id"));
            JSONObject u = new JSONObject(store.object("new_user").toString());
            u.put("user_id", String.valueOf(id + 1)).put("mobile", mobile).put("password", password).put("name", name)
                    .put("email", p.get("email")).put("user_type", "distributer".equals(p.get("user_type")) ? "2" : "1")
                    .put("token", "tok-" + (id + 1) + "-" + Long.toHexString(System.nanoTime()))
                    .put("api_key", "key-" + (id + 1)).put("otp_status", "0");
            users.put(u);
            sendOtp(store, u);
        }
        return StubServer.json("status", "success", "message", "Registered successfully. Verify your number with the OTP");
    }

    private static JSONObject verifyOtp(Store store, Map<String, String> p) throws Exception {
        synchronized (store) {
            JSONObject u = store.user(p.get("mobile"));
            if (u == null || !u.has("otp") || !u.getString("otp").equals(p.get("otp")))
                return StubServer.json("status", false, "message", "Invalid OTP");
            u.remove("otp");
            u.put("otp_status", "1");
        }
        return StubServer.json("status", true, "message", "Mobile number verified");
    }

    private static JSONObject resendOtp(Store store, Map<String, String> p) throws Exception {
        synchronized (store) {
            JSONObject u = store.user(p.get("mobile"));
            if (u == null || !"0".equals(u.optString("otp_status")))
                return StubServer.json("status", false, "message", "No OTP pending for this number");
            sendOtp(store, u);
        }
        return StubServer.json("status", true, "message", "OTP sent");
    }

    /** SMS gateway stand-in: a new 4-digit code replaces the user's last one and is "sent" to the number. */
    private static void sendOtp(Store store, JSONObject u) throws Exception {
        String otp = String.format(Locale.US, "%04d", new Random().nextInt(10000));
        u.put("otp", otp);
        store.array("sms").put(StubServer.json("to", u.getString("mobile"), "sender", "HI PAY",
                "body", "Your Code: " + otp + " for HI PAY registration"));
    }

    private static JSONObject changePassword(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.error("Invalid access token");
        String old = p.get("old_password"), next = p.get("new_password");
        synchronized (store) {
            if (!u.optString("password").equals(old))
                return StubServer.json("status", "failed", "message", "Current password is wrong");
            if (next == null || next.length() < 5 || next.length() > 10)
                return StubServer.json("status", "failed", "message", "New password must be 5 to 10 characters");
            u.put("password", next);
        }
        return StubServer.json("status", "success", "message", "Password changed successfully");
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
            // ConfirmationActivity / InternationalConfirmationActivity (POST form): with the login password.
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
