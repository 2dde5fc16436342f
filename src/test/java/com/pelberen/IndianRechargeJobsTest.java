/*
 * Walks a retailer with a server balance of 150.00 through the Indian mobile, DTH, landline, data
 * card and electricity forms. Each test opens a form from the drawer, a home tile or a direct
 * transaction, types into its fields and waits for the number lookups and plan lists to load. It
 * then goes through the confirmation screen and checks the balance, transaction record and toast
 * that the test server leaves behind. The static helpers carry the shared steps: drawer opens a
 * form, type and selected write and read fields, pick chooses a plan row and returns the picker's
 * result, proceed runs the confirmation, and notAnAmount checks the lone decimal point. Some tests
 * point the server.url property at an address that cannot be reached, or at one that answers a
 * picture, to see how the screens cope, then restore it.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import Model.BrowsePlanModel;
import Model.RechargeModel;
import layout.Data_card_Fragment;
import layout.Dth_Fragment;
import layout.KsebFragment;
import layout.Landline_Fragment;
import layout.Recharge_Fragment;

/** Indian mobile, DTH, landline and electricity jobs, from log-in to the server's balance. */
public class IndianRechargeJobsTest extends AppTest {

    /**
     * Every test logs in with this retailer; its server balance of 150.00 is the starting point of
     * each balance check below.
     */
    static final String RETAILER = "0501234567";

    /** Opens a drawer item as the user's tap would and returns the screen it shows. */
    static Fragment drawer(NavigationHome home, int item) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        return content(home);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String error(View root, int id) {
        // String.valueOf turns a missing error into the text null, so comparing it with an
        // expected message fails instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getError());
    }

    static String selected(View root, int spinner) {
        Object item = ((Spinner) root.findViewById(spinner)).getSelectedItem();
        // An empty spinner gives an empty string, so waits that compare the selection keep polling
        // instead of throwing before the lookup fills it.
        return item == null ? "" : ((RechargeModel) item).getValue();
    }

    /** Waits for the confirmation screen's balance check, taps Proceed and waits for the reply's toast. */
    static void proceed(ConfirmationActivity confirm, String reply) throws Exception {
        // Proceed is tapped only after the confirmation screen has stored its balance under
        // MyPrefs; the stored value is the balance before the debit, as the mobile test's 150.00
        // shows.
        waitFor("balance check", () -> confirm.getSharedPreferences("MyPrefs", 0).contains("balance"));
        confirm.findViewById(R.id.button_proceed).performClick();
        // The screen must be finishing on the tap itself; the later toast tells success from the
        // server's refusal text.
        assertTrue(confirm.isFinishing());
        waitFor(reply, () -> reply.equals(toast()));
    }

    /** In the plan browser: waits for the tabs, opens one and picks the plan row with the amount. */
    static Intent pick(BrowseTabActivity browse, List<String> tabs, int tab, String amount) throws Exception {
        TabLayout bar = (TabLayout) browse.findViewById(R.id.tabs2);
        // The tabs are built from the plan types of the reply, so their count is polled before
        // their titles are compared in order.
        waitFor("plan tabs", () -> bar.getTabCount() == tabs.size());
        for (int i = 0; i < tabs.size(); i++) assertEquals(tabs.get(i), bar.getTabAt(i).getText().toString());
        bar.getTabAt(tab).select();
        // A one-element array lets the polling lambda hand the found list out, since a lambda can
        // only capture effectively final locals.
        ListView[] list = new ListView[1];
        waitFor("plans of the tab", () -> {
            // Only the fragment with the user-visible hint and a built view belongs to the open
            // tab; the wait also needs rows and a hidden progress bar, so the list holds a
            // finished reply.
            for (Fragment f : browse.getSupportFragmentManager().getFragments())
                if (f.getUserVisibleHint() && f.getView() != null) list[0] = (ListView) f.getView().findViewById(R.id.list_plans);
            return list[0] != null && list[0].getCount() > 0 && browse.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
        });
        return pick(browse, list[0], amount);
    }

