/*
 * Exercises the distributor and support screens reached from NavigationHome's drawer, menu or a
 * fragment placed directly, against the store of the test server. Sign-up, the commission list and
 * mapping, commission slabs per country, complaints and call history are each checked from the UI,
 * through the store, and back. Server failures are made by pointing the server.url property at an
 * unreachable port or by stopping the server mid-test; each failure test then checks that the
 * progress dialog closes. The helpers drawer and open place a screen, fill types into fields, and
 * row reads a list row as its texts.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import layout.CallHistoryFragment;
import layout.CommissionMapFragment;
import layout.Commission_slabFragment;
import layout.ComplaintFragment;
import layout.UserRegisterFragment;

/** Distributor and support jobs from the start: register, commission, slabs, complaint, calls. */
public class DistributorJobsTest extends AppTest {
    /**
     * Distributor account used by most tests; its drawer shows the register, commission and credit
     * items.
     */
    private static final String DIST = "0509876543", DIST_PW = "dist123";

    /**
     * Registers a shop, then logs in as it with the password taken from the SMS that the store
     * recorded.
     */
    @Test
    public void registeredUserLogsInUnderTheDistributor() throws Exception {
        NavigationHome home = login(DIST, DIST_PW);
        View form = drawer(home, R.id.register, UserRegisterFragment.class);
        fill(form, R.id.name, "Oasis Mobiles");
        fill(form, R.id.email, "oasis@mail.example");
        fill(form, R.id.phone, "0507770001");
        form.findViewById(R.id.btn_signup).performClick();
        waitFor("sign-up reply", () -> toast() != null);
        assertEquals("User Oasis Mobiles registered. The password is sent to 0507770001 by SMS", toast());
        // A successful sign-up clears the name field.
        assertEquals("", text(form, R.id.name));

        JSONObject user = server.store().user("0507770001");
        assertEquals(DIST, user.getString("parent"));
        assertEquals("1", user.getString("user_type"));
        JSONObject sms = server.store().array("sms").getJSONObject(0);
        assertEquals("0507770001", sms.getString("to"));
        // Keeping only the SMS body's digits yields the password, so this relies on the password
        // being the only number in that text.
        NavigationHome newHome = login("0507770001", sms.getString("body").replaceAll("\\D", ""));
        assertEquals("Oasis Mobiles", text(newHome.getWindow().getDecorView(), R.id.hm_name));
    }

