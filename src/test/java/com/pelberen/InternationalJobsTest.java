/*
 * Drives the international and UAE top-up screens end to end as one seeded user against the test
 * server from AppTest, and checks both what the screens show and what the server stored. Helpers
 * open a screen (drawer item, then a country spinner position), wait until its progress bar is
 * gone, type into fields and pick list rows. Each test then reaches a confirmation activity,
 * proceeds, and reads the reply toast, the server's balance and its newest transaction. The
 * confirmation's result is handed back to NavigationHome by hand with receiveResult, and that is
 * what brings back the home screen. The asserted balances show the user starting each test with 15
 * SAR.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import Service.JsonParser;
import layout.InternationalFragment;
import layout.InternationalPlansFragment;
import layout.UaeFragment;

/** Jobs J12 (activities), J2, J3, J28 (fragments): international and UAE top-ups. */
public class InternationalJobsTest extends AppTest {
    /**
     * Number of the seeded user that every test here logs in as; balances and transactions are
     * read from the server store under this key.
     */
    static final String GOLD = "0502345678";

    /**
     * Returns only after NavigationHome holds a balance, so each test starts once the first
     * balance request has been answered.
     */
    NavigationHome gold() throws Exception {
        NavigationHome home = login(GOLD, "gold123");
        // Without this wait, a later balance check could race the balance request that login
        // starts.
        waitFor("balance", () -> home.getBalance() != null);
        return home;
    }

