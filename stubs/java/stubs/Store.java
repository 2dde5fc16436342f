package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State of the stand-in for the app's backend, which can't be had: kept in memory, seeded from
 * stubs/seed.json (relative to the working directory; system property {@code stubs.seed} overrides).
 * Users are the seed's "users" objects (balance a number); the other seed sections are reached with
 * {@link #array} / {@link #object} and may be changed in place by the areas (card stock, requests).
 */
public final class Store {

    private final JSONObject data;
    private final List<JSONObject> transactions = new ArrayList<JSONObject>();
    private final List<JSONObject> movements = new ArrayList<JSONObject>();
    private int nextTxn = 1001;

    private Store(JSONObject data) throws Exception {
        this.data = data;
        JSONArray seeded = data.optJSONArray("transactions");
        for (int i = 0; seeded != null && i < seeded.length(); i++) transactions.add(seeded.getJSONObject(i));
    }

    static Store load() {
        String path = System.getProperty("stubs.seed", "stubs/seed.json");
        try {
            return new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + path, e);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A day as the app's date filters send it (yyyy-M-d), or null. */
    public static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a record's date ("yyyy-MM-dd HH:mm:ss") lies in the days from..to, both included. */
    public static boolean within(String date, LocalDate from, LocalDate to) {
        LocalDate d = day(date.split(" ")[0]);
        return d != null && from != null && to != null && !d.isBefore(from) && !d.isAfter(to);
    }

    public synchronized JSONArray array(String section) {
        return data.optJSONArray(section);
    }

    public synchronized JSONObject object(String section) {
        return data.optJSONObject(section);
    }

    /** The user whose login id (mobile) is given, or null. */
    public synchronized JSONObject user(String mobile) {
        return find("mobile", mobile);
    }

    public synchronized JSONObject userById(String userId) {
        return find("user_id", userId);
    }

    /** The user when user_id and access token match, else null. */
    public synchronized JSONObject auth(String userId, String token) {
        JSONObject u = find("user_id", userId);
        return u != null && token != null && token.equals(u.optString("token")) ? u : null;
    }

    public synchronized double balance(String mobile) {
        return user(mobile).optDouble("balance");
    }

    /**
     * Adds delta (negative to take off) to the user's balance, notes the wallet movement (date, mobile,
     * amount, type add/deduct, old_balance, new_balance, details) and returns the new balance.
     */
    public synchronized double addBalance(String mobile, double delta, String details) throws Exception {
        JSONObject u = user(mobile);
        double old = u.optDouble("balance");
        double b = Math.round((old + delta) * 100) / 100.0;
        u.put("balance", b);
        movements.add(new JSONObject().put("date", now()).put("mobile", mobile).put("amount", Math.abs(delta))
                .put("type", delta < 0 ? "deduct" : "add").put("old_balance", old).put("new_balance", b)
                .put("details", details));
        return b;
    }

    /** The user's wallet movements, oldest first. */
    public synchronized List<JSONObject> movements(String mobile) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : movements) if (mobile.equals(m.optString("mobile"))) list.add(m);
        return list;
    }

    /** Records a transaction of the user (date now, txn_id new) and returns it for more fields. */
    public synchronized JSONObject record(String mobile, String type, String number, double amount, String status)
            throws Exception {
        JSONObject t = new JSONObject().put("txn_id", "TXN" + nextTxn++).put("date", now()).put("user", mobile)
                .put("type", type).put("number", number).put("amount", amount).put("status", status);
        transactions.add(t);
        return t;
    }

    /**
     * The commission that the user's package gives on a sale of amount SAR: from the country's slab whose
     * value (operator) and type match, read as Commission_slabFragment shows it (prepaid: comm percent of
     * the amount, else comm SAR); 0 when no slab matches.
     */
    public synchronized double commission(JSONObject user, String country, String operator, String type, double amount) {
        JSONObject pack = pack(user.optString("commission_package"));
        JSONArray slabs = pack == null ? null : pack.optJSONObject("slabs").optJSONArray(String.valueOf(country));
        for (int j = 0; slabs != null && j < slabs.length(); j++) {
            JSONObject slab = slabs.optJSONObject(j);
            if (!slab.optString("value").equalsIgnoreCase(operator) || !slab.optString("type").equalsIgnoreCase(type))
                continue;
            double comm = slab.optDouble("comm", 0);
            return Math.round((type.equalsIgnoreCase("prepaid") ? amount * comm / 100 : comm) * 100) / 100.0;
        }
        return 0;
    }

    /** The commission package with this id, or null. */
    public synchronized JSONObject pack(String id) {
        JSONArray packs = data.optJSONArray("commission_packages");
        for (int i = 0; i < packs.length(); i++)
            if (packs.optJSONObject(i).optString("id").equals(id)) return packs.optJSONObject(i);
        return null;
    }

    /** The user's transactions, oldest first (all users' for a null mobile). */
    public synchronized List<JSONObject> transactions(String mobile) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject t : transactions) if (mobile == null || mobile.equals(t.optString("user"))) list.add(t);
        return list;
    }

    private JSONObject find(String key, String value) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; value != null && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (value.equals(u.optString(key))) return u;
        }
        return null;
    }
}