    @Test
    public void signUpThatCannotReachTheServerFreesTheForm() throws Exception {
        NavigationHome home = login(DIST, DIST_PW);
        View form = drawer(home, R.id.register, UserRegisterFragment.class);
        fill(form, R.id.name, "Oasis Mobiles");
        fill(form, R.id.email, "oasis@mail.example");
        fill(form, R.id.phone, "0507770001");
        // Set after login, so only the sign-up request fails.
        System.setProperty("server.url", "http://127.0.0.1:1");
        form.findViewById(R.id.btn_signup).performClick();
        waitFor("failure toast", () -> "No Internet Connection".equals(toast()));
        // The progress dialog must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Checks that the distributor items are hidden from a retailer and shown to a distributor,
     * then covers field validation and a refused duplicate mobile.
     */
    @Test
    public void onlyDistributorsSeeTheirItemsAndTheFormRefusesBadInput() throws Exception {
        Menu retailer = ((NavigationView) login("0501234567", "ret123").findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.register, R.id.commission, R.id.credit}) assertFalse(retailer.findItem(id).isVisible());

        NavigationHome home = login(DIST, DIST_PW);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.register, R.id.commission, R.id.credit}) assertTrue(menu.findItem(id).isVisible());
        View form = drawer(home, R.id.register, UserRegisterFragment.class);
        int users = server.store().array("users").length();
        fill(form, R.id.name, "ab");
        fill(form, R.id.email, "not-an-email");
        fill(form, R.id.phone, "050");
        form.findViewById(R.id.btn_signup).performClick();
        // Field errors are set without a request; both the two-letter name and the three-digit
        // phone are refused.
        assertEquals("at least 3 characters", ((TextView) form.findViewById(R.id.name)).getError().toString());
        assertEquals("at least 3 characters", ((TextView) form.findViewById(R.id.phone)).getError().toString());
        assertEquals("enter a valid email address", ((TextView) form.findViewById(R.id.email)).getError().toString());

        fill(form, R.id.name, "Second Shop");
        fill(form, R.id.email, "second@mail.example");
        fill(form, R.id.phone, "0501234567");
        form.findViewById(R.id.btn_signup).performClick();
        waitFor("refusal", () -> toast() != null);
        assertEquals("Mobile number 0501234567 is already registered", toast());
        // The duplicate is refused with no new user, and the existing user's name is unchanged.
        assertEquals(users, server.store().array("users").length());
        assertEquals("Rafi Mobile Shop", server.store().user("0501234567").getString("name"));
    }

    @Test
    public void commissionListPackageChangeAndReject() throws Exception {
        // A retailer recharge first, so a commission of 0.11 appears on the distributor's list.
        ReportsJobsTest.recharge(login("0501234567", "ret123"), "9847012345", "Kerala");
        NavigationHome home = login(DIST, DIST_PW);
        View screen = drawer(home, R.id.commission, CommissionMapFragment.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor("users", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Total Commission : 0.11 SAR", text(screen, R.id.text_com));
        assertEquals(Arrays.asList("Rafi Mobile Shop", "0501234567", "Retail Standard", "Commission gained : 0.11 SAR",
                "Wallet balance : 145.50 SAR"), row(list, 0));
        // The sixth text of the second user's row shows that this user's OTP is not verified.
        assertEquals("OTP not verified", row(list, 1).get(5));

        Dialog dialog = openMapping(list);
        assertEquals("Wallet Balance : 145.50", text(dialog, R.id.balance));
        // Reject closes the popup and leaves the package at "1".
        dialog.findViewById(R.id.btn_reject).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", server.store().user("0501234567").getString("commission_package"));

        // Accept with the second package selected stores "2" and reloads the list with
        // "Distributor" as the package text.
        openMapping(list).findViewById(R.id.btn_accept).performClick();
        waitFor("mapping reply", () -> "Distributor mapped to Rafi Mobile Shop".equals(toast()));
        assertEquals("2", server.store().user("0501234567").getString("commission_package"));
        waitFor("reloaded list", () -> list.getAdapter().getCount() == 2 && "Distributor".equals(row(list, 0).get(2)));
    }

    @Test
    public void commissionListThatCannotConnectClosesItsSpinner() throws Exception {
        NavigationHome home = login(DIST, DIST_PW);
        // Set after login, so only the commission request fails.
        System.setProperty("server.url", "http://127.0.0.1:1"); // the server is out of reach
        View screen = drawer(home, R.id.commission, CommissionMapFragment.class);
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor("failure", () -> "An error occured please try again .".equals(toast()));
        assertFalse(spinner.isShowing());
        fill(screen, R.id.srch, "Rafi");
        // A search on the empty list shows no rows.
        assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getCount());
    }

    @Test
    public void commissionSlabsPerCountry() throws Exception {
        // A country is picked once, as on a phone: Robolectric's own setSelection would also call the
        // listener at once, before the layout pass calls it again, and two requests would overlap.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            slabsPerCountry();
        } finally {
            // Cleared in finally so that real spinner selection does not carry into other tests.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Country 0 has no slabs; country 1 has an Airtel percentage and a surcharge; country 3 has
     * none. Finally the server is stopped and the spinner must still close.
     */
    private void slabsPerCountry() throws Exception {
        NavigationHome home = login(DIST, DIST_PW);
        Commission_slabFragment slabs = new Commission_slabFragment();
        open(home, slabs);
        // The fragment requests the slabs of the first country as soon as it opens.
        waitFor("first country's reply", () -> toast() != null);
        assertEquals("No commission slabs for this country", toast());
        ((Spinner) slabs.getView().findViewById(R.id.spinner_country)).setSelection(1);
        ListView list = (ListView) slabs.getView().findViewById(R.id.lst1);
        waitFor("slabs", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Airtel", "3.5%"), row(list, 0));
        assertEquals(Arrays.asList("Airtel- Surcharge", "6 SAR"), row(list, 1));
        ((Spinner) slabs.getView().findViewById(R.id.spinner_country)).setSelection(3);
        waitFor("Bangladesh's reply", () -> list.getCount() == 0);
        assertEquals("No commission slabs for this country", toast());
        server.stop();
        ((Spinner) slabs.getView().findViewById(R.id.spinner_country)).setSelection(1);
        // With the server down, waits only for the progress dialog to close.
        waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void complaintFromTheContactMenuIsStored() throws Exception {
        // The token is registered before login, so the stored complaint carries it as app_id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        NavigationHome home = login("0501234567", "ret123");
        shadowOf(home).clickMenuItem(R.id.action_contact);
        assertTrue(content(home) instanceof ComplaintFragment);
        View form = content(home).getView();
        form.findViewById(R.id.complaint).performClick();
        // An empty complaint is refused by the form with a toast and no request.
        assertEquals("Complaint field can not be empty", toast());

        fill(form, R.id.des, "Recharge of 9876543210 not received");
        form.findViewById(R.id.complaint).performClick();
        waitFor("ticket popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ticket) != null);
        assertEquals("Complaint registered. Ticket No: CMP1001",
                text(ShadowDialog.getLatestDialog(), R.id.ticket));
        // After the ticket popup, the field is cleared and exactly one complaint is stored.
        assertEquals("", text(form, R.id.des));
        assertEquals(1, server.store().array("complaints").length());
        JSONObject stored = server.store().array("complaints").getJSONObject(0);
        assertEquals("Recharge of 9876543210 not received", stored.getString("message"));
        assertEquals("0501234567", stored.getString("username"));
        assertEquals("fcm-token-1", stored.getString("app_id"));

        fill(form, R.id.des, "Second complaint");
        server.stop();
        form.findViewById(R.id.complaint).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // With the server stopped, the wait dialog closes and no second complaint is stored.
        waitFor("the failure", () -> !wait.isShowing());
        assertEquals(1, server.store().array("complaints").length());
    }

    /**
     * Ampersand, plus, percent and an accented letter must all reach the store exactly as typed.
     */
    @Test
    public void complaintWithAmpersandPlusAndPercentIsStoredAsTyped() throws Exception {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        NavigationHome home = login("0501234567", "ret123");
        shadowOf(home).clickMenuItem(R.id.action_contact);
        View form = content(home).getView();
        fill(form, R.id.des, "Card 5+5 at 50% off & no PIN, café");
        form.findViewById(R.id.complaint).performClick();
        waitFor("stored", () -> server.store().array("complaints").length() == 1);
        assertEquals("Card 5+5 at 50% off & no PIN, café",
                server.store().array("complaints").getJSONObject(0).getString("message"));
    }

    /**
     * Each row reads as the start time, number, end time, seconds and cost, with the newest call
     * first.
     */
    @Test
    public void callHistoryListsTheSubscribersCallsNewestFirst() throws Exception {
        NavigationHome home = login(DIST, DIST_PW);
        ListView list = (ListView) open(home, new CallHistoryFragment()).findViewById(R.id.lst1);
        waitFor("calls", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("08-03-2024 18:40:11", "00918891234567", "2024-03-08 18:41:11", "60", "0.30"),
                row(list, 0));
        assertEquals("07-03-2024 10:15:02", row(list, 1).get(0));
    }

    @Test
    public void callHistoryWithAPasswordOfReservedCharacters() throws Exception {
        // The stored password is changed first, so the login and the history request both carry
        // the reserved characters.
        server.store().user(DIST).put("password", "d&st 1+2%");
        NavigationHome home = login(DIST, "d&st 1+2%");
        ListView list = (ListView) open(home, new CallHistoryFragment()).findViewById(R.id.lst1);
        waitFor("calls", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * An account with no calls gets a toast and is sent back to the home screen.
     */
    @Test
    public void callHistoryWithoutCallsReturnsHome() throws Exception {
        NavigationHome home = login("0502345678", "gold123");
        open(home, new CallHistoryFragment());
        waitFor("no calls", () -> "No Calls Found".equals(toast()));
        assertTrue(content(home) instanceof HomeFragment);
    }

    @Test
    public void callHistoryLeftBeforeTheReply() throws Exception {
        NavigationHome home = login("0502345678", "gold123");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, new CallHistoryFragment())
                .addToBackStack(null).commit();
        // The screen is popped before the reply; whatever the reply does, home must stay in place.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitFor("reply", () -> true);
        assertTrue(content(home) instanceof HomeFragment);
    }

    @Test
    public void callHistoryReplyWhileTheAppIsInTheBackground() throws Exception {
        NavigationHome home = login("0502345678", "gold123");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, new CallHistoryFragment())
                .addToBackStack(null).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        // Saving instance state puts the fragment manager into its saved state, and the reply's
        // return to home must still happen.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        waitFor("no calls", () -> "No Calls Found".equals(toast()));
        assertTrue(content(home) instanceof HomeFragment);
    }

    private static View drawer(NavigationHome home, int item, Class<? extends Fragment> screen) {
        // Calls the activity's selection handler directly, as a drawer tap would, and requires
        // exactly the expected fragment class.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        Fragment f = content(home);
        assertEquals(screen, f.getClass());
        return f.getView();
    }

    private static View open(NavigationHome home, Fragment f) {
        // Added to the back stack, so popBackStackImmediate can leave the screen.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, f)
                .addToBackStack(null).commit();
        return content(home).getView();
    }

    /** Taps the first user and picks the second package in the mapping popup. */
    private static Dialog openMapping(ListView list) throws Exception {
        // Taps user 0 to open the mapping popup, whose name field must show that user.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rafi Mobile Shop", text(dialog, R.id.name));
        ((Spinner) dialog.findViewById(R.id.spinner_plan)).setSelection(1);
        // Selection 1 picks the second package in the popup's spinner.
        waitFor("package picked", () -> true);
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void fill(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    private static List<String> row(ListView list, int position) {
        // Copies the texts of a freshly built row view into a new list, which the asserts compare
        // against expected values.
        return new ArrayList<String>(texts(list.getAdapter().getView(position, null, list)));
    }
}
