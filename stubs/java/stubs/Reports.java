package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

/**
 * Reports area of the stand-in for the app's backend, which can't be had: the recorded transactions listed
 * by date and type, in the row shape each report screen parses, with a PDF of the report.
 * Dates come as the app sends them ("2025-1-5"), both ends taken whole. Amounts: Indian rows list the INR
 * amount (inr_amount), the others the SAR amount recorded. A record without "commission" or
 * "commission_applied" lists commission 0.
 */
final class Reports {

    /** Rows per page of the paged "all" report (AllFragment sends the rows it holds as start). */
    static final int PAGE = 10;

    static void register(StubServer server) {
        final Store store = server.store();
        server.on(p -> report(server, p, "mobile"), "/api/getIndianRechargeHistory");
        server.on(p -> report(server, p, "dth"), "/api/getDthHistory");
        server.on(p -> report(server, p, "landline"), "/api/landline_history");
        server.on(p -> report(server, p, "electricity"), "/api/electricity_history", "/service_api/electricity_history");
        server.on(p -> report(server, p, "UAE".equalsIgnoreCase(p.get("country")) ? "uae" : "international"),
                "/api/getInternationalRechargeHistory");
        server.on(p -> report(server, p, "data_card"), "/api/datacards_report", "/Hipay_api/datacards_report");
        server.on(p -> report(server, p, "recharge_card"), "/api/rechargecards_report");
        server.on(p -> report(server, p, "redeem_code"), "/api/redeemcodes_report");
        server.on(p -> report(server, p, "calling_card"), "/api/callingcards_report");
        server.on(p -> all(store, p), "/Hipay_api/rechargeHistory");
    }