    /** Picks the row with the amount in a plan list and returns the screen's result. */
    static Intent pick(Activity screen, ListView list, String amount) {
        // Every row whose amount equals the text is clicked, each with a freshly built row view
        // and its position as id; if no row matches, nothing is clicked and the finishing check
        // below fails.
        for (int i = 0; i < list.getCount(); i++)
            if (((BrowsePlanModel) list.getItemAtPosition(i)).getAmount().equals(amount))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertTrue(screen.isFinishing());
        // The picked plan comes back as RESULT_OK with an intent for the calling screen, which
        // carries the amount extra checked in the older picker test.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void mobileRechargeFromDrawerTakesSarPriceOffBalanceAndRecordsIt() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment form = drawer(home, R.id.intl);
        assertTrue(form instanceof Recharge_Fragment);
        View v = form.getView();
        type(v, R.id.edit_mobile_number, "9847012345");
        // The lookup fills both spinners; also waiting for the progress bar to hide keeps the
        // amount from being typed while a request is still running.
        waitFor("operator and circle from the number", () -> selected(v, R.id.spinner_operator).equals("Airtel")
                && selected(v, R.id.spinner_circles).equals("Kerala")
                && v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        type(v, R.id.edit_amount, "100");
        // 100 at the retailer's sell price gives 4.50 SAR; the same rate turns 10 into 0.45 and
        // 5000 into 225.00 in the tests below.
        assertEquals("SAR :4.50", text(v, R.id.edit_aed));
        v.findViewById(R.id.button_proceed_recharge).performClick();

        ConfirmationActivity confirm = next(home, ConfirmationActivity.class);
        View c = confirm.getWindow().getDecorView();
        assertEquals("9847012345", text(c, R.id.text_number));
        assertEquals("Airtel", text(c, R.id.text_operator));
        assertEquals("Kerala", text(c, R.id.text_circle));
        assertEquals("4.50", text(c, R.id.aed_amount));
        proceed(confirm, "success");
        // The 150.00 under MyPrefs is the balance read before the debit, while the server now
        // holds 150.00 minus 4.50, that is 145.5.
        assertEquals("150.00", confirm.getSharedPreferences("MyPrefs", 0).getString("balance", null));
        assertEquals(145.5, server.store().balance(RETAILER), 0.001);
        // Exactly one transaction records what the form sent: the SAR amount, the names from both
        // spinners and prepaid as the post_pre parameter.
        List<JSONObject> txns = server.store().transactions(RETAILER);
        assertEquals(1, txns.size());
        JSONObject t = txns.get(0);
        assertEquals("mobile", t.getString("type"));
        assertEquals("9847012345", t.getString("number"));
        assertEquals(4.5, t.getDouble("amount"), 0.001);
        assertEquals("Airtel", t.getString("operator_name"));
        assertEquals("Kerala", t.getString("circle_name"));
        assertEquals("prepaid", t.getJSONObject("params").getString("post_pre"));

        // Handing the confirmation's result back to home must replace the form with the home
        // fragment.
        shadowOf(home).receiveResult(confirm.getIntent(), Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(content(home) instanceof HomeFragment);
    }

    @Test
    public void amountWithoutASellPriceAndCancelledPicksKeepTheForm() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // The home balance request finishes against the real server before server.url is pointed
        // at an address it cannot reach, so only the form's sell price request goes astray.
        waitFor("balance", () -> home.getBalance() != null);
        System.setProperty("server.url", "http://127.0.0.1:1");
        View v = drawer(home, R.id.intl).getView();
        waitFor("sell price request", () -> true);
        type(v, R.id.edit_amount, "100");
        // Without a sell price, any amount converts to 0.0.
        assertEquals("SAR :0.0", text(v, R.id.edit_aed));
        System.setProperty("server.url", server.url());
        // The real address is restored before the number is typed; after the operator lookup, 100
        // converts to 4.50 again, while a lone decimal point still gives 0.0 and is refused as an
        // amount.
        type(v, R.id.edit_mobile_number, "9847012345");
        waitFor("operator", () -> selected(v, R.id.spinner_operator).equals("Airtel"));
        type(v, R.id.edit_amount, ".");
        assertEquals("SAR :0.0", text(v, R.id.edit_aed));
        notAnAmount(home, v, R.id.button_proceed_recharge);
        type(v, R.id.edit_amount, "100");
        assertEquals("SAR :4.50", text(v, R.id.edit_aed));

        v.findViewById(R.id.image_pick_contact).performClick();
        Intent contacts = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, contacts.getAction());
        // Cancelled results from the contact picker and the plan browser must leave the form, its
        // number and its amount untouched.
        shadowOf(home).receiveResult(contacts, Activity.RESULT_CANCELED, null);
        v.findViewById(R.id.text_browse_plan).performClick();
        shadowOf(home).receiveResult(next(home, BrowseTabActivity.class).getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(content(home) instanceof Recharge_Fragment);
        assertEquals("9847012345", text(v, R.id.edit_mobile_number));
        assertEquals("100", text(v, R.id.edit_amount));
    }

    @Test
    public void browsePlansFromHomeTileFillsTheAmountOfThePickedPlan() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // The btn3 tile on the home fragment opens the same mobile recharge form as the drawer
        // item.
        content(home).getView().findViewById(R.id.btn3).performClick();
        Fragment form = content(home);
        assertTrue(form instanceof Recharge_Fragment);
        View v = form.getView();
        type(v, R.id.edit_mobile_number, "9847012345");
        waitFor("operator", () -> selected(v, R.id.spinner_operator).equals("Airtel"));
        v.findViewById(R.id.text_browse_plan).performClick();
        BrowseTabActivity browse = next(home, BrowseTabActivity.class);
        // Tab 1 is Top up; its plan of 10 fills the amount and converts to 0.45 SAR.
        Intent picked = pick(browse, Arrays.asList("Full Talktime", "Top up", "3G/4G Data"), 1, "10");
        shadowOf(home).receiveResult(browse.getIntent(), Activity.RESULT_OK, picked);
        assertEquals("10", text(v, R.id.edit_amount));
        assertEquals("SAR :0.45", text(v, R.id.edit_aed));
        assertTrue(content(home) instanceof Recharge_Fragment);
    }

