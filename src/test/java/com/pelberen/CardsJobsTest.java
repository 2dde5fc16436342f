/*
 * Drives the voucher screens of the app end to end under Robolectric against the test server that
 * AppTest supplies, whose store the assertions read back for balances, transactions and remaining
 * PINs. Each test logs in, opens a list from a home tile, picks a card and count with pick, buys
 * it with proceed, then prints, shares or saves the result. Printing goes through print, which
 * pairs one shadow Bluetooth printer and copies the bytes the app writes into a buffer on a daemon
 * thread. rasters and barcode then split that byte stream into ESC/POS images and read the
 * barcodes back. heldPrinter must run before print so that the connect stalls, and released or
 * waitFor must follow so that the background print has finished before anything is asserted.
 */
package com.pelberen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.Code128Reader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import layout.CutFragment;
import layout.DataCCFragment;
import layout.NonCutFragment;
import layout.RechargeCCFragment;

/** Vouchers from the home tiles: lists, the count picker, purchases and their receipts. */
public class CardsJobsTest extends AppTest {
    /**
     * Mobile of the retailer account that most tests log in with, using "ret123"; the balances and
     * transactions asserted belong to this account.
     */
    private static final String RETAILER = "0501234567";

    /**
     * Buys two data cards and checks the charge, the stock taken and both printed receipts, with
     * the print running off the screen's thread.
     */
    @Test
    public void buyTwoDataCardsAndPrintBothReceipts() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // The btn7 tile opens an operator screen, and its btn1 opens the data-card list for that
        // operator.
        tile(home, R.id.btn7).getView().findViewById(R.id.btn1).performClick();
        Fragment list = content(home);
        assertTrue(list instanceof DataCCFragment);
        View row = row(list, 0);
        assertEquals("LEBARA 10", text(row, R.id.des));
        // With a count of 2 the review shows 23.0, which is two cards at the 11.50 each that the
        // single-card share text shows.
        DataCCReviewActivity review = pick(home, row, 2, DataCCReviewActivity.class);
        assertEquals("Data Card", review.getSupportActionBar().getTitle());
        assertEquals("23.0", text(review.findViewById(android.R.id.content), R.id.text_card_price));

        Dialog options = proceed(review, "Data Card purchase successful");
        // 127.0 is the balance left once the 23.0 for the two cards is taken off.
        assertEquals(127.0, server.store().balance(RETAILER), 0.001);
        JSONObject t = last(RETAILER);
        assertEquals("data_card", t.getString("type"));
        assertEquals(23.0, t.getDouble("amount"), 0.001);
        assertEquals("4821730095561", t.getJSONArray("pins").getJSONObject(0).getString("pin"));
        assertEquals("4821730095562", t.getJSONArray("pins").getJSONObject(1).getString("pin"));
        assertEquals("2", t.getJSONObject("params").getString("count"));
        // Two PINs leave the first stock entry, and one stays behind.
        assertEquals(1, server.store().array("cards").getJSONObject(0).getJSONArray("pins").length());
        // With two cards bought, the share button is hidden.
        assertEquals(View.GONE, options.findViewById(R.id.btn_sms).getVisibility());

