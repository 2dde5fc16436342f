package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * International and UAE top-up area of the stand-in for the app's backend, which can't be had: provider
 * lookup, products, price estimates and the top-ups. The foreign operators are a plain stand-in: a top-up
 * succeeds when the send amount is within the product's range and the balance covers it.
 */
final class International {

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> lookup(store, p.get("mob")), "/Hipay_api/internationalLookup");
        server.on(p -> products(store, p), "/Hipay_api/getProducts");
        server.on(p -> estimate(store, p, true), "/Hipay_api/estimatePriceReverse");
        server.on(p -> estimate(store, p, false), "/server/api/estimatePrices", "/app/Api/estimatePrices");
        server.on(p -> uaeProducts(store, p), "/Hipay_api/uaeProductsNew");
        server.on(p -> uaeProvider(store, p.get("mobile")), "/Hipay_api/getProviderMobile");
        server.on(p -> transfer(store, p), "/api/internationalRecharge");
    }

    /** mob = dialing code + number: op1/op2 are the providers whose prefixes the number starts with. */
    private static JSONObject lookup(Store store, String mob) throws Exception {
        JSONArray countries = store.array("countries"), providers = store.array("providers");
        for (int i = 0; mob != null && i < countries.length(); i++) {
            JSONObject c = countries.getJSONObject(i);
            if (!mob.startsWith(c.getString("code"))) continue;
            String rest = mob.substring(c.getString("code").length()).replaceFirst("^0+", "");
            String op1 = "", op2 = "";
            for (int j = 0; j < providers.length(); j++) {
                JSONObject pr = providers.getJSONObject(j);
                if (!pr.getString("iso").equals(c.getString("iso")) || !prefixed(rest, pr.getJSONArray("prefixes")))
                    continue;
                if (op1.isEmpty()) op1 = pr.getString("ProviderCode");
                else if (op2.isEmpty()) op2 = pr.getString("ProviderCode");
            }
            if (!op1.isEmpty()) return StubServer.json("status", "success", "op1", op1, "op2", op2);
        }
        return StubServer.error("No operator found for " + mob);
    }

    private static JSONObject products(Store store, Map<String, String> p) throws Exception {
        if (byToken(store, p.get("access_token")) == null) return StubServer.error("Invalid access token");
        JSONObject provider = find(store.array("providers"), "ProviderCode", p.get("provider"));
        if (provider == null || !provider.getString("iso").equals(p.get("iso")))
            return StubServer.error("Unknown provider " + p.get("provider"));
        JSONArray items = new JSONArray(), all = store.array("products");
        for (int i = 0; i < all.length(); i++)
            if (p.get("provider").equals(all.getJSONObject(i).getString("ProviderCode"))) items.put(all.get(i));
        return StubServer.json("products", StubServer.json("Items", items),
                "quick_options", provider.getJSONArray("quick_options"));
    }

    /**
     * estimatePriceReverse: amount is the send value, the price carries the receive value; estimatePrices:
     * amount is the receive value, the price carries the send value. Outside the product's range: an error code.
     */
    private static JSONObject estimate(Store store, Map<String, String> p, boolean fromSend) throws Exception {
        JSONObject product = find(store.array("products"), "SkuCode", p.get("SkuCode"));
        String side = fromSend ? "SendValue" : "ReceiveValue";
        String code = null;
        double amount = 0;
        if (byToken(store, p.get("access_token")) == null) code = "InvalidToken";
        else if (product == null) code = "InvalidSkuCode";
        else {
            try {
                amount = Double.parseDouble(p.get("amount"));
            } catch (Exception e) {
                code = "InvalidAmount";
            }
            if (code == null && !inRange(product, side, amount)) code = "AmountOutOfRange";
        }
        JSONObject item;
        if (code != null) {
            item = StubServer.json("ResultCode", 2, "ErrorCodes", new JSONArray().put(StubServer.json("Code", code,
                    "Context", product == null ? "" : product.getString("DefaultDisplayText"))));
        } else {
            double send = fromSend ? amount : round(amount / rate(product));
            JSONObject price = price(product, send);
            if (!fromSend) price.put("ReceiveValue", amount);
            item = StubServer.json("ResultCode", 1, "ErrorCodes", new JSONArray(), "Price", price);
        }
        return StubServer.json("Items", new JSONArray().put(item));
    }

    private static JSONObject uaeProducts(Store store, Map<String, String> p) throws Exception {
        if (store.auth(p.get("user_id"), p.get("access_token")) == null)
            return StubServer.error("Invalid access token");
        JSONArray details = new JSONArray(), all = store.array("uae_products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            if (u.getString("code").equalsIgnoreCase(p.get("provider"))) details.put(u);
        }
        return StubServer.json("status", "success", "details", details);
    }

    /** A 9-digit UAE number: "du" or "et" by its 2-digit prefix. */
    private static JSONObject uaeProvider(Store store, String mobile) throws Exception {
        JSONArray all = store.array("uae_products");
        for (int i = 0; mobile != null && i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            if (prefixed(mobile, u.getJSONArray("prefixes")))
                return StubServer.json("status", "success", "provider", u.getString("code").toLowerCase());
        }
        return StubServer.error("Unknown number series");
    }

    /** TRANSFER_AMOUNT: takes SendValue off the balance and records the top-up; a refusal changes nothing. */
    private static JSONObject transfer(Store store, Map<String, String> p) throws Exception {
        synchronized (store) {
            JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
            if (u == null) return StubServer.error("Invalid access token");
            boolean uae = "AE".equalsIgnoreCase(p.get("country"));
            JSONObject product = find(store.array(uae ? "uae_products" : "products"), "SkuCode", p.get("SkuCode"));
            if (product == null) return StubServer.error("Unknown product " + p.get("SkuCode"));
            double send;
            try {
                send = Double.parseDouble(p.get("SendValue"));
            } catch (Exception e) {
                return StubServer.error("Invalid amount");
            }
            double rate = u.optDouble("sar_value", 1);
            boolean ok = uae ? Math.round(product.getDouble("minimum") * rate) <= send
                    && send <= Math.round(product.getDouble("maximum") * rate) : inRange(product, "SendValue", send);
            if (!ok) return StubServer.error("Amount out of range");
            String mobile = u.getString("mobile");
            if (send > store.balance(mobile)) return StubServer.error("Insufficient balance");

            String number = p.get("AccountNumber"), operator;
            JSONObject price;
            if (uae) {
                operator = product.getString("provider").equals("etae") ? "etisalat" : product.getString("provider");
                price = StubServer.json("SendValue", send, "SendCurrencyIso", "SAR",
                        "ReceiveValue", round(send / rate), "ReceiveCurrencyIso", "AED");
            } else {
                operator = find(store.array("providers"), "ProviderCode", product.getString("ProviderCode"))
                        .getString("Name");
                price = price(product, send);
            }
            String country = uae ? "AE" : p.get("country");
            double balance = store.addBalance(mobile, -send, (uae ? "UAE" : "International") + " top-up " + number);
            JSONObject params = new JSONObject(p);
            for (String secret : new String[]{"topassword", "from_password", "access_token"}) params.remove(secret);
            JSONObject t = store.record(mobile, uae ? "uae" : "international", number, send, "success")
                    .put("params", params).put("operator", operator).put("country", country)
                    .put("product", uae ? product.getString("text") : product.getString("DefaultDisplayText"))
                    .put("receive_value", price.get("ReceiveValue"))
                    .put("receive_currency", price.get("ReceiveCurrencyIso"))
                    .put("commission_applied", store.commission(u, country, operator, "prepaid", send));
            String message = "Top-up of " + price.get("ReceiveValue") + " " + price.get("ReceiveCurrencyIso") + " to "
                    + number + " done";
            JSONObject reply = StubServer.json("status", "success", "message", message, "txn_id", t.get("txn_id"),
                    "balance", Accounts.money(balance));
            if (!uae) reply.put("TransferRecord", StubServer.json("TransferId",
                    StubServer.json("TransferRef", t.get("txn_id")), "SkuCode", p.get("SkuCode"), "Price", price,
                    "AccountNumber", number, "ProcessingState", "Complete"));
            return reply;
        }
    }

    /** Receive value per send value, from the product's Maximum. */
    private static double rate(JSONObject product) throws Exception {
        JSONObject max = product.getJSONObject("Maximum");
        return max.getDouble("ReceiveValue") / max.getDouble("SendValue");
    }

    private static JSONObject price(JSONObject product, double send) throws Exception {
        JSONObject max = product.getJSONObject("Maximum");
        double receive = max.getDouble("SendValue") == send ? max.getDouble("ReceiveValue") : round(send * rate(product));
        return StubServer.json("SendValue", send, "SendCurrencyIso", max.getString("SendCurrencyIso"),
                "ReceiveValue", receive, "ReceiveCurrencyIso", max.getString("ReceiveCurrencyIso"));
    }

    private static boolean inRange(JSONObject product, String side, double amount) throws Exception {
        return product.getJSONObject("Minimum").getDouble(side) <= amount
                && amount <= product.getJSONObject("Maximum").getDouble(side);
    }

    private static boolean prefixed(String number, JSONArray prefixes) throws Exception {
        for (int i = 0; i < prefixes.length(); i++) if (number.startsWith(prefixes.getString(i))) return true;
        return false;
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; value != null && i < rows.length(); i++)
            if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        return null;
    }

    private static JSONObject byToken(Store store, String token) throws Exception {
        return token == null || token.isEmpty() ? null : find(store.array("users"), "token", token);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
