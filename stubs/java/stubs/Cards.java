package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Voucher area of the stand-in for the app's backend, which can't be had: card lists, offers, and
 * purchases of data, recharge and calling cards and gift codes, which hand out PINs from the seeded stock.
 * A seed card: category (data_cards, recharge_cards, calling_cards, redeem_codes), group (operator or
 * list key), card (name), amount (unit price), text (the card id the app sends back), image, pins [{pin,
 * serial_no}]. Only cards with PINs left are listed.
 */
final class Cards {

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> cardList(store, p), "/recharge_api/getCardList");
        server.on(p -> groups(store, p, "calling_cards"), "/app_api/callingcards", "/Hipay_api/callingcards");
        server.on(p -> groups(store, p, "redeem_codes"), "/Hipay_api/redeemcodes");
        server.on(p -> offers(store), "/Hipay_api/ads");
        server.on(p -> purchase(store, p, "data_cards", "data_card", "Data Card"), "/Hipay_api/purchase_datacards_new");
        server.on(p -> purchase(store, p, "recharge_cards", "recharge_card", "Recharge Card"),
                "/api/purchase_rechargecards_new");
        server.on(p -> purchase(store, p, "calling_cards", "calling_card", "Calling Card"),
                "/api/purchase_callingcards_new");
        server.on(p -> purchase(store, p, "redeem_codes", "redeem_code", "Gift Card"),
                "/Hipay_api/purchase_redeemcodes_new");
    }

    /** DataCCFragment / RechargeCCFragment: {status, data: [{card, amount, text, image}]}; card_group "na" = all. */
    private static JSONObject cardList(Store store, Map<String, String> p) throws Exception {
        if (store.auth(p.get("user_id"), p.get("access_token")) == null) return StubServer.error("Invalid access token");
        String group = p.get("card_group");
        JSONArray data = new JSONArray();
        JSONArray cards = store.array("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (c.optString("category").equals(p.get("card_type")) && inStock(c)
                    && ("na".equals(group) || c.optString("group").equalsIgnoreCase(group))) data.put(row(c));
        }
        if (data.length() == 0) return StubServer.json("status", "failed", "message", "No cards available");
        return StubServer.json("status", "success", "data", data);
    }

    /** Calling cards and redeem codes: {status, details: {group: [rows]}}, groups with no stock left out. */
    private static JSONObject groups(Store store, Map<String, String> p, String category) throws Exception {
        if (store.auth(p.get("user_id"), p.get("access_token")) == null) return StubServer.error("Invalid access token");
        JSONObject details = new JSONObject();
        JSONArray cards = store.array("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (!c.optString("category").equals(category) || !inStock(c)) continue;
            if (!details.has(c.optString("group"))) details.put(c.optString("group"), new JSONArray());
            details.getJSONArray(c.optString("group")).put(row(c));
        }
        if (details.length() == 0) return StubServer.json("status", "failed", "message", "No cards available");
        return StubServer.json("status", "success", "details", details);
    }

    /** OfferFragment: the ads, each with the card it offers (by its card id "text"). */
    private static JSONObject offers(Store store) throws Exception {
        JSONArray ads = new JSONArray();
        JSONArray seeded = store.array("ads");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject ad = new JSONObject(seeded.getJSONObject(i).toString());
            JSONObject c = find(store, null, ad.optString("text"));
            if (c != null) ad.put("card", c.optString("card")).put("amount", c.optString("amount"));
            ads.put(ad);
        }
        return StubServer.json("status", "success", "ads", ads);
    }

    /**
     * A purchase of count (default 1) cards "text" of the category: refused (nothing changed) without
     * enough stock or balance; else price x count off the balance, the PINs out of stock, a transaction
     * recorded, and the reply the review screens print / share / save from.
     */
    private static JSONObject purchase(Store store, Map<String, String> p, String category, String type, String label)
            throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.error("Invalid access token");
        JSONObject c = find(store, category, p.get("text"));
        if (c == null) return StubServer.json("status", "failed", "message", "Card not available");
        int count;
        try {
            count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 1;
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) return StubServer.json("status", "failed", "message", "Invalid count");
        JSONArray pins = c.getJSONArray("pins");
        String name = c.optString("card"), mobile = u.optString("mobile");
        if (pins.length() < count)
            return StubServer.json("status", "failed", "message", "Only " + pins.length() + " " + name + " left in stock");
        double price = Double.parseDouble(c.optString("amount"));
        double total = Math.round(price * count * 100) / 100.0;
        if (store.balance(mobile) < total)
            return StubServer.json("status", "failed", "message", "Insufficient balance");

        JSONArray given = new JSONArray(), data = new JSONArray();
        StringBuilder receipt = new StringBuilder("<b>" + label + "</b> " + name + " " + Accounts.money(price) + " SAR");
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            JSONObject pin = (JSONObject) pins.remove(0);
            given.put(pin);
            String code = pin.getString("pin");
            data.put(StubServer.json("header", name + ":" + Accounts.money(price) + " SAR " + label + " Number " + code,
                    "body", "Keep this PIN secret: <b>" + code + "</b>",
                    "footer1", "Sold by " + u.optString("name") + " on " + Store.now(),
                    "footer2", "Thank you for your purchase",
                    "serial_no", pin.getString("serial_no")));
            receipt.append("<br>PIN: ").append(code).append(" Sl. No: ").append(pin.getString("serial_no"));
            codes.append(i > 0 ? "," : "").append(code);
        }
        double balance = store.addBalance(mobile, -total, label + " " + name + " x " + count);
        store.record(mobile, type, c.optString("text"), total, "success")
                .put("params", new JSONObject(p)).put("card_name", name).put("count", count)
                .put("unit_price", price).put("pins", given).put("data", data).put("receipt", receipt.toString())
                .put("commission_applied", store.commission(u, "AE", c.optString("group"), "prepaid", total));
        return StubServer.json("status", "success", "message", label + " purchase successful",
                "card", name, "code", codes.toString(), "mobile", mobile, "receipt", receipt.toString(),
                "image", c.optString("image"), "image_url", c.optString("image"), "data", data,
                "balance", Accounts.money(balance));
    }

    private static boolean inStock(JSONObject c) {
        JSONArray pins = c.optJSONArray("pins");
        return pins != null && pins.length() > 0;
    }

    private static JSONObject row(JSONObject c) {
        return StubServer.json("card", c.optString("card"), "amount", c.optString("amount"), "text", c.optString("text"),
                "image", c.optString("image"));
    }

    /** The card with this id ("text"), of the category (any for null), or null. */
    private static JSONObject find(Store store, String category, String id) throws Exception {
        JSONArray cards = store.array("cards");
        for (int i = 0; id != null && i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (id.equals(c.optString("text")) && (category == null || category.equals(c.optString("category")))) return c;
        }
        return null;
    }
}