    /**
     * {status, message, details: rows of the type between the dates, path: the report's PDF, sellprice: the
     * user's}. A wrong token or date gives status "failed" with no rows.
     */
    private static JSONObject report(StubServer server, Map<String, String> p, String type) throws Exception {
        JSONObject u = server.store().auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.json("status", "failed", "message", "Invalid access token", "details", new JSONArray());
        LocalDate from = Store.day(p.get("from")), to = Store.day(p.get("to"));
        if (from == null || to == null)
            return StubServer.json("status", "failed", "message", "Invalid date range", "details", new JSONArray());
        JSONArray rows = new JSONArray();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n% " + type + " report of " + u.optString("name") + " from "
                + p.get("from") + " to " + p.get("to") + "\n");
        for (JSONObject t : server.store().transactions(u.optString("mobile")))
            if (type.equals(t.optString("type")) && Store.within(t.optString("date"), from, to)) {
                JSONArray r = rows(t, type);
                for (int i = 0; i < r.length(); i++) rows.put(r.get(i));
                pdf.append("% ").append(t.optString("date")).append(' ').append(t.optString("txn_id")).append(' ')
                        .append(t.optString("number")).append(' ').append(Accounts.money(t.optDouble("amount")))
                        .append(" SAR ").append(t.optString("status")).append('\n');
            }
        final String body = pdf.append("%%EOF\n").toString();
        String name = "/reports/" + type + "_" + u.optString("user_id") + "_" + p.get("from") + "_" + p.get("to") + ".pdf";
        // the server writes a reply's toString(): this one is the PDF's body
        server.on(q -> new JSONObject() {
            @Override
            public String toString() {
                return body;
            }
        }, name);
        return StubServer.json("status", "success", "message", rows.length() + " transactions", "details", rows,
                "path", "https://recharge.example" + name, "sellprice", u.optString("sellprice"));
    }

    /** The report rows of one record: one per card handed out for vouchers, else one. */
    private static JSONArray rows(JSONObject t, String type) throws Exception {
        JSONObject p = t.optJSONObject("params") == null ? new JSONObject() : t.optJSONObject("params");
        double commission = t.optDouble("commission", t.optDouble("commission_applied", 0));
        String inr = t.optString("inr_amount", p.optString("amount")), txn = t.optString("txn_id");
        String status = t.optString("status"), number = t.optString("number"), date = t.optString("date");
        JSONArray out = new JSONArray();
        if (type.equals("mobile") || type.equals("dth"))
            return out.put(StubServer.json("mobile", number, "date", date, "amount", inr, "operator", p.optString("operator"),
                    "type", type, "circle", p.optString("circle"), "user_txid", txn, "status", status,
                    "post_pre", p.optString("post_pre"), "commission_applied", Accounts.money(commission),
                    "operator_name", t.optString("operator_name"), "reason", t.optString("reason")));
        if (type.equals("landline"))
            return out.put(StubServer.json("mobile", number, "date", date, "amount", inr, "operator", p.optString("operator"),
                    "agent_id", txn, "status", status, "optional1", p.optString("optional1"),
                    "commission_applied", Accounts.money(commission), "reason", t.optString("reason")));
        if (type.equals("electricity"))
            return out.put(StubServer.json("amount", inr, "date", date, "consumerno", number,
                    "sectionno", p.optString("sectionno"), "user_txid", txn, "status", status,
                    "aed_rate", t.optString("sellprice"), "commission_applied", Accounts.money(commission)));
        if (type.equals("international") || type.equals("uae"))
            return out.put(StubServer.json("Mobile", number, "date", date,
                    "SendValue", p.optString("SendValue", Accounts.money(t.optDouble("amount"))),
                    "key_operator", p.optString("provider"), "SkuCode", p.optString("SkuCode"),
                    "ReceiveCurrencyIso", t.optString("receive_currency"),
                    "DistributorRef", txn, "ding_status", status, "SendCurrencyIso", p.optString("SendCurrencyIso", "SAR"),
                    "Amount", t.optString("product", p.optString("DefaultDisplayText")),
                    "country", t.optString("country", p.optString("country")),
                    "commission_applied", Accounts.money(commission),
                    "provider", t.optString("operator", p.optString("provider")), "reason", t.optString("reason")));
        // vouchers: each card handed out is a row the receipt can be printed / shared from again
        JSONArray pins = t.optJSONArray("pins") == null ? new JSONArray() : t.optJSONArray("pins");
        JSONArray data = t.optJSONArray("data") == null ? new JSONArray() : t.optJSONArray("data");
        int n = Math.max(1, Math.max(pins.length(), data.length()));
        String card = t.optString("card_name", number);
        double unit = t.has("unit_price") ? t.optDouble("unit_price") : t.optDouble("amount") / n;
        for (int i = 0; i < n; i++) {
            Object pin = pins.opt(i);
            JSONObject d = data.optJSONObject(i) == null ? new JSONObject() : data.optJSONObject(i);
            String code = pin instanceof JSONObject ? ((JSONObject) pin).optString("pin") : pin == null ? "" : pin.toString();
            String serial = d.optString("serial_no", pin instanceof JSONObject ? ((JSONObject) pin).optString("serial_no") : "");
            out.put(StubServer.json("card_name", card, "card_code", code, "date", date, "amount", Accounts.money(unit),
                    "customer", p.optString("mobile", t.optString("user")), "commission_applied", Accounts.money(commission / n),
                    "header", d.optString("header", card + ":" + Accounts.money(unit) + " SAR Card Number " + code),
                    "body", d.optString("body", "PIN: " + code), "footer1", d.optString("footer1", "Sold on " + date),
                    "footer2", d.optString("footer2", "Thank you for your purchase"), "serial_no", serial,
                    "receipt", t.optString("receipt", "<b>" + card + "</b> PIN: " + code + " Sl. No: " + serial)));
        }
        return out;
    }

    /**
     * AllFragment's paged list of the recharges and sales (not pin-to-pin transfers) between the dates:
     * {status, details} with at most PAGE rows from "start"; past the end, no rows. Row status "1" success,
     * "0" failed, "2" pending, else "3".
     */
    private static JSONObject all(Store store, Map<String, String> p) throws Exception {
        JSONObject u = store.auth(p.get("user_id"), p.get("access_token"));
        if (u == null) return StubServer.json("status", "failed", "message", "Invalid access token");
        LocalDate from = Store.day(p.get("from")), to = Store.day(p.get("to"));
        if (from == null || to == null) return StubServer.json("status", "failed", "message", "Invalid date range");
        int start;
        try {
            start = Integer.parseInt(p.get("start"));
        } catch (NumberFormatException e) {
            start = 0;
        }
        JSONArray rows = new JSONArray();
        int i = 0;
        for (JSONObject t : store.transactions(u.optString("mobile"))) {
            if (t.optString("type").equals("pin_to_pin") || !Store.within(t.optString("date"), from, to) || i++ < start || rows.length() >= PAGE)
                continue;
            String s = t.optString("status").toLowerCase(Locale.US);
            rows.put(StubServer.json("date", t.optString("date"),
                    "commission", Accounts.money(t.optDouble("commission", t.optDouble("commission_applied", 0))),
                    "status", s.equals("success") || s.equals("complete") ? "1" : s.equals("failed") ? "0" : s.equals("pending") ? "2" : "3",
                    "number", t.optString("number"), "amount", Accounts.money(t.optDouble("amount")),
                    "tran_id", t.optString("txn_id"), "circle", t.optString("circle_name"),
                    "provider", t.optString("operator_name", t.optString("card_name", t.optString("operator", t.optString("type"))))));
        }
        return StubServer.json("status", "success", "details", rows);
    }

}