    @Test
    public void dthRechargeWithBrowsedPlan() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment form = drawer(home, R.id.Dth);
        assertTrue(form instanceof Dth_Fragment);
        View v = form.getView();
        type(v, R.id.edit_account_number, "01234567890");
        // An 11-digit card number starting with 0 selects Dish TV DTH and shows the card number
        // hint.
        waitFor("operator from the card number", () -> selected(v, R.id.spinner_dth).equals("Dish TV DTH")
                && v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals("Card number should start with 0 and have only 11 digit", text(v, R.id.hint));
        v.findViewById(R.id.text_browse_plan).performClick();
        BrowseTabActivity browse = next(home, BrowseTabActivity.class);
        // The Monthly plan of 250 converts to 11.75 SAR, which leaves 150.00 minus 11.75, that is
        // 138.25, on the server; DTH has no circle, so that line is hidden on the confirmation.
        Intent picked = pick(browse, Arrays.asList("Monthly", "Annual"), 0, "250");
        shadowOf(home).receiveResult(browse.getIntent(), Activity.RESULT_OK, picked);
        assertEquals("SAR :11.75", text(v, R.id.edit_aed));
        v.findViewById(R.id.button_proceed_recharge).performClick();

        ConfirmationActivity confirm = next(home, ConfirmationActivity.class);
        assertEquals(View.GONE, confirm.findViewById(R.id.text_circle).getVisibility());
        assertEquals("11.75", text(confirm.getWindow().getDecorView(), R.id.aed_amount));
        proceed(confirm, "success");
        assertEquals(138.25, server.store().balance(RETAILER), 0.001);
        JSONObject t = server.store().transactions(RETAILER).get(0);
        assertEquals("dth", t.getString("type"));
        assertEquals("01234567890", t.getString("number"));
        assertEquals("Dish TV DTH", t.getString("operator_name"));
    }

    @Test
    public void dthAmountTypedWithoutASellPriceOrAsALoneDecimalPoint() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        System.setProperty("server.url", "http://127.0.0.1:1"); // the sell-price request cannot connect
        View v = drawer(home, R.id.Dth).getView();
        waitFor("failed sell price", () -> true);
        type(v, R.id.edit_amount, "250");
        assertEquals("SAR :0.0", text(v, R.id.edit_aed));