        // heldPrinter comes before print, so the app's connect stalls and the empty buffer below
        // proves the click returned without waiting.
        BluetoothSocket socket = heldPrinter(); // the printer is slow to answer
        ByteArrayOutputStream paper = print(options);
        assertEquals("the screen does not wait for the printer", 0, paper.size());
        shadowOf(socket).unblockConnect();
        // Waits for the tail of the second receipt, because bytes arrive through the feed thread
        // after print has returned.
        waitFor("second receipt", () -> printed(paper).contains("4821730095562")
                && printed(paper).endsWith("Thank you for your purchase\n\n"));
        waitFor("printer let go", () -> !socket.isConnected());
        String text = printed(paper);
        assertTrue(text, text.contains("Card Number") && text.contains("4821730095561") && text.contains("Sl. No : 900101"));
        List<byte[]> rasters = rasters(paper.toByteArray());
        // Each receipt carries a logo raster and then a barcode raster, so indices 1 and 3 are the
        // two barcodes, each decoding with a leading space.
        assertEquals("logo + barcode per receipt", 4, rasters.size());
        assertEquals(" 4821730095561", barcode(rasters.get(1)));
        assertEquals(" 4821730095562", barcode(rasters.get(3)));
    }

    /**
     * Buys one data card and checks the share link that the send button opens.
     */
    @Test
    public void buyADataCardAndShareItToWhatsApp() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        tile(home, R.id.btn7).getView().findViewById(R.id.btn1).performClick();
        DataCCReviewActivity review = pick(home, row(content(home), 0), 1, DataCCReviewActivity.class);
        proceed(review, "Data Card purchase successful").findViewById(R.id.btn_sms).performClick();
        // getQuery decodes the link's query, so the expected text holds plain spaces and a
        // newline.
        assertEquals("phone=0551112233&text=Data Card Lebara 10 11.50 SAR\nPIN: 4821730095561 Sl. No: 900101",
                new java.net.URI(share(review, "0551112233")).getQuery());
    }

    @Test
    public void buyARechargeCardAndShareItToWhatsApp() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // The recharge-card list sits behind the btn4 tile and its btn7 button.
        tile(home, R.id.btn4).getView().findViewById(R.id.btn7).performClick();
        Fragment list = content(home);
        assertTrue(list instanceof RechargeCCFragment);
        RechargeCCReviewActivity review = pick(home, row(list, 0), 1, RechargeCCReviewActivity.class);
        assertEquals("Recharge Card", review.getSupportActionBar().getTitle());
        Dialog options = proceed(review, "Recharge Card purchase successful");
        assertEquals(138.5, server.store().balance(RETAILER), 0.001);
        assertEquals("recharge_card", last(RETAILER).getString("type"));

        options.findViewById(R.id.btn_sms).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        EditText number = share.findViewById(R.id.edt_count);
        // Sending with the number field empty only sets an error on that field, and no activity
        // starts until a number is typed.
        share.findViewById(R.id.send).performClick();
        assertEquals("Enter Number to share", number.getError().toString());
        number.setText("0551112233");
        share.findViewById(R.id.send).performClick();
        Intent whatsapp = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertTrue(whatsapp.getDataString(), whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=0551112233&text="));
        assertTrue(whatsapp.getDataString(), whatsapp.getData().getQueryParameter("text").contains("PIN: 3309871120045 Sl. No: 900301"));
    }

    /**
     * Prints two recharge cards, then checks that the screen moves on to NavigationHome once the
     * printer is released.
     */
    @Test
    public void printTwoRechargeCardsWhileTheScreenStaysFree() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        tile(home, R.id.btn4).getView().findViewById(R.id.btn7).performClick();
        RechargeCCReviewActivity review = pick(home, row(content(home), 0), 2, RechargeCCReviewActivity.class);
        Dialog options = proceed(review, "Recharge Card purchase successful");
        BluetoothSocket socket = heldPrinter();
        ByteArrayOutputStream paper = print(options);
        // Nothing may reach the paper before the held connect is unblocked.
        assertEquals("nothing printed while the printer connects", "", printed(paper));
        shadowOf(socket).unblockConnect();
        waitFor("second receipt", () -> printed(paper).contains("3309871120046"));
        // released waits for the print thread to end and idles the main looper, so the start of
        // NavigationHome is recorded before it is read.
        released(socket, RechargeCCReviewActivity.class);
        assertEquals(NavigationHome.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyACallingCardAndSaveItsImage() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // The btn6 tile opens the calling-card list itself, with no operator step.
        Fragment list = tile(home, R.id.btn6);
        assertTrue(list instanceof CutFragment);
        View row = row(list, 0);
        assertEquals("HELLO 5", text(row, R.id.des));
        CallingReviewActivity review = pick(home, row, 1, CallingReviewActivity.class);
        assertEquals("Calling Card", review.getSupportActionBar().getTitle());
        Dialog options = proceed(review, "Calling Card purchase successful");
        assertEquals(145.0, server.store().balance(RETAILER), 0.001);
        assertEquals("calling_card", last(RETAILER).getString("type"));

        // Download saves the card image under a CardShop folder in external storage and then
        // returns home.
        options.findViewById(R.id.btn_dwn).performClick();
        waitFor("saved", () -> "Card downloaded".equals(toast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CardShop").listFiles();
        // Exactly one file was written, it is named with the cardshop prefix, and it is not empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("cardshop") && saved[0].length() > 0);
        assertEquals(NavigationHome.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Leaving for the contact screen and coming back must show the same number of calling cards,
     * not a second copy of the list.
     */
    @Test
    public void callingCardsListedOnceOnComingBack() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment list = tile(home, R.id.btn6);
        row(list, 0);
        // The count is taken after the first load has finished; row(list, 0) above waits for that.
        int cards = ((ListView) list.getView().findViewById(R.id.list_cc)).getAdapter().getCount();
        shadowOf(home).clickMenuItem(R.id.action_contact);
        home.getSupportFragmentManager().popBackStackImmediate();
        ListView again = list.getView().findViewById(R.id.list_cc);
        waitFor("card list again", () -> again.getAdapter() != null);
        assertEquals(cards, again.getAdapter().getCount());
    }

    @Test
    public void printTwoBigVoizCallingCardsWithTheirLogo() throws Exception {
        // The added card becomes row 1 of the calling-card list, with two PINs and serials 900901
        // and 900902.
        server.store().array("cards").put(card("BigVoiz 10", "BVZ-C10", "5500777700001", "5500777700002"));
        NavigationHome home = login(RETAILER, "ret123");
        CallingReviewActivity review = pick(home, row(tile(home, R.id.btn6), 1), 2, CallingReviewActivity.class);
        Dialog options = proceed(review, "Calling Card purchase successful");
        BluetoothSocket socket = heldPrinter();
        ByteArrayOutputStream paper = print(options);
        assertEquals("nothing printed while the printer connects", "", printed(paper));
        shadowOf(socket).unblockConnect();
        waitFor("second receipt", () -> printed(paper).contains("5500777700002"));
        released(socket, CallingReviewActivity.class);
        // The first raster must be byte for byte the bigvoiz mipmap as Utils.decodeBitmap encodes
        // it.
        byte[] logo = Utils.decodeBitmap(BitmapFactory.decodeResource(review.getResources(), R.mipmap.bigvoiz));
        assertArrayEquals(logo, rasters(paper.toByteArray()).get(0));
    }

    @Test
    public void shareACallingCardWithAnAmpersandInItsName() throws Exception {
        // The ampersand in the card name must come back intact from the decoded text parameter of
        // the share link.
        server.store().array("cards").put(card("Talk & Save 5", "TNS-C5", "5500888800001"));
        NavigationHome home = login(RETAILER, "ret123");
        CallingReviewActivity review = pick(home, row(tile(home, R.id.btn6), 1), 1, CallingReviewActivity.class);
        proceed(review, "Calling Card purchase successful").findViewById(R.id.btn_sms).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.edt_count)).setText("0551112233");
        share.findViewById(R.id.send).performClick();
        String text = shadowOf(review).getNextStartedActivity().getData().getQueryParameter("text");
        assertTrue(text, text.contains("Talk & Save 5") && text.contains("PIN: 5500888800001"));
    }

    /** A cutting calling card with these PINs, serials from 900901. */
    static JSONObject card(String name, String id, String... pins) throws Exception {
        // Each PIN's serial is "90090" followed by its 1-based position, so two PINs give 900901
        // and 900902. A tenth PIN would give 9009010, one digit longer.
        JSONArray stock = new JSONArray();
        // stock.length() is read before this put runs, so it counts only the PINs added so far.
        for (String pin : pins) stock.put(new JSONObject().put("pin", pin).put("serial_no", "90090" + (stock.length() + 1)));
        // Every card built here shares the same amount, image path, category and cutting group;
        // only the name, text and PINs vary.
        return new JSONObject().put("category", "calling_cards").put("group", "cutting").put("card", name)
                .put("amount", "5.00").put("text", id).put("image", "/images/hello.png").put("pins", stock);
    }

    /** The paired printer's socket: Robolectric gives every device the one socket. */
    static BluetoothSocket printerSocket() throws Exception {
        // A fresh shadow device at the printer's address yields the same socket that print later
        // reads from, so tests can block it in advance.
        return ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
    }

    /** The printer's socket, answering a connect only once unblocked (or after 10 s). */
    static BluetoothSocket heldPrinter() throws Exception {
        BluetoothSocket socket = printerSocket();
        // blockConnect makes the app's connect call wait until unblockConnect is called.
        shadowOf(socket).blockConnect();
        // Fallback that releases the connect after 10 s, or at once if interrupted, so a test that
        // never unblocks cannot hang.
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                // unblock now
            }
            shadowOf(socket).unblockConnect();
        });
        // Daemon, so a sleeping fallback thread does not keep the JVM alive after the tests end.
        later.setDaemon(true);
        later.start();
        return socket;
    }

    /** Waits until the print is over: the printer's socket closed and no thread of the screen still running. */
    static void released(BluetoothSocket socket, Class<?> screen) throws Exception {
        // A thread still counts as the screen's work while any frame in its stack belongs to a
        // class named after the screen followed by "$", as anonymous and inner classes are.
        waitFor("the printer released", () -> !socket.isConnected() && Thread.getAllStackTraces().values().stream()
                .noneMatch(t -> java.util.Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"))));
        // Runs the main-looper tasks that the finished print posted, such as starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * OnePrinterSocket routes the insecure RFCOMM call to the same socket, so the gift-code print
     * still reaches the buffer.
     */
    @Test
    @Config(shadows = OnePrinterSocket.class)
    public void buyAGiftCodeAndPrintIt() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment list = tile(home, R.id.btn9);
        View row = row(list, 0);
        assertEquals("ITUNES 50", text(row, R.id.des));
        // Gift codes open their review directly, with no count picker.
        row.findViewById(R.id.text_select_card).performClick();
        EntertainmentReviewActivity review = next(home, EntertainmentReviewActivity.class);
        Dialog options = proceed(review, "Gift Card purchase successful");
        assertEquals(98.0, server.store().balance(RETAILER), 0.001);
        assertEquals("redeem_code", last(RETAILER).getString("type"));
        // Stock entry 5 has no codes left after this purchase.
        assertEquals(0, server.store().array("cards").getJSONObject(5).getJSONArray("pins").length());

        BluetoothSocket socket = heldPrinter(); // the printer is slow to answer
        ByteArrayOutputStream paper = print(options);
        assertEquals("the screen does not wait for the printer", 0, paper.size());
        shadowOf(socket).unblockConnect();
        waitFor("receipt", () -> printed(paper).contains("Thank you"));
        assertTrue(printed(paper).contains("XKQ7-PL2M-88RT"));
        List<byte[]> rasters = rasters(paper.toByteArray());
        // A single receipt gives one logo raster and one barcode raster.
        assertEquals("logo + barcode", 2, rasters.size());
        assertEquals(" XKQ7-PL2M-88RT", barcode(rasters.get(1)));
        waitFor("printer let go", () -> !socket.isConnected());
    }

    @Test
    public void buyAGiftCodeAndShareItToWhatsApp() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        row(tile(home, R.id.btn9), 0).findViewById(R.id.text_select_card).performClick();
        EntertainmentReviewActivity review = next(home, EntertainmentReviewActivity.class);
        proceed(review, "Gift Card purchase successful").findViewById(R.id.btn_sms).performClick();
        assertEquals("phone=0551112233&text=Gift Card iTunes 50 52.00 SAR\nPIN: XKQ7-PL2M-88RT Sl. No: 900601",
                new java.net.URI(share(review, "0551112233")).getQuery());
    }

    /**
     * Gift codes must not be listed twice after a return, and a reply that comes after the screen
     * is left must leave home in place.
     */
    @Test
    public void giftCodesListOnceOnReturnAndNoneLeftIsQuietAfterLeaving() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment list = tile(home, R.id.btn9);
        // Waiting for row 1 ensures both codes are loaded before leaving.
        row(list, 1);
        awayAndBack(home);
        assertEquals("ITUNES 50", text(row(list, 0), R.id.des));
        assertEquals(2, ((ListView) list.getView().findViewById(R.id.list_cc)).getAdapter().getCount());

        home.onBackPressed();
        // Empties stock entries 5 and 6 so that the next request finds no gift codes.
        server.store().array("cards").getJSONObject(5).put("pins", new JSONArray());
        server.store().array("cards").getJSONObject(6).put("pins", new JSONArray());
        content(home).getView().findViewById(R.id.btn9).performClick();
        // The screen is committed, and its request sent, before it is popped.
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().popBackStackImmediate(); // left before the reply
        waitFor("the reply", () -> content(home) instanceof HomeFragment);
    }

    /**
     * Buys a card from the offers screen through the image of its second row; the picker's default
     * count is accepted.
     */
    @Test
    public void buyAnOfferedCard() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment offers = tile(home, R.id.btn10);
        ListView lv = offers.getView().findViewById(R.id.list_cc);
        waitFor("offers", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.image_card).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.button1).performClick();
        DataCCReviewActivity review = next(home, DataCCReviewActivity.class);
        assertEquals("Data Card", review.getSupportActionBar().getTitle());
        assertEquals("STC Sawa 20", text(review.findViewById(android.R.id.content), R.id.text_card_name));
        proceed(review, "Data Card purchase successful");
        assertEquals(127.0, server.store().balance(RETAILER), 0.001);
        // The stored transaction carries the offered card's text as its number.
        assertEquals("STC-D20", last(RETAILER).getString("number"));
    }

    /**
     * Returning to the offers screen must keep its two rows rather than add more.
     */
    @Test
    public void offersListOnceOnReturn() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        Fragment offers = tile(home, R.id.btn10);
        ListView lv = offers.getView().findViewById(R.id.list_cc);
        waitFor("offers", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        awayAndBack(home);
        ListView again = offers.getView().findViewById(R.id.list_cc);
        waitFor("offers again", () -> again.getAdapter() != null);
        assertEquals(2, again.getAdapter().getCount());
    }

    /**
     * Three refusals must leave the gold account's balance, transactions, movements and the stock
     * untouched.
     */
    @Test
    public void refusalsChangeNothing() throws Exception {
        // This account holds 15 SAR, too little for the data card picked below.
        String gold = "0502345678"; // 15 SAR
        NavigationHome home = login(gold, "gold123");
        Fragment operators = tile(home, R.id.btn7);
        operators.getView().findViewById(R.id.btn4).performClick();
        // This operator has no data cards, so only a toast appears.
        waitFor("empty list", () -> "No cards available".equals(toast()));
        home.getSupportFragmentManager().popBackStackImmediate();

        content(home).getView().findViewById(R.id.btn3).performClick();
        DataCCReviewActivity data = pick(home, row(content(home), 0), 1, DataCCReviewActivity.class);
        refused(data, "Insufficient balance");
        // The proceed button is enabled again after the refusal.
        assertTrue(data.findViewById(R.id.button_proceed).isEnabled());

        // NonCutFragment: nothing in the app opens it; opened the way the drawer opens a screen.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_navigation_home, new NonCutFragment()).commit();
        // Two Zamzam 10 cards are asked for while one is in stock.
        View row = row(content(home), 0);
        assertEquals("ZAMZAM 10", text(row, R.id.des));
        CallingReviewActivity calling = pick(home, row, 2, CallingReviewActivity.class);
        refused(calling, "Only 1 Zamzam 10 left in stock");

        assertEquals(15.0, server.store().balance(gold), 0.001);
        assertTrue(server.store().transactions(gold).isEmpty());
        assertTrue(server.store().movements(gold).isEmpty());
        // Stock entries 1 and 4 still hold their single PIN.
        assertEquals(1, server.store().array("cards").getJSONObject(1).getJSONArray("pins").length());
        assertEquals(1, server.store().array("cards").getJSONObject(4).getJSONArray("pins").length());
    }

    /**
     * The non-cutting list must show its one card after leaving and returning.
     */
    @Test
    public void nonCuttingCardsListOnceOnReturn() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        NonCutFragment list = new NonCutFragment();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, list).commit();
        row(content(home), 0);
        awayAndBack(home);
        ListView lv = list.getView().findViewById(R.id.list_cc);
        waitFor("cards again", () -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
    }

    // ---- helpers: the user's steps ----

    /** Clicks a home tile and returns the screen it opens. */
    static Fragment tile(NavigationHome home, int id) {
        content(home).getView().findViewById(id).performClick();
        return content(home);
    }

    /** Waits for the voucher list of the screen and returns its row. */
    static View row(Fragment list, int position) throws Exception {
        ListView lv = list.getView().findViewById(R.id.list_cc);
        // The wait ends only once the adapter holds more than position rows.
        waitFor("card list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
        // A null convertView makes the adapter build a fresh row view.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Selects the row's card, picks the count and returns the review screen opened. */
    static <T extends Activity> T pick(Activity home, View row, int count, Class<T> review) throws Exception {
        row.findViewById(R.id.text_select_card).performClick();
        // The picker is the latest dialog, the one the select click just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(count);
        picker.findViewById(R.id.button1).performClick();
        return next(home, review);
    }

    /** Proceeds with the purchase; returns the print-options dialog shown with the server's message. */
    static Dialog proceed(Activity review, String message) throws Exception {
        review.findViewById(R.id.button_proceed).performClick();
        // Waits until the latest dialog is the print-options one, since it is the one with a
        // download button.
        waitFor("print options", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dwn) != null);
        // The toast is read once the dialog shows, so it must already hold the server's success
        // message.
        assertEquals(message, toast());
        return ShadowDialog.getLatestDialog();
    }

    /** Types the number in the share dialog, sends, and returns the link opened. */
    static String share(Activity review, String number) {
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.edt_count)).setText(number);
        share.findViewById(R.id.send).performClick();
        // The link is the data string of the intent the send button started.
        return shadowOf(review).getNextStartedActivity().getDataString();
    }

    /** Opens the contact screen from the menu and comes back through the back stack. */
    static void awayAndBack(NavigationHome home) {
        shadowOf(home).clickMenuItem(R.id.action_contact);
        content(home);
        home.getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Presses proceed and waits for the refusal toast; no print-options dialog is expected.
     */
    static void refused(Activity review, String message) throws Exception {
        review.findViewById(R.id.button_proceed).performClick();
        waitFor(message, () -> message.equals(toast()));
    }

    JSONObject last(String mobile) {
        List<JSONObject> all = server.store().transactions(mobile);
        // Returns the newest transaction and throws IndexOutOfBoundsException when the account has
        // none.
        return all.get(all.size() - 1);
    }

    // ---- the paired Bluetooth printer (Robolectric's shadows) ----

    /** Pairs a printer, presses print and picks it; returns what reaches its stream. */
    static ByteArrayOutputStream print(Dialog options) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("BT Printer");
        // The app finds the printer among the enabled adapter's bonded devices, where it is the
        // only one.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // Closing the input stream means reads by the app end at once.
        socket.getInputStream().close(); // the printer answers nothing
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        // Copies what the app writes into paper, locking paper so that printed sees whole writes;
        // the loop ends when the pipe reports end of stream or fails.
        Thread feed = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = sink.read(b)) > 0; ) synchronized (paper) { paper.write(b, 0, n); }
            } catch (Exception e) {
                // the pipe ends with the test
            }
        });
        feed.setDaemon(true);
        feed.start();
        options.findViewById(R.id.btn_print).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lst = list.findViewById(R.id.lst);
        assertEquals("BT Printer", text(lst.getAdapter().getView(0, null, lst), R.id.name));
        // Choosing the printer starts the print and returns at once, so callers wait on the buffer
        // with waitFor.
        lst.performItemClick(null, 0, 0);
        return paper;
    }

    static String printed(ByteArrayOutputStream paper) {
        synchronized (paper) {
            // ISO-8859-1 maps each byte to one char, so raster bytes never break decoding and text
            // offsets match byte offsets.
            return new String(paper.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The ESC/POS raster images (GS v 0) in the printed bytes, each from its header on. */
    static List<byte[]> rasters(byte[] b) {
        List<byte[]> out = new java.util.ArrayList<byte[]>();
        // The 8-byte header is GS v 0 with mode 0, then width in bytes and then rows, both
        // little-endian. i + 8 <= length keeps the header inside the array.
        for (int i = 0; i + 8 <= b.length; i++) {
            if (b[i] == 0x1d && b[i + 1] == 0x76 && b[i + 2] == 0x30 && b[i + 3] == 0) {
                // The image spans 8 + rows × width bytes and is clipped at the end of the stream.
                // For example, a width of 48 and 100 rows copy 4808 bytes.
                out.add(java.util.Arrays.copyOfRange(b, i, Math.min(b.length, i + 8 + rows(b, i) * width(b, i))));
            }
        }
        return out;
    }

    private static int width(byte[] b, int i) {
        // Little-endian width in bytes: 0x30 0x00 gives 48 bytes, that is 384 dots.
        return (b[i + 4] & 0xff) | (b[i + 5] & 0xff) << 8;
    }

    private static int rows(byte[] b, int i) {
        // Little-endian row count, read the same way from header bytes 6 and 7.
        return (b[i + 6] & 0xff) | (b[i + 7] & 0xff) << 8;
    }

    /** Reads the CODE_128 barcode of a raster image back, from its middle row. */
    static String barcode(byte[] raster) throws Exception {
        // The middle row starts after the header at rows/2 × width. With a width of 48 and 100
        // rows, it starts at 8 + 50 × 48 = 2408.
        int w = width(raster, 0), row = 8 + rows(raster, 0) / 2 * w;
        BitArray bits = new BitArray(w * 8);
        // Dots are packed most significant bit first, so dot x is bit 0x80 >> (x % 8) of byte x /
        // 8.
        for (int x = 0; x < w * 8; x++) if ((raster[row + x / 8] & (0x80 >> (x % 8))) != 0) bits.set(x);
        return new Code128Reader().decodeRow(0, bits, null).getText();
    }
    /** The printer has one RFCOMM channel, whichever way the app opens it. */
    @Implements(BluetoothDevice.class)
    public static class OnePrinterSocket extends ShadowBluetoothDevice {
        /**
         * Returning the shadow's createRfcommSocketToServiceRecord result gives both connection
         * styles the socket that print reads from.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }
}