    /** Drawer "intl" (2WAYGOLD opens InternationalFragment), then the country at position pos. */
    static View country(NavigationHome home, int pos) throws Exception {
        // Selecting the drawer item replaces the content fragment, so the view is read only after
        // the call. In these tests spinner position 3 gives PKR plans, 4 gives BDT plans and 1
        // switches to the UAE screen.
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.intl));
        View v = content(home).getView();
        ((Spinner) v.findViewById(R.id.spinner_country)).setSelection(pos);
        return v;
    }

    /** Pakistan, Jazz number 3001234567: waits for the lookup and the product list. */
    static View pakistan(NavigationHome home) throws Exception {
        // Waits twice: first for the product list and an idle screen, then again after the number
        // is typed, because typing starts an operator lookup that shows the progress bar again.
        View v = country(home, 3);
        AdapterView<?> plans = (AdapterView<?>) v.findViewById(R.id.intl_plns);
        waitFor("products", () -> plans.getAdapter() != null && idle(v));
        type(v, R.id.number, "3001234567");
        waitFor("lookup and products", () -> idle(v));
        return v;
    }

    /**
     * Only GONE counts as idle; a VISIBLE or INVISIBLE progress bar means a request may still be
     * in flight.
     */
    static boolean idle(View v) {
        return v.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
    }

    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /**
     * The enabled check makes a disabled button fail the test here, instead of the click silently
     * doing nothing.
     */
    static void tap(View v, int id) {
        View b = v.findViewById(id);
        assertTrue(b.isEnabled());
        b.performClick();
    }

    /**
     * The item click passes a null view and uses the position as the id, so the screen's listener
     * must work from the position alone.
     */
    static void pickPlan(View v, int id, int position) {
        AdapterView<?> list = (AdapterView<?>) v.findViewById(id);
        list.performItemClick(null, position, position);
    }

    /**
     * Returns null when the field shows no error, which lets callers compare the result directly
     * with assertEquals.
     */
    static String error(View v, int id) {
        CharSequence e = ((TextView) v.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** A plan's display text as the server lists it, e.g. with brackets. */
    void renamePlan(String skuCode, String text) throws Exception {
        JSONArray products = server.store().array("products");
        for (int i = 0; i < products.length(); i++)
            if (products.getJSONObject(i).getString("SkuCode").equals(skuCode))
                products.getJSONObject(i).put("DefaultDisplayText", text);
    }

    /**
     * The newest transaction is last in the list; with no transactions this throws
     * IndexOutOfBoundsException.
     */
    JSONObject last() {
        List<JSONObject> t = server.store().transactions(GOLD);
        return t.get(t.size() - 1);
    }

    /** Proceed on the confirmation screen; returns the toast of the server's reply. */
    static String proceed(Activity conf) throws Exception {
        // The toast already showing is kept so the wait ends only on a new one. A reply with the
        // same text as that earlier toast would not be noticed.
        String before = toast();
        tap(conf.getWindow().getDecorView(), R.id.button_proceed);
        // The confirmation activity must finish on the tap itself, before the server replies.
        assertTrue(conf.isFinishing());
        waitFor("reply", () -> toast() != null && !toast().equals(before));
        return toast();
    }

    @Test
    public void internationalRangedTopUpFromDrawer() throws Exception {
        NavigationHome home = gold();
        View v = pakistan(home);
        // Both the fixed plan (position 0) and the ranged plan (position 1) are listed, along with
        // a quick option's converted price and validity.
        assertTrue(texts(v).containsAll(Arrays.asList("Jazz 200 PKR", "Jazz 150-3750 PKR",
                "PKR 150  (SAR : 2.04)", "Validity :30 Day(s)")));
        pickPlan(v, R.id.intl_plns, 1);
        // The ranged plan covers 150 to 3750 PKR at 75 PKR per SAR, which gives a SAR range of 150
        // / 75 = 2 to 3750 / 75 = 50.
        assertEquals("Amount B/W 2 - 50", ((EditText) v.findViewById(R.id.amount)).getHint().toString());
        type(v, R.id.amount, "10");
        // The live estimate converts the typed SAR: 10 × 75 = 750 PKR.
        waitFor("estimate", () -> text(v, R.id.aed).equals("750 PKR"));
        tap(v, R.id.btn_go);
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        View c = conf.getWindow().getDecorView();
        assertEquals("3001234567|Jazz|Jazz 150-3750 PKR|10.00SAR|PKR value|750", text(c, R.id.text_number) + "|"
                + text(c, R.id.operator) + "|" + text(c, R.id.text_circle) + "|" + text(c, R.id.text_amount) + "|"
                + text(c, R.id.cur_val) + "|" + text(c, R.id.text_operator));
        // The balance drops from 15 to 15 − 10 = 5 SAR, and the stored params carry the ranged
        // SkuCode with its provider and country.
        assertEquals("Complete", proceed(conf));
        assertEquals(5.0, server.store().balance(GOLD), 0.001);
        JSONObject t = last();
        assertEquals("international|3001234567|10.0|Jazz|750.0|PKR", t.get("type") + "|" + t.get("number") + "|"
                + t.get("amount") + "|" + t.get("operator") + "|" + t.getDouble("receive_value") + "|"
                + t.get("receive_currency"));
        assertEquals("PKJZ_OPEN|PKJZ|PK", t.getJSONObject("params").getString("SkuCode") + "|"
                + t.getJSONObject("params").getString("provider") + "|" + t.getJSONObject("params").getString("country"));
        // Back on the home screen with the new balance.
        shadowOf(home).receiveResult(conf.getIntent(), shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());
        assertTrue(content(home) instanceof HomeFragment);
        waitFor("new balance", () -> text(home.getWindow().getDecorView(), R.id.hm_bal).equals("5.00 SAR"));
    }

    @Test
    public void internationalFixedPlanFormChecksAndServerRefusals() throws Exception {
        NavigationHome home = gold();
        // Renamed before the country is opened, so the list the screen fetches already carries the
        // bracketed text.
        renamePlan("PKJZ_200", "Jazz 200 PKR (30 days)");
        View v = country(home, 3);
        waitFor("products", () -> ((AdapterView<?>) v.findViewById(R.id.intl_plns)).getAdapter() != null && idle(v));
        // Picking a plan is checked against the number first: an empty number gives a toast, and a
        // short one sets an error on the field.
        pickPlan(v, R.id.intl_plns, 0);
        assertEquals("Enter Mobile Number", toast());

        type(v, R.id.number, "300123");
        pickPlan(v, R.id.intl_plns, 0);
        assertEquals("Invalid anumber", error(v, R.id.number));

        // The fixed plan (listed before the ranged one) goes straight to confirmation with its own text.
        type(v, R.id.number, "3001234567");
        waitFor("lookup", () -> idle(v));
        // The fixed plan needs no amount, so picking it opens confirmation with its own send value
        // of 2.7 SAR and receive amount of 200.
        pickPlan(v, R.id.intl_plns, 0);
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        Bundle x = conf.getIntent().getExtras();
        assertEquals("PKJZ_200|2.7|200|Jazz 200 PKR (30 days)|Jazz 200 PKR (30 days)|PK|PKJZ", x.getString("sk") + "|"
                + x.getString("send_value") + "|" + x.getString("amount") + "|" + x.getString("plan") + "|"
                + x.getString("DefaultDisplayText") + "|" + x.getString("iso_code") + "|" + x.getString("provider_code"));
        assertEquals("Complete", proceed(conf));
        // 15 − 2.7 = 12.3 SAR.
        assertEquals(12.3, server.store().balance(GOLD), 0.001);
        shadowOf(home).receiveResult(conf.getIntent(), shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());

        // Out of the ranged product's range: the live estimate is refused, GO gives the form's message.
        View v2 = pakistan(home);
        pickPlan(v2, R.id.intl_plns, 1);
        // 60 SAR is above the ranged plan's 50 SAR ceiling, so the estimate shows NA and GO only
        // toasts.
        type(v2, R.id.amount, "60");
        waitFor("refused estimate", () -> text(v2, R.id.aed).equals("NA"));
        tap(v2, R.id.btn_go);
        assertEquals("Invalid Amount", toast());

        // Beyond the balance: the server refuses and the balance stays.
        type(v2, R.id.amount, "20");
        waitFor("estimate", () -> text(v2, R.id.aed).equals("1500 PKR"));
        tap(v2, R.id.btn_go);
        conf = next(home, InternationalConfirmationActivity.class);
        assertEquals("Insufficient balance", proceed(conf));
        assertEquals(12.3, server.store().balance(GOLD), 0.001);
        assertEquals(1, server.store().transactions(GOLD).size());
    }

    @Test
    public void internationalQuickGridAndTypedAmountUseTheFirstPlan() throws Exception {
        NavigationHome home = gold();
        renamePlan("BDGP_OPEN", "Grameenphone 50-5000 BDT (open)");
        // No plan is picked here; the typed amount and the quick grid both use the first plan of
        // the list.
        View v = country(home, 4);
        AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.customgrid);
        waitFor("quick options", () -> grid.getAdapter() != null && idle(v));
        type(v, R.id.number, "1712345678");
        waitFor("lookup and products", () -> idle(v));
        // The open plan covers 50 to 5000 BDT at 25 BDT per SAR, giving 50 / 25 = 2 to 5000 / 25 =
        // 200 SAR.
        assertEquals("Amount B/W 2 - 200", ((EditText) v.findViewById(R.id.amount)).getHint().toString());
        type(v, R.id.amount, "10");
        // 10 SAR × 25 = 250 BDT.
        waitFor("estimate", () -> text(v, R.id.aed).equals("250 BDT"));
        tap(v, R.id.btn_go);
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        Bundle x = conf.getIntent().getExtras();
        assertEquals("250|10|BDGP_OPEN|Grameenphone 50-5000 BDT (open)", x.getString("amount") + "|"
                + x.getString("send_value") + "|" + x.getString("sk") + "|" + x.getString("DefaultDisplayText"));
        // The home button backs out of confirmation, and the form comes back with its number
        // cleared.
        conf.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(home).receiveResult(conf.getIntent(), shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());
        assertEquals("", text(v, R.id.number));

        type(v, R.id.number, "1712345678");
        waitFor("lookup and products", () -> idle(v));
        // The grid's first quick option sends 20 SAR for 500 BDT (20 × 25) under the same open
        // plan, with the number carried through.
        grid.getAdapter().getView(0, null, grid).performClick();
        x = next(home, InternationalConfirmationActivity.class).getIntent().getExtras();
        assertEquals("1712345678|500|20|BDGP_OPEN|Grameenphone 50-5000 BDT (open)", x.getString("number") + "|"
                + x.getString("amount") + "|" + x.getString("send_value") + "|" + x.getString("sk") + "|"
                + x.getString("plan"));
    }

    @Test
    public void uaeTopUpFromHomeTileWithOperatorLookupAndPlanPage() throws Exception {
        NavigationHome home = gold();
        // The home tile btn1 opens the international screen, and spinner position 1 then replaces
        // it with the UAE fragment.
        content(home).getView().findViewById(R.id.btn1).performClick();
        assertTrue(content(home) instanceof InternationalFragment);
        ((Spinner) content(home).getView().findViewById(R.id.spinner_country)).setSelection(1);
        waitFor("UAE screen", () -> content(home) instanceof UaeFragment);
        View v = content(home).getView();
        // Before any number is typed, the screen loads the first operator's products.
        waitFor("Etisalat products", () -> text(v, R.id.product).equals("etisalat"));
        type(v, R.id.phone, "551234567");
        // Typing a number with prefix 55 looks up the operator and reloads that operator's
        // products, with the prefix hint for it.
        waitFor("du products", () -> text(v, R.id.product).equals("du"));
        assertEquals("DU Prefix may be : 52,55,58", text(v, R.id.hint));
        type(v, R.id.amount, "10");
        // The UAE amount is mirrored one to one in SAR.
        assertEquals("10 SAR", text(v, R.id.sar));

        // Browse plan opens a web view on the operator's plan page. Returning with RESULT_CANCELED
        // leaves the form as it was.
        tap(v, R.id.browseplan);
        UAEPlansActivity plans = next(home, UAEPlansActivity.class);
        assertEquals("http://www.du.ae/personal/mobile/prepaid-plans/pay-as-you-go",
                shadowOf((WebView) plans.findViewById(R.id.webView1)).getLastLoadedUrl());
        shadowOf(home).receiveResult(plans.getIntent(), Activity.RESULT_CANCELED, null);

        tap(v, R.id.proceed);
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        View c = conf.getWindow().getDecorView();
        assertEquals("551234567|du|du|10.00SAR|AED value|10", text(c, R.id.text_number) + "|" + text(c, R.id.operator)
                + "|" + text(c, R.id.text_circle) + "|" + text(c, R.id.text_amount) + "|" + text(c, R.id.cur_val)
                + "|" + text(c, R.id.text_operator));
        // The UAE reply text differs from the international one, and the 10 SAR again takes the
        // balance from 15 to 5.
        assertEquals("success", proceed(conf));
        assertEquals(5.0, server.store().balance(GOLD), 0.001);
        JSONObject t = last();
        assertEquals("uae|551234567|10.0|du|AE_DU_TOPUP", t.get("type") + "|" + t.get("number") + "|" + t.get("amount")
                + "|" + t.get("operator") + "|" + t.getJSONObject("params").getString("SkuCode"));
    }

    @Test
    public void uaeFormChecksQuickOptionAndRefusal() throws Exception {
        NavigationHome home = gold();
        country(home, 1);
        waitFor("UAE screen", () -> content(home) instanceof UaeFragment);
        View v = content(home).getView();
        waitFor("Etisalat products", () -> text(v, R.id.product).equals("etisalat"));
        // The checks run in order: a missing number, a leading 0 (refused on typing, with a
        // toast), an unknown prefix refused by the lookup, fewer than nine digits, a missing
        // amount, and then the 5.00 to 250.00 bounds.
        tap(v, R.id.proceed);
        assertEquals("Provide a Mob No", error(v, R.id.phone));
        type(v, R.id.phone, "0501234567");
        assertEquals("Number cant start with '0'", toast());
        type(v, R.id.phone, "991234567");
        waitFor("lookup refusal", () -> "Please select any operator.".equals(toast()));
        type(v, R.id.phone, "50123456");
        tap(v, R.id.proceed);
        assertEquals("Invalid number", error(v, R.id.phone));
        type(v, R.id.phone, "501234567");
        tap(v, R.id.proceed);
        assertEquals("Provide an amount to recharge", error(v, R.id.amount));
        // A lone "." counts as no amount, not as an invalid number.
        type(v, R.id.amount, ".");
        tap(v, R.id.proceed);
        assertEquals("Provide an amount to recharge", error(v, R.id.amount));
        type(v, R.id.amount, "4");
        tap(v, R.id.proceed);
        assertEquals("Minimum value is 5.00", error(v, R.id.amount));
        type(v, R.id.amount, "300");
        tap(v, R.id.proceed);
        assertEquals("Maximum value is 250.00", error(v, R.id.amount));

        // The quick option sends its own receive value as the amount; 21 SAR is beyond the balance of 15.
        AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.intl_plns);
        // The quick option sends its receive value 20 as the amount with a send value of 21.00
        // SAR. Since 21 > 15, the server answers error and records nothing.
        grid.getAdapter().getView(0, null, grid).performClick();
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        Bundle x = conf.getIntent().getExtras();
        assertEquals("20|21.00|AE_ET_TOPUP|etisalat", x.getString("amount") + "|" + x.getString("send_value") + "|"
                + x.getString("sk") + "|" + x.getString("operator_name"));
        assertEquals("error", proceed(conf));
        assertEquals(15.0, server.store().balance(GOLD), 0.001);
        assertTrue(server.store().transactions(GOLD).isEmpty());
    }

    @Test
    public void uaeProductsThatCannotLoadFreeTheScreen() throws Exception {
        NavigationHome home = gold();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.intl));
        // The condition is already true here, so the country list is allowed to load before the
        // server address is changed.
        waitFor("countries", () -> true);
        // Nothing listens on port 1 of the local host, so the product request for the UAE screen
        // fails while the country list is already loaded.
        System.setProperty("server.url", "http://127.0.0.1:1");
        ((Spinner) content(home).getView().findViewById(R.id.spinner_country)).setSelection(1);
        waitFor("failure toast", () -> "No Internet Connection".equals(toast()));
        // The loading dialog must be dismissed after the failure, or the screen would stay
        // blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View v = content(home).getView();
        tap(v, R.id.proceed);
        // With no products loaded, no operator is chosen, so proceed only toasts.
        assertEquals("Please select any operator.", toast());
        // Choosing an operator by radio button retries the product request, which fails and frees
        // the screen again in the same way.
        tap(v, R.id.radio_du);
        waitFor("failure toast", () -> "No Internet Connection".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** InternationalPlansFragment, which nothing opens, in NavigationHome with the arguments its onCreate reads. */
    View plansFragment(NavigationHome home, String... rename) throws Exception {
        // The same body the app sends for a product list: country ISO, provider and a token the
        // test server accepts.
        JSONObject body = new JSONObject().put("iso", "PK").put("provider", "PKJZ").put("access_token", "tok-102-g1");
        String products = new JsonParser(home).OutwardSyncJSON("https://recharge.example/Hipay_api/getProducts", body)
                .get("Result");
        if (rename.length > 0) products = products.replace(rename[0], rename[1]);
        Fragment f = new InternationalPlansFragment();
        Bundle args = new Bundle();
        // param1 holds the raw product JSON, param2 the dialling prefix, param3 the country name
        // and param4 the number; iso and provider name the product source.
        for (String[] kv : new String[][]{{"param1", products}, {"param2", "+92"}, {"param3", "Pakistan"},
                {"iso", "PK"}, {"param4", "3001234567"}, {"provider", "PKJZ"}}) args.putString(kv[0], kv[1]);
        f.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, f).commit();
        return content(home).getView();
    }

    @Test
    public void plansFragmentRangedTopUpWithEstimate() throws Exception {
        NavigationHome home = gold();
        View v = plansFragment(home);
        pickPlan(v, R.id.intl_plns, 1);
        // On this screen the hint shows the plan's display text rather than a SAR range.
        assertEquals("Amount B/W Jazz 150-3750 PKR", ((EditText) v.findViewById(R.id.amount)).getHint().toString());
        // 750 PKR at 75 PKR per SAR gives the send value 10, and the balance goes from 15 to 5.
        type(v, R.id.amount, "750");
        tap(v, R.id.proceed);
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        Bundle x = conf.getIntent().getExtras();
        assertEquals("3001234567|750|10|PKJZ_OPEN|Jazz 150-3750 PKR", x.getString("number") + "|"
                + x.getString("amount") + "|" + x.getString("send_value") + "|" + x.getString("sk") + "|"
                + x.getString("DefaultDisplayText"));
        assertEquals("Complete", proceed(conf));
        assertEquals(5.0, server.store().balance(GOLD), 0.001);
        assertEquals("international", last().get("type"));
    }

    @Test
    public void plansFragmentChecksFixedPlanAndOutOfRangeEstimate() throws Exception {
        NavigationHome home = gold();
        View v = plansFragment(home);
        // Proceeding with no plan picked gives a toast.
        tap(v, R.id.proceed);
        assertEquals("Select a plan from the list", toast());
        pickPlan(v, R.id.intl_plns, 1);
        // 5000 PKR is above the plan's 3750 ceiling; the server's estimate refuses it, and its
        // code is shown as a toast.
        type(v, R.id.amount, "5000");
        tap(v, R.id.proceed);
        waitFor("refused estimate", () -> "AmountOutOfRange".equals(toast()));
        // A number with a leading 0 is refused on the number field.
        type(v, R.id.number, "0300123456");
        tap(v, R.id.proceed);
        assertEquals("Invalid number", error(v, R.id.number));
        type(v, R.id.number, "3001234567");

        // The fixed plan fills in its amount and goes to confirmation without an estimate.
        tap(v, R.id.edit);
        pickPlan(v, R.id.intl_plns, 0);
        // The fixed plan writes its receive amount into the field and goes to confirmation without
        // an estimate. The test never proceeds, so the balance stays at 15.
        assertEquals("200", text(v, R.id.amount));
        tap(v, R.id.proceed);
        InternationalConfirmationActivity conf = next(home, InternationalConfirmationActivity.class);
        Bundle x = conf.getIntent().getExtras();
        assertEquals("2.7|PKJZ_200|Jazz 200 PKR", x.getString("send_value") + "|" + x.getString("sk") + "|"
                + x.getString("DefaultDisplayText"));
        assertEquals(15.0, server.store().balance(GOLD), 0.001);
    }

    @Test
    public void plansFragmentPlanTextWithBracketsAndTheRangeOfThePickedPlan() throws Exception {
        NavigationHome home = gold();
        // Renames the fixed plan so its text contains brackets and a percent sign.
        View v = plansFragment(home, "Jazz 200 PKR", "Jazz 200 PKR (+5%)");
        pickPlan(v, R.id.intl_plns, 0);
        tap(v, R.id.edit);
        // Picking the ranged plan after the fixed one shows the ranged plan's hint, so the hint
        // follows the latest pick.
        pickPlan(v, R.id.intl_plns, 1);
        assertEquals("Amount B/W Jazz 150-3750 PKR", ((EditText) v.findViewById(R.id.amount)).getHint().toString());
        tap(v, R.id.edit);
        pickPlan(v, R.id.intl_plns, 0);
        tap(v, R.id.proceed);
        Bundle x = next(home, InternationalConfirmationActivity.class).getIntent().getExtras();
        // The bracketed text reaches confirmation unchanged, with the fixed plan's 2.7 SAR send
        // value.
        assertEquals("2.7|PKJZ_200|Jazz 200 PKR (+5%)", x.getString("send_value") + "|" + x.getString("sk") + "|"
                + x.getString("DefaultDisplayText"));
    }

    @Test
    public void pinScreenShowsDataAndGoesHome() throws Exception {
        // The PIN screen shows whatever text arrives in the "data" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InternationalPinActivity.class).putExtra("data",
                "PIN 1234-5678");
        InternationalPinActivity pin = Robolectric.buildActivity(InternationalPinActivity.class, i).setup().get();
        assertEquals("PIN 1234-5678", text(pin.getWindow().getDecorView(), R.id.int_pin_data));
        // Back finishes the screen and starts NavigationHome instead of only returning.
        pin.onBackPressed();
        assertTrue(pin.isFinishing());
        assertEquals(NavigationHome.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }
}
