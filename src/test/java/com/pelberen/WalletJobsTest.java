/*
 * Drives the app's wallet features from a logged-in session under Robolectric, checking both what
 * the screens show and what the server's store holds afterwards. Each test logs in as one of three
 * accounts and acts the way a user would: drawer items, the toolbar's notification badge, list
 * rows, dialog buttons, or messages handed straight to the messaging service. It then waits for a
 * toast, a screen change or a store value. Some tests force failures by editing store records,
 * stopping the server or changing the "server.url" system property. The static helpers at the end
 * turn these UI steps into single calls, and freshPhone resets shared state before every test.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import layout.CreditFragment;
import layout.CreditListFragment;
import layout.HistoryFilterFragment;
import layout.Notif_distributorFragment;
import layout.Notif_userFragment;
import layout.WalletFilterFragment;
import layout.WalletHistoryFragment;
import layout.WalletRequestFragment;
import layout.pin_to_pin_Fragment;
import layout.transactionhist;

/** Wallet requests, push messages, notification tabs, wallet history, pin to pin and credit, from log-in. */
public class WalletJobsTest extends AppTest {
    /**
     * Account numbers used in the store; the assertions show them starting at balances of 150
     * (RAFI), 15 (GULF) and 5000 (DIST). Only RAFI and DIST log in, with "ret123" and "dist123".
     */
    static final String RAFI = "0501234567", GULF = "0502345678", DIST = "0509876543";

    /**
     * Runs before each test, so each test starts with a registered tone and a fresh broadcast
     * manager.
     */
    @Before
    public void freshPhone() throws Exception {
        // The host's part: the phone can play the app's own tone, and pushes reach only this test's
        // screens (the support library keeps one broadcast manager for the whole JVM).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pelberen/" + R.raw.finalplay),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // mInstance is the private static singleton field. Clearing it makes the next getInstance
        // call build a new manager, which drops receivers that activities from earlier tests
        // registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A retailer's request goes to the distributor linked to it and then shows up on the
     * retailer's own Distributor notification tab.
     */
    @Test
    public void walletRequestIsStoredForTheDistributorAndListedUnderDistributorTab() throws Exception {
        NavigationHome home = login(RAFI, "ret123");
        View form = drawer(home, R.id.wallet_request, WalletRequestFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_amount)).setText("40");
        ((EditText) form.findViewById(R.id.des)).setText("for weekend sales");
        // The click sends the request; the reply arrives later, so the checks below wait instead
        // of asserting at once.
        form.findViewById(R.id.button_request).performClick();
        waitFor("reply", () -> "Request sent to Desert Distribution".equals(toast()));
        waitFor("home", () -> content(home) instanceof HomeFragment);
        // The store starts with two requests (ids 1 and 2), so the new one is looked up as id 3;
        // the amount "40" is expected back formatted as "40.00".
        JSONObject r = request("3");
        assertEquals(RAFI + " " + DIST + " 40.00 pending", r.getString("from") + " " + r.getString("to") + " "
                + r.getString("amount") + " " + r.getString("status"));

        View list = notifications(home, 0);
        // The Distributor tab lists the existing request plus the new one, so the new request is
        // row index 1.
        waitFor("rows", () -> rows(list, R.id.lst1).size() == 2);
        assertEquals("3 pending Desert Distribution", cells(list, R.id.lst1, 1, R.id.ticket, R.id.question, R.id.name));
    }

