package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Distributor and support area of the stand-in for the app's backend, which can't be had: user
 * registration, commission mapping and slabs, complaints and the call history. The SMS gateway that
 * sends a registered user its password is a plain stand-in: the text is kept in the seed section "sms".
 */
final class Distributor {

    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> signup(store, p), "/api/user_signup");
        server.on(p -> mapping(store, p), "/api/commission_mapping");
        server.on(p -> alterMapping(store, p), "/api/alter_commission_mapping");
        server.on(p -> myCommission(store, p), "/app_api/my_commission");
        server.on(p -> complaint(store, p), "/index.php/SupportApi/complaint_registration");
        server.on(p -> calls(store, p), "/softphoneRequestJson.jsp");
    }

    /** A distributor registers a retailer under itself; the password goes to the new mobile by SMS. */
    private static JSONObject signup(Store store, Map<String, String> p) throws Exception {
        JSONObject dist = store.auth(p.get("user_id"), p.get("access_token"));
        if (dist == null) return StubServer.json("status", "failed", "message", "Invalid access token");
        if (!"2".equals(dist.optString("user_type")))
            return StubServer.json("status", "failed", "message", "Only distributors can register users");
        String name = p.get("name"), mobile = p.get("mobile"), email = p.get("email");
        if (blank(name) || blank(mobile) || blank(email))
            return StubServer.json("status", "failed", "message", "Name, mobile and email are required");
        synchronized (store) {
            if (store.user(mobile) != null)
                return StubServer.json("status", "failed", "message", "Mobile number " + mobile + " is already registered");
            JSONArray users = store.array("users");
            int id = 0;
            for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).optInt("user_id"));
            String password = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            JSONObject u = new JSONObject().put("user_id", String.valueOf(id + 1)).put("mobile", mobile)
                    .put("password", password).put("name", name).put("email", email).put("user_type", "1")
                    .put("balance", 0.0).put("token", "tok-" + (id + 1) + "-" + RANDOM.nextInt(100000))
                    .put("parent", dist.optString("mobile")).put("commission_package", "1").put("otp_status", "0")
                    .put("api_key", "key-" + (id + 1)).put("due", "0");
            // The plan, rates and flash news (HomeFragment needs a number in "flash") come from the distributor.
            for (String key : new String[]{"BPNAME", "BILLING_PLAN", "CURRENCY", "surcharge", "sellprice", "ksebprice",
                    "sar_value", "flash", "flash1"}) u.put(key, dist.optString(key));
            users.put(u);
            store.array("sms").put(StubServer.json("to", mobile, "sender", "HI PAY",
                    "body", "Your HI PAY password is " + password));
        }
        return StubServer.json("status", "success", "message",
                "User " + name + " registered. The password is sent to " + mobile + " by SMS");
    }

    /** The distributor's users with their commission gained, package and wallet, and the packages. */
    private static JSONObject mapping(Store store, Map<String, String> p) throws Exception {
        JSONObject dist = store.auth(p.get("user_id"), p.get("access_token"));
        if (dist == null) return StubServer.error("Invalid access token");
        JSONArray rows = new JSONArray();
        for (JSONObject u : children(store, dist)) {
            double gained = 0;
            for (JSONObject t : store.transactions(u.optString("mobile")))
                gained += t.optDouble("commission", t.optDouble("commission_applied", 0));
            JSONObject pack = store.pack(u.optString("commission_package"));
            rows.put(StubServer.json("name", u.optString("name"), "phone", u.optString("mobile"),
                    "user_id", u.optString("user_id"), "commission_gained", Accounts.money(gained),
                    "commission_package", pack == null ? "" : pack.optString("package_name"),
                    "otp_status", u.optString("otp_status"), "wallet", Accounts.money(u.optDouble("balance"))));
        }
        JSONArray packs = new JSONArray();
        JSONArray all = store.array("commission_packages");
        for (int i = 0; i < all.length(); i++)
            packs.put(StubServer.json("id", all.getJSONObject(i).optString("id"),
                    "package_name", all.getJSONObject(i).optString("package_name")));
        return StubServer.json("status", "success", "users", rows, "commission_package", packs);
    }

    /** Maps one of the distributor's users (found by the token alone, as the app sends no user id). */
    private static JSONObject alterMapping(Store store, Map<String, String> p) throws Exception {
        JSONObject dist = null;
        JSONArray users = store.array("users");
        for (int i = 0; i < users.length() && p.get("access_token") != null; i++)
            if (p.get("access_token").equals(users.getJSONObject(i).optString("token"))) dist = users.getJSONObject(i);
        if (dist == null) return StubServer.json("status", "failed", "message", "Invalid access token");
        JSONObject u = store.userById(p.get("commi_user_id"));
        if (u == null || !children(store, dist).contains(u))
            return StubServer.json("status", "failed", "message", "User not found");
        JSONObject pack = store.pack(p.get("package_id"));
        if (pack == null) return StubServer.json("status", "failed", "message", "Commission package not found");
        u.put("commission_package", pack.optString("id"));
        return StubServer.json("status", "success", "message",
                pack.optString("package_name") + " mapped to " + u.optString("name"));
    }

    /** The slabs of the user's commission package for one country. */
    private static JSONObject myCommission(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.error("Invalid access token");
        JSONObject pack = store.pack(u.optString("commission_package"));
        JSONArray slabs = pack == null ? null : pack.getJSONObject("slabs").optJSONArray(String.valueOf(p.get("country_code")));
        if (slabs == null || slabs.length() == 0) return StubServer.error("No commission slabs for this country");
        return StubServer.json("status", "success", "details", slabs);
    }

    /** Stores the complaint of the user named by mobile and token and answers with its ticket. */
    private static JSONObject complaint(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.user(p.get("username"));
        if (u == null || !u.optString("token").equals(p.get("access_token")))
            return StubServer.error("Invalid access token");
        if (blank(p.get("message"))) return StubServer.error("Complaint field can not be empty");
        JSONArray complaints = store.array("complaints");
        synchronized (store) {
            String ticket = "CMP" + (1001 + complaints.length());
            complaints.put(StubServer.json("ticket", ticket, "date", Store.now(), "username", u.optString("mobile"),
                    "message", p.get("message"), "app_id", p.get("app_id")));
            return StubServer.json("status", "true", "message", "Complaint registered. Ticket No: " + ticket);
        }
    }

    /** The subscriber's last calls, newest first; the softphone server checks the login password. */
    private static JSONObject calls(Store store, Map<String, String> p) throws Exception {
        if (!"retrieveLastCallsWithPassword".equals(p.get("actionId")))
            return StubServer.error("Unknown actionId " + p.get("actionId"));
        JSONObject u = store.user(p.get("subscriberId"));
        if (u == null || !u.optString("password").equals(p.get("password")))
            return StubServer.error("Invalid subscriber or password");
        int max = p.containsKey("noOfCalls") ? Integer.parseInt(p.get("noOfCalls")) : 10;
        List<JSONObject> mine = new ArrayList<JSONObject>();
        JSONArray all = store.array("calls");
        for (int i = 0; i < all.length(); i++)
            if (u.optString("mobile").equals(all.getJSONObject(i).optString("subscriber"))) mine.add(all.getJSONObject(i));
        mine.sort((a, b) -> b.optString("starttime").compareTo(a.optString("starttime")));
        JSONArray records = new JSONArray();
        for (JSONObject c : mine.subList(0, Math.min(max, mine.size()))) records.put(c);
        if (records.length() == 0) return StubServer.json("status", "failed", "message", "No calls found", "records", records);
        return StubServer.json("status", "success", "records", records);
    }

    private static List<JSONObject> children(Store store, JSONObject parent) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray users = store.array("users");
        for (int i = 0; i < users.length(); i++)
            if (parent.optString("mobile").equals(users.optJSONObject(i).optString("parent"))) list.add(users.optJSONObject(i));
        return list;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