        System.setProperty("server.url", server.url());
        ((Spinner) v.findViewById(R.id.spinner_dth)).setSelection(1);
        waitFor("sell price", () -> v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        type(v, R.id.edit_amount, ".");
        assertEquals("SAR :0.0", text(v, R.id.edit_aed));
        // This card number lacks the leading 0, yet the amount error is the one that appears.
        type(v, R.id.edit_account_number, "1234567890");
        notAnAmount(home, v, R.id.button_proceed_recharge);
    }

    /** Proceed with "." as the amount: the form asks for an amount and no confirmation opens. */
    static void notAnAmount(NavigationHome home, View form, int proceed) {
        // The error must sit on the amount field and no activity may start; getNextStartedActivity
        // also takes a started intent off Robolectric's queue, so each call sees only starts made
        // since the last one.
        form.findViewById(proceed).performClick();
        assertEquals("Provide an amount to recharge", ((TextView) form.findViewById(R.id.edit_amount)).getError().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void landlineBillWithAccountNumberAddsSurcharge() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment form = drawer(home, R.id.Landline);
        assertTrue(form instanceof Landline_Fragment);
        View v = form.getView();
        ((Spinner) v.findViewById(R.id.spinner_operator)).setSelection(1);
        waitFor("account number field", () -> v.findViewById(R.id.edit_account_number).getVisibility() == View.VISIBLE);
        type(v, R.id.edit_telephone_number, "0471234567");
        type(v, R.id.edit_account_number, "ACC778");
        type(v, R.id.edit_amount, ".");
        assertEquals("SAR :0.0", text(v, R.id.edit_aed));
        notAnAmount(home, v, R.id.button_proceed_payment);
        type(v, R.id.edit_amount, "500");
        // 500 gives 22.59 SAR; the server then holds 150.00 minus 22.59, that is 127.41, and the
        // account number travels as the optional1 parameter.
        assertEquals("SAR :22.59", text(v, R.id.edit_aed));
        v.findViewById(R.id.button_proceed_payment).performClick();

        ConfirmationActivity confirm = next(home, ConfirmationActivity.class);
        assertEquals("BSNL Landline", text(confirm.getWindow().getDecorView(), R.id.text_operator));
        assertEquals("22.59", text(confirm.getWindow().getDecorView(), R.id.aed_amount));
        proceed(confirm, "success");
        assertEquals(127.41, server.store().balance(RETAILER), 0.001);
        JSONObject t = server.store().transactions(RETAILER).get(0);
        assertEquals("landline", t.getString("type"));
        assertEquals("BSNL Landline", t.getString("operator_name"));
        assertEquals("ACC778", t.getJSONObject("params").getString("optional1"));
        shadowOf(home).receiveResult(confirm.getIntent(), Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(content(home) instanceof HomeFragment);
    }

    @Test
    public void electricityBillAboveThousandPaysKsebPriceWithSurcharge() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment form = drawer(home, R.id.kseb);
        assertTrue(form instanceof KsebFragment);
        View v = form.getView();
        type(v, R.id.mobile_number, "9847012345");
        type(v, R.id.consumer_no, "1155123456789");
        type(v, R.id.edit_amount, "1200");
        // 1200 gives 55.52 SAR and leaves 150.00 minus 55.52, that is 94.48, on the server.
        assertEquals("SAR :55.52", text(v, R.id.edit_aed));
        v.findViewById(R.id.button_proceed_recharge).performClick();

        // The electricity confirmation shows the consumer number in its operator line, and here
        // Proceed is tapped without waiting for a balance check.
        KsebConfirmActivity confirm = next(home, KsebConfirmActivity.class);
        assertEquals("1155123456789", text(confirm.getWindow().getDecorView(), R.id.text_operator));
        confirm.findViewById(R.id.button_proceed).performClick();
        waitFor("result", () -> "success".equals(toast()));
        assertEquals(94.48, server.store().balance(RETAILER), 0.001);
        JSONObject t = server.store().transactions(RETAILER).get(0);
        assertEquals("electricity", t.getString("type"));
        assertEquals("1155123456789", t.getString("number"));
        assertEquals("9847012345", t.getJSONObject("params").getString("contactmobile"));
        // On success the screen finishes and starts the home screen again.
        assertTrue(confirm.isFinishing());
        next(confirm, NavigationHome.class);
    }

    @Test
    public void balanceTooLowShowsServerRefusalAndKeepsBalance() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        View v = drawer(home, R.id.intl).getView();
        type(v, R.id.edit_mobile_number, "9847012345");
        waitFor("operator", () -> selected(v, R.id.spinner_operator).equals("Airtel")
                && v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // At the same rate, 5000 converts to 225.00 SAR, more than the 150.00 held, so the toast
        // is the server's refusal and neither a transaction nor a balance movement is recorded.
        type(v, R.id.edit_amount, "5000");
        v.findViewById(R.id.button_proceed_recharge).performClick();
        proceed(next(home, ConfirmationActivity.class), "Insufficient balance: 225.00 SAR needed, 150.00 SAR available");
        assertEquals(150.0, server.store().balance(RETAILER), 0.001);
        assertTrue(server.store().transactions(RETAILER).isEmpty());
        assertTrue(server.store().movements(RETAILER).isEmpty());
    }

    @Test
    public void formChecksStopBeforeConfirmation() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        View v = drawer(home, R.id.intl).getView();
        v.findViewById(R.id.text_browse_plan).performClick();
        // Browse plan with no operator chosen only shows a toast.
        assertEquals("Select Any Operator", toast());
        v.findViewById(R.id.button_proceed_recharge).performClick();
        // Each Proceed tap reports the first failing check: a missing number, then a missing
        // amount, then a missing circle for a number the lookup cannot place.
        assertEquals("Provide a Mob No", error(v, R.id.edit_mobile_number));
        type(v, R.id.edit_mobile_number, "5551234567");
        v.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Provide an amount to recharge", error(v, R.id.edit_amount));
        waitFor("unknown number looked up", () -> v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        type(v, R.id.edit_amount, "100");
        v.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Select circle", toast());

        View d = drawer(home, R.id.Dth).getView();
        d.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Provide a DTH No", error(d, R.id.edit_account_number));
        // 0123 is too short for a card number; Dish TV is picked by hand, and the bad number shows
        // as a toast rather than as a field error.
        type(d, R.id.edit_account_number, "0123");
        ((Spinner) d.findViewById(R.id.spinner_dth)).setSelection(0);
        waitFor("Dish TV", () -> selected(d, R.id.spinner_dth).equals("Dish TV DTH")
                && d.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        type(d, R.id.edit_amount, "250");
        d.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Invalid card number", toast());

        View l = drawer(home, R.id.Landline).getView();
        l.findViewById(R.id.button_proceed_payment).performClick();
        assertEquals("Provide a Land Line No", error(l, R.id.edit_telephone_number));
        // A five-digit landline number is refused even when an amount is given.
        type(l, R.id.edit_telephone_number, "04712");
        type(l, R.id.edit_amount, "500");
        l.findViewById(R.id.button_proceed_payment).performClick();
        assertEquals("Invalid number", error(l, R.id.edit_telephone_number));

        View k = drawer(home, R.id.kseb).getView();
        k.findViewById(R.id.button_proceed_recharge).performClick();
        // The empty-form error lands on the mobile number field; an 8-digit consumer number is
        // refused, while the 13-digit one passes on to the amount check.
        assertEquals("Provide a consumer No", error(k, R.id.mobile_number));
        type(k, R.id.mobile_number, "9847012345");
        type(k, R.id.consumer_no, "11551234");
        k.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Invalid consumer number", error(k, R.id.consumer_no));
        type(k, R.id.consumer_no, "1155123456789");
        k.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Provide an amount", error(k, R.id.edit_amount));

        // No form started an activity, and the balance is still the 150.00 the retailer began
        // with.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(150.0, server.store().balance(RETAILER), 0.001);
    }

    @Test
    public void olderPlanPickersListOnePlanTypeAtATime() throws Exception {
        login(RETAILER, "ret123");
        // The older picker reads operator, circle and isMobile from its intent; these values list
        // one Full Talktime plan, and the second spinner entry shows two Top up plans.
        Intent mobile = new Intent().putExtra("key_operator", "1").putExtra("key_circle", "11").putExtra("isMobile", true);
        browse_plans plans = Robolectric.buildActivity(browse_plans.class, mobile).setup().get();
        ListView list = (ListView) plans.findViewById(R.id.list_plan_type);
        waitFor("Full Talktime plans", () -> list.getAdapter() != null && list.getCount() == 1);
        ((Spinner) plans.findViewById(R.id.spinner_plan_type)).setSelection(1);
        waitFor("Top up plans", () -> list.getCount() == 2);
        assertEquals("100", pick(plans, list, "100").getStringExtra("amount"));
        // Without an isMobile extra, the same screen lists the one DTH Monthly plan for operator
        // 18.
        Intent dthPlans = new Intent().putExtra("key_operator", "18").putExtra("key_circle", "1");
        ListView monthly = (ListView) Robolectric.buildActivity(browse_plans.class, dthPlans).setup().get()
                .findViewById(R.id.list_plan_type);
        waitFor("DTH Monthly plans", () -> monthly.getAdapter() != null && monthly.getCount() == 1);

        Intent dth = new Intent().putExtra("key_operator", "18").putExtra("key_circle", "1").putExtra("isMobile", false);
        // With isMobile false this picker starts on Monthly; the third entry has no Add-on packs,
        // so the list empties and text_toast shows, and Annual then brings back one row and the
        // visible list.
        BrowsePlansActivity older = Robolectric.buildActivity(BrowsePlansActivity.class, dth).setup().get();
        ListView rows = (ListView) older.findViewById(R.id.list_plan_type);
        waitFor("Monthly plans", () -> rows.getAdapter() != null && rows.getCount() == 1);
        ((Spinner) older.findViewById(R.id.spinner_plan_type)).setSelection(2);
        waitFor("no Add-on packs", () -> rows.getCount() == 0);
        assertEquals(View.VISIBLE, older.findViewById(R.id.text_toast).getVisibility());
        ((Spinner) older.findViewById(R.id.spinner_plan_type)).setSelection(1);
        waitFor("Annual plans", () -> rows.getCount() == 1 && rows.getVisibility() == View.VISIBLE);
        assertEquals("2500", pick(older, rows, "2500").getStringExtra("amount"));
    }

    @Test
    public void olderPlanPickerEndsItsWaitWhenTheReplyIsNotJson() throws Exception {
        login(RETAILER, "ret123");
        System.setProperty("server.url", server.url() + "/images"); // every path answers a picture
        Intent mobile = new Intent().putExtra("key_operator", "1").putExtra("key_circle", "11").putExtra("isMobile", true);
        browse_plans plans = Robolectric.buildActivity(browse_plans.class, mobile).setup().get();
        // The progress bar must leave the visible state even though the reply cannot be read as
        // JSON.
        waitFor("progress hidden", () -> plans.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
    }

    @Test
    public void dataCardScreenOpenedAsTheCodeWouldRecharges() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // The data card form is placed directly in the content area rather than through a drawer
        // item.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_navigation_home, new Data_card_Fragment()).commit();
        View v = content(home).getView();
        v.findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Provide a Data card No", error(v, R.id.edit_data_card_number));
        type(v, R.id.edit_data_card_number, "9876543210");
        type(v, R.id.edit_amount, "100");
        v.findViewById(R.id.button_proceed_recharge).performClick();

        ConfirmationActivity confirm = next(home, ConfirmationActivity.class);
        assertEquals("Reliance NetConnect+", text(confirm.getWindow().getDecorView(), R.id.text_operator));
        assertEquals("4.50", text(confirm.getWindow().getDecorView(), R.id.aed_amount));
        proceed(confirm, "success");
        assertEquals(145.5, server.store().balance(RETAILER), 0.001);
        // 100 converts to 4.50 as in the mobile test; the confirmation names Reliance NetConnect+,
        // and the server records its operator code 4.
        assertEquals("4", server.store().transactions(RETAILER).get(0).getJSONObject("params").getString("operator"));
    }
}