    /**
     * table_id "1" names the pending 100 SAR request from RAFI. Accepting it from the popup moves
     * money: DIST 5000 - 100 = 4900 and RAFI 150 + 100 = 250.
     */
    @Test
    public void pushedWalletRequestAcceptedOnHomeMovesBalances() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        push("HIPAY-WALLET", "Rafi Mobile Shop requests 100 SAR", "1");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Rafi Mobile Shop requests 100 SAR", text(popup.getWindow().getDecorView(), R.id.des));
        popup.findViewById(R.id.btn_accept).performClick();
        waitFor("reply", () -> "Request accepted: 100.00 SAR sent to Rafi Mobile Shop".equals(toast()));
        assertEquals(4900.0, server.store().balance(DIST), 0.001);
        assertEquals(250.0, server.store().balance(RAFI), 0.001);
        assertEquals("approved", request("1").getString("status"));
        // The home balance label refreshes on its own after acceptance; it is polled because the
        // refresh is asynchronous.
        waitFor("balance", () -> "4900.00 SAR".equals(text(home.getWindow().getDecorView(), R.id.hm_bal)));
    }

    /**
     * Pushes titled "HIPAY" and "HIPAY-WALLET-RESPONSE" carry no table_id. Each shows its message
     * in the popup's ticket field and starts the tone on whichever screen is in front: first home,
     * then the confirmation screen.
     */
    @Test
    public void resultAndResponsePushesShowTheirPopupWithSound() throws Exception {
        NavigationHome home = login(RAFI, "ret123");
        push("HIPAY", "Recharge of 10 SAR to 9847012345 success", null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Recharge of 10 SAR to 9847012345 success", text(popup.getWindow().getDecorView(), R.id.ticket));
        // STARTED can only be reached because freshPhone registered media info for the tone's
        // resource URI.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(home.mp).getState());
        // The "later" button only dismisses the popup.
        popup.findViewById(R.id.later).performClick();
        assertFalse(popup.isShowing());

        Intent confirm = new Intent(home, ConfirmationActivity.class).putExtra("number", "9847012345")
                .putExtra("amount", "10").putExtra("key_operator", "1").putExtra("value_operator", "Airtel")
                .putExtra("key_circle", "11").putExtra("value_circle", "Kerala").putExtra("conversion", "1")
                .putExtra("post_pre", "prepaid").putExtra("recharge_type", "0");
        // The extras mirror what a recharge flow would pass, so the confirmation screen can be set
        // up and can then receive the next push.
        ConfirmationActivity screen = Robolectric.buildActivity(ConfirmationActivity.class, confirm).setup().get();
        push("HIPAY-WALLET-RESPONSE", "Your wallet request of 40 SAR is complete", null);
        Dialog response = ShadowDialog.getLatestDialog();
        assertEquals("Your wallet request of 40 SAR is complete",
                text(response.getWindow().getDecorView(), R.id.ticket));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mp).getState());
    }

    /**
     * The same wallet push, this time received while the plans screen is in front. Rejecting
     * request 1 changes its status only; balances stay at DIST 5000 and RAFI 150.
     */
    @Test
    public void walletPushOnPlansScreenRejectsTheRequestItNames() throws Exception {
        // The token saved at login is read so the log lines can be searched for it below.
        String token = login(DIST, "dist123").getSharedPreferences("MyPrefs", 0).getString("token", null);
        Robolectric.buildActivity(BrowsePlansActivity.class,
                new Intent().putExtra("isMobile", true).putExtra("key_operator", "1")).setup().get();
        push("HIPAY-WALLET", "Rafi Mobile Shop requests 100 SAR", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reject).performClick();
        // Polled, because the rejection reaches the store only after the request finishes.
        waitFor("rejected", () -> "rejected".equals(request("1").getString("status")));
        assertEquals(5000.0, server.store().balance(DIST), 0.001);
        assertEquals(150.0, server.store().balance(RAFI), 0.001);
        // No line logged under the "data" tag may contain the session token.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("data")) assertFalse(line.msg.contains(token));
    }

    /**
     * The User tab, seen by the distributor, lists requests made to it. Approving the pending
     * request 1 of 100 raises the shown due from 25.5 to 25.5 + 100 = 125.5 and moves the same
     * balances as the push path.
     */
    @Test
    public void userTabListsRequestsAndApprovesOne() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        View list = notifications(home, 1);
        waitFor("rows", () -> rows(list, R.id.lst1).size() == 2);
        assertEquals("1 pending Rafi Mobile Shop", cells(list, R.id.lst1, 0, R.id.ticket, R.id.question, R.id.name));
        assertEquals("Total User Due Amount SAR : 25.5", text(list, R.id.u_due));

        ListView lv = (ListView) list.findViewById(R.id.lst1);
        // Taps row 0 (request 1), which opens the same accept/reject popup that a push shows.
        lv.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        // The due text changes only after the tab reloads its list, so it serves as the signal
        // that the reload finished.
        waitFor("reloaded", () -> "Total User Due Amount SAR : 125.5".equals(text(list, R.id.u_due)));
        assertEquals("1 approved Rafi Mobile Shop", cells(list, R.id.lst1, 0, R.id.ticket, R.id.question, R.id.name));
        assertEquals(4900.0, server.store().balance(DIST), 0.001);
        assertEquals(250.0, server.store().balance(RAFI), 0.001);
    }

    /**
     * Request 2 is rejected before login, so the tab loads row 0 as pending and row 1 as rejected.
     */
    @Test
    public void userTabRowScrolledFromPendingToRejectedShowsItsDetails() throws Exception {
        request("2").put("status", "rejected");
        NavigationHome home = login(DIST, "dist123");
        View list = notifications(home, 1);
        waitFor("rows", () -> rows(list, R.id.lst1).size() == 2);
        ListView lv = (ListView) list.findViewById(R.id.lst1);
        // Row 0's view is passed back as the convertView for row 1, the way a scrolling ListView
        // reuses rows. This checks that the adapter resets each field it sets for the pending
        // case.
        View recycled = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        assertEquals("2 rejected", text(recycled, R.id.ticket) + " " + text(recycled, R.id.question));
        // The reused row must show ly3 with the same visibility as a freshly built row 1, so no
        // visibility set for the pending row may carry over.
        assertEquals(rows(list, R.id.lst1).get(1).findViewById(R.id.ly3).getVisibility(),
                recycled.findViewById(R.id.ly3).getVisibility());
    }

    /**
     * With the server stopped, opening the User tab must still end with its wait dialog dismissed
     * once the connection fails.
     */
    @Test
    public void userTabThatCannotConnectClosesItsWaitDialog() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        server.stop();
        notifications(home, 1);
        Dialog wait = ShadowDialog.getLatestDialog(); // the user tab's, shown after the distributor tab's
        waitFor("the failure", () -> !wait.isShowing());
    }

    /**
     * A debit of 10 is recorded before login, so the history from yesterday to now has one row:
     * 10.00 with balances 150.00 before and 140.00 after. A past two-day range then returns an
     * empty list and the "No Data Found." toast.
     */
    @Test
    public void walletHistoryShowsMovementsBetweenPickedDates() throws Exception {
        server.store().addBalance(RAFI, -10, "Mobile recharge 9847012345");
        NavigationHome home = login(RAFI, "ret123");
        WalletFilterFragment filter = drawer(home, R.id.wallet, WalletFilterFragment.class);
        // Yesterday is used as the start date so that the movement made today falls inside the
        // range.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick(filter.getView(), R.id.f_d, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("history", () -> content(home) instanceof WalletHistoryFragment);
        View list = content(home).getView();
        assertEquals(1, rows(list, R.id.lst1).size());
        assertEquals("10.00 SAR Mobile recharge 9847012345 150.00 140.00",
                cells(list, R.id.lst1, 0, R.id.amount, R.id.deatails, R.id.old, R.id.new_b));

        // Back returns to the same filter instance, so the second search reuses the filter's
        // state.
        home.onBackPressed();
        waitFor("filter", () -> content(home) == filter);
        // Calendar months start at 0, so month 0 is January; both dates lie before any movement in
        // the store.
        pick(filter.getView(), R.id.f_d, 2020, 0, 1);
        pick(filter.getView(), R.id.t_d, 2020, 0, 2);
        filter.getView().findViewById(R.id.getreport).performClick();
        // The empty-result toast ends with a period. The non-JSON case in the next test expects
        // "No Data Found" without one, so the two paths can be told apart.
        waitFor("empty", () -> "No Data Found.".equals(toast()) && content(home) instanceof WalletHistoryFragment);
        assertTrue(rows(content(home).getView(), R.id.lst1).isEmpty());
    }

    /**
     * A non-JSON reply must show "No Data Found" and leave the filter on screen, both before and
     * after a successful search in between.
     */
    @Test
    public void walletHistoryReplyThatIsNoJsonShowsNoDataAfterAnEarlierSuccessToo() throws Exception {
        NavigationHome home = login(RAFI, "ret123");
        WalletFilterFragment filter = drawer(home, R.id.wallet, WalletFilterFragment.class);
        System.setProperty("server.url", server.url() + "/images"); // every path answers a picture
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("no data", () -> "No Data Found".equals(toast()));
        // Restoring the base URL lets the second search succeed and open the history list.
        System.setProperty("server.url", server.url());
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("history", () -> content(home) instanceof WalletHistoryFragment);
        home.onBackPressed();
        waitFor("filter", () -> content(home) == filter);
        System.setProperty("server.url", server.url() + "/images");
        // Clears the earlier toasts, so the next wait cannot match the "No Data Found" already
        // shown by the first click.
        ShadowToast.reset();
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("no data again", () -> "No Data Found".equals(toast()));
        assertTrue(content(home) == filter);
    }

    /**
     * Sending 30 from RAFI to GULF leaves 150 - 30 = 120 and 15 + 30 = 45. It records a pin_to_pin
     * transaction that the transaction history lists as a debit ("Db") with both names, the amount
     * and the receiver's number.
     */
    @Test
    public void pinToPinMovesBalanceAndShowsInTransferHistory() throws Exception {
        NavigationHome home = login(RAFI, "ret123");
        View form = drawer(home, R.id.pin_to_pin, pin_to_pin_Fragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_account_number)).setText(GULF);
        ((EditText) form.findViewById(R.id.edit_amount)).setText("30");
        form.findViewById(R.id.button_proceed_recharge).performClick();
        // Proceed first opens a confirmation dialog; nothing is sent until its own proceed button
        // is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Amount : 30", text(confirm.getWindow().getDecorView(), R.id.ticket));
        assertEquals("Number : " + GULF, text(confirm.getWindow().getDecorView(), R.id.number));
        confirm.findViewById(R.id.proceed).performClick();
        waitFor("moved", () -> "Transferred 30.00 SAR to Gulf Gold Telecom".equals(toast()));
        assertEquals(120.0, server.store().balance(RAFI), 0.001);
        assertEquals(45.0, server.store().balance(GULF), 0.001);
        // Index 0 is expected to be the newest, here the only, transaction of RAFI.
        assertEquals("pin_to_pin", server.store().transactions(RAFI).get(0).getString("type"));

        HistoryFilterFragment filter = drawer(home, R.id.Transacion, HistoryFilterFragment.class);
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("history", () -> content(home) instanceof transactionhist);
        View list = content(home).getView();
        assertEquals("Rafi Mobile Shop Gulf Gold Telecom 30.00 " + GULF + " Db",
                cells(list, R.id.lst1, 0, R.id.from_accnt, R.id.to_accnt, R.id.amount, R.id.number, R.id.type));
    }

    /**
     * Round 1 gets a picture instead of JSON; round 2 finds the server stopped. Each round must
     * add exactly one failure toast, and the balance stays at 150.
     */
    @Test
    public void pinToPinShowsANonJsonReplyAndALostConnectionAsOneFailureEach() throws Exception {
        NavigationHome home = login(RAFI, "ret123");
        View form = drawer(home, R.id.pin_to_pin, pin_to_pin_Fragment.class).getView();
        String failed = "OOPS.. Something went wrong. please try again!";
        System.setProperty("server.url", server.url() + "/images"); // every path answers a picture
        for (int i = 1; i <= 2; i++) {
            if (i == 2) server.stop();
            ((EditText) form.findViewById(R.id.edit_account_number)).setText(GULF);
            ((EditText) form.findViewById(R.id.edit_amount)).setText("30");
            form.findViewById(R.id.button_proceed_recharge).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
            // A copy of i, because the lambda can only capture effectively final locals.
            int shown = i;
            // The text alone would also match the previous round's toast, so the count must also
            // reach this round's number.
            waitFor("failure " + i, () -> failed.equals(toast()) && ShadowToast.shownToastCount() >= shown);
            assertEquals(i, ShadowToast.shownToastCount());
        }
        assertEquals(150.0, server.store().balance(RAFI), 0.001);
    }

    /**
     * Validation errors stop the transfer before any dialog opens. A transfer of 500 against a
     * balance of 150 is refused by the server. Neither path changes balances, transactions or the
     * request list, and the empty history gives "No Data Found.".
     */
    @Test
    public void transferAndRequestRefusalsAndEmptyFieldsChangeNothing() throws Exception {
        NavigationHome home = login(RAFI, "ret123");
        pin_to_pin_Fragment pin = drawer(home, R.id.pin_to_pin, pin_to_pin_Fragment.class);
        EditText to = (EditText) pin.getView().findViewById(R.id.edit_account_number);
        EditText amount = (EditText) pin.getView().findViewById(R.id.edit_amount);
        amount.setText("10");
        pin.getView().findViewById(R.id.button_proceed_recharge).performClick();
        // The account field is checked first; its error appears while the amount is still valid.
        assertEquals("Provide an User Id", to.getError().toString());
        to.setText(GULF);
        amount.setText("");
        pin.getView().findViewById(R.id.button_proceed_recharge).performClick();
        assertEquals("Provide an amount", amount.getError().toString());
        amount.setText("500");
        pin.getView().findViewById(R.id.button_proceed_recharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        waitFor("refusal", () -> "Insufficient balance".equals(toast()));
        assertEquals(150.0, server.store().balance(RAFI), 0.001);
        assertEquals(15.0, server.store().balance(GULF), 0.001);
        // The store's transaction list, asked for with null instead of an account, must still be
        // empty.
        assertTrue(server.store().transactions(null).isEmpty());

        HistoryFilterFragment filter = drawer(home, R.id.Transacion, HistoryFilterFragment.class);
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("empty", () -> "No Data Found.".equals(toast()) && content(home) instanceof transactionhist);
        assertTrue(rows(content(home).getView(), R.id.lst1).isEmpty());

        View form = drawer(home, R.id.wallet_request, WalletRequestFragment.class).getView();
        form.findViewById(R.id.button_request).performClick();
        assertEquals("Provide an amount", ((EditText) form.findViewById(R.id.edit_amount)).getError().toString());
        // The store still holds only its two starting requests, so the empty-amount request never
        // reached the server.
        assertEquals(2, server.store().array("wallet_requests").length());
    }

    /**
     * Request 2 is already approved, so accepting it again is refused. DIST has no distributor
     * above it, so its own wallet request is refused and the form stays open. On the credit screen
     * a wallet push opens no popup. With the balance cut to 50, accepting 100 is refused and
     * request 1 stays pending.
     */
    @Test
    public void requestRefusalsChangeNothingAndCreditScreenHoldsThePopup() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        push("HIPAY-WALLET", "Gulf Gold Telecom requests 25.50 SAR", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        waitFor("refusal", () -> "Request already approved".equals(toast()));
        assertEquals(5000.0, server.store().balance(DIST), 0.001);

        View form = drawer(home, R.id.wallet_request, WalletRequestFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_amount)).setText("10");
        form.findViewById(R.id.button_request).performClick();
        waitFor("no parent", () -> "No distributor to send the request to".equals(toast()));
        assertTrue(content(home) instanceof WalletRequestFragment);
        assertEquals(2, server.store().array("wallet_requests").length());

        drawer(home, R.id.credit, CreditFragment.class);
        // Counts popups before the push, so the check below only looks for a new one.
        int popups = walletPopups();
        push("HIPAY-WALLET", "Rafi Mobile Shop requests 100 SAR", "1");
        assertEquals(popups, walletPopups());

        // Editing the store's user record directly lowers the balance below the requested 100.
        server.store().user(DIST).put("balance", 50.0);
        drawer(home, R.id.Home, HomeFragment.class);
        push("HIPAY-WALLET", "Rafi Mobile Shop requests 100 SAR", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        waitFor("refusal", () -> "Insufficient balance".equals(toast()));
        assertEquals("pending", request("1").getString("status"));
        assertEquals(150.0, server.store().balance(RAFI), 0.001);
    }

    /**
     * The credit list shows the one approved but unpaid request (GULF, 25.50). Settling it needs a
     * PIN dialog: empty input gives "Enter 3 digit number", "12" gives "Invalid number", and "123"
     * is accepted. The request then becomes paid, GULF's due drops to 0.00 and the list empties.
     */
    @Test
    public void creditScreenSettlesAnUnpaidRequestAfterThePin() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        View list = drawer(home, R.id.credit, CreditFragment.class).getView();
        waitFor("rows", () -> rows(list, R.id.list).size() == 1);
        assertEquals("Gulf Gold Telecom 25.50", cells(list, R.id.list, 0, R.id.name, R.id.amount));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Gulf Gold Telecom requested an amount of 25.50",
                text(popup.getWindow().getDecorView(), R.id.des));
        popup.findViewById(R.id.btn_accept).performClick();
        // Accepting the first popup opens a second dialog for the PIN, so the latest dialog is now
        // the PIN dialog.
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText num = (EditText) pin.findViewById(R.id.num);
        pin.findViewById(R.id.btn_accept).performClick();
        assertEquals("Enter 3 digit number", num.getError().toString());
        num.setText("12");
        pin.findViewById(R.id.btn_accept).performClick();
        assertEquals("Invalid number", num.getError().toString());
        num.setText("123");
        pin.findViewById(R.id.btn_accept).performClick();
        waitFor("settled", () -> "Credit of 25.50 SAR from Gulf Gold Telecom marked as paid".equals(toast()));
        assertEquals("1", request("2").getString("is_paid"));
        assertEquals("0.00", server.store().user(GULF).getString("due"));
        waitFor("emptied", () -> rows(list, R.id.list).isEmpty());
    }

    /**
     * Closing the PIN dialog reloads the list with the row still there. A well-formed but wrong
     * PIN ("999") gets "Wrong PIN" and leaves is_paid "0" and the due at 25.50.
     */
    @Test
    public void creditScreenKeepsTheRowWhenThePinIsClosedOrWrong() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        ListView list = (ListView) drawer(home, R.id.credit, CreditFragment.class).getView().findViewById(R.id.list);
        // The adapter is set only after the first load, so it is checked for null before counting.
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        waitFor("row reloaded", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.num)).setText("999");
        pin.findViewById(R.id.btn_accept).performClick();
        waitFor("refused", () -> "Wrong PIN".equals(toast()));
        assertEquals("0", request("2").getString("is_paid"));
        assertEquals("25.50", server.store().user(GULF).getString("due"));
    }

    @Test
    public void creditScreenClosesItsSpinnerWhenTheServerIsUnreachable() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        // Points requests at a loopback address where nothing is expected to answer, so the
        // connection fails at once.
        System.setProperty("server.url", "http://127.0.0.1:1");
        drawer(home, R.id.credit, CreditFragment.class);
        waitFor("failure shown", () -> "An error occured please try again .".equals(toast()));
        // The latest dialog is the screen's spinner, which must be dismissed along with the error
        // toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void creditListSettlesAndLeavesWhenNothingIsUnpaid() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        // This screen has no drawer item, so it is put in the content area directly, with a back
        // stack entry like the drawer screens.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_navigation_home, new CreditListFragment()).addToBackStack(null).commit();
        waitFor("list", () -> content(home) instanceof CreditListFragment);
        View list = content(home).getView();
        waitFor("rows", () -> rows(list, R.id.lst1).size() == 1);
        ((ListView) list.findViewById(R.id.lst1)).performItemClick(null, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Gulf Gold Telecom", text(popup.getWindow().getDecorView(), R.id.des));
        assertEquals("25.50", text(popup.getWindow().getDecorView(), R.id.amount));
        popup.findViewById(R.id.btn_accept).performClick();
        // After the only unpaid row is settled the reload finds nothing, so the screen shows "No
        // data" and returns to home.
        waitFor("left", () -> "No data".equals(toast()) && content(home) instanceof HomeFragment);
        assertEquals("1", request("2").getString("is_paid"));
    }

    @Test
    public void creditListClosesItsSpinnerWhenTheServerIsUnreachable() throws Exception {
        NavigationHome home = login(DIST, "dist123");
        System.setProperty("server.url", "http://127.0.0.1:1");
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_navigation_home, new CreditListFragment()).addToBackStack(null).commit();
        waitFor("failure shown", () -> "An error occured please try again .".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    /** Opens a drawer item as the user would and returns the screen it shows. */
    static <T extends Fragment> T drawer(NavigationHome home, int item, Class<T> screen) throws Exception {
        // Calls the activity's selection handler directly with the real menu item, instead of
        // opening the drawer and tapping it.
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        // Fragment transactions run later, so the wait polls until the content area holds the
        // expected screen type.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(content(home)));
        return screen.cast(content(home));
    }

    /** Taps the notification badge and picks tab 0 "Distributor" or 1 "User"; returns that tab's view. */
    static View notifications(NavigationHome home, int tab) throws Exception {
        // The badge lives in the options menu, which may not be built yet, so the wait polls until
        // its item exists.
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        waitFor("menu", () -> toolbar.getMenu().findItem(R.id.count_list) != null);
        toolbar.getMenu().findItem(R.id.count_list).getActionView().performClick();
        waitFor("tabs", () -> content(home) instanceof Notif_distributorFragment);
        TabLayout tabs = (TabLayout) content(home).getView().findViewById(R.id.notif_tabs);
        tabs.getTabAt(tab).select();
        // Tab 0 holds a NotificationListFragment and tab 1 a Notif_userFragment, both as children
        // of the tab host fragment.
        Class<?> page = tab == 0 ? NotificationListFragment.class : Notif_userFragment.class;
        // A one-element array, because the lambda below cannot assign a local variable.
        Fragment[] found = new Fragment[1];
        waitFor("tab", () -> {
            for (Fragment f : content(home).getChildFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return found[0].getView();
    }

    /**
     * Wallet popups are the only dialogs these tests find with a reject button, so the count of
     * shown dialogs with btn_reject stands for the number of wallet popups opened.
     */
    static int walletPopups() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.btn_reject) != null) n++;
        return n;
    }

    /**
     * Builds a message with title, message and an optional table_id, and hands it to a newly
     * created service's onMessageReceived, which is the method a real push would reach.
     */
    static void push(String title, String message, String tableId) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("x@gcm").addData("title", title)
                .addData("message", message);
        if (tableId != null) b.addData("table_id", tableId);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(b.build());
        // Runs the work the service posted to the main thread, so any popup exists before the
        // caller reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the filter's date dialog opened from the given label. */
    static void pick(View filter, int label, int year, int month, int day) {
        // Clicking the label opens a DatePickerDialog, which then becomes the latest dialog.
        filter.findViewById(label).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        // The positive button delivers the date to the filter's listener; updateDate alone only
        // changes the picker.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds every row through the adapter with a null convertView, so each row is freshly
     * inflated. A list with no adapter yet gives an empty list.
     */
    static List<View> rows(View root, int listId) {
        ListView lv = (ListView) root.findViewById(listId);
        List<View> out = new ArrayList<View>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    /**
     * Joins the text of the given views in row index with single spaces, so one string assertion
     * checks several fields. An index past the end throws.
     */
    static String cells(View root, int listId, int index, int... ids) {
        View row = rows(root, listId).get(index);
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Searches the store's wallet_requests array by id string and returns the live JSONObject, so
     * put calls on it change the store itself. Returns null when no id matches.
     */
    JSONObject request(String id) throws Exception {
        for (int i = 0; i < server.store().array("wallet_requests").length(); i++) {
            JSONObject r = server.store().array("wallet_requests").getJSONObject(i);
            if (id.equals(r.getString("id"))) return r;
        }
        return null;
    }
}
