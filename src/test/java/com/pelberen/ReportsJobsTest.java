/*
 * Exercises the report screens behind the drawer's recharge item. A filter screen's Get report
 * button opens a popup of report types, and its Submit opens a history fragment that lists the
 * server's transactions of that type between the picked dates, or toasts when there are none.
 * Transactions come either from the app's own flows, through the Indian recharge and card helpers
 * of the sibling test classes, or straight from the server store through record. Further tests
 * follow a row into its invoice or reprint dialog, the paged all-report list, PDF download through
 * the FileProvider, and how each screen behaves when the server is unreachable, stopped or answers
 * with something other than JSON.
 */
package com.pelberen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import layout.AllFragment;
import layout.CardsFilterFragment;
import layout.CardsHistoryFragment;
import layout.KsebFilterFragment;
import layout.Recharge_filterFragment;
import layout.Recharge_historyFragment;
import layout.ksebHistoryFragment;

/** Reports by date and type (drawer "recharge") and what a report row offers. */
public class ReportsJobsTest extends AppTest {

    /**
     * The retailer is shared with IndianRechargeJobsTest, so the sibling helpers used here act as
     * the same user.
     */
    static final String RETAILER = IndianRechargeJobsTest.RETAILER;

    /**
     * FileProvider keeps the roots it resolved in a static cache, while each test has its own external
     * storage directory: a fresh device has none cached.
     */
    @Before
    @After
    public void freshFileProvider() throws Exception {
        // The cache is a private static map, reached by reflection. It is cleared both before and
        // after each test so that no test sees roots resolved for another test's storage
        // directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A transaction recorded as the areas record it, dated day ("yyyy-MM-dd") or now for null. */
    JSONObject record(String type, String number, double sar, String status, String day, Object... params) throws Exception {
        JSONObject p = new JSONObject();
        for (int i = 0; i < params.length; i += 2) p.put((String) params[i], params[i + 1]);
        JSONObject t = server.store().record(RETAILER, type, number, sar, status).put("params", p);
        // The time is fixed at 10:00 so a day-bounded filter includes the record; with a null day
        // the store's own date stays.
        if (day != null) t.put("date", day + " 10:00:00");
        return t;
    }

    /** On the filter screen: Get report, the type's radio, Submit; returns the screen the reply opens. */
    static Fragment submit(NavigationHome home, Fragment filter, int radio) throws Exception {
        // Resetting the toasts stops a "No Data Found." from an earlier submit from ending the
        // wait too soon.
        ShadowToast.reset();
        filter.getView().findViewById(R.id.getreport).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(radio).performClick();
        popup.findViewById(R.id.btn2).performClick();
        // The wait ends either on a new content fragment or on the no-data toast. In the second
        // case the filter itself is returned, which is why tests compare the result with ==
        // filter.
        waitFor("the report", () -> content(home) != filter || "No Data Found.".equals(toast()));
        return content(home);
    }

    static Fragment report(NavigationHome home, int radio) throws Exception {
        return submit(home, IndianRechargeJobsTest.drawer(home, R.id.recharge), radio);
    }

    /**
     * Builds row i's view from the list adapter and collects its texts, so a column index matches
     * the order in which the row layout shows them.
     */
    static List<String> row(View screen, int i) {
        ListView list = (ListView) screen.findViewById(R.id.lst1);
        return texts(list.getAdapter().getView(i, null, list));
    }

    /**
     * Clicks with a freshly built row view, so listeners that read the clicked view get one filled
     * for that position.
     */
    static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1, and nothing is zero-padded; 1 March 2024
        // becomes "2024-3-1", the form the report's date label uses.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Picks a day in the date dialog a filter field opens, as the user would. */
    static void pick(View filter, int field, int y, int m, int d) {
        filter.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a zero-based month, so pick(…, 2024, 3, 1) sets March 1.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the date listener posted before callers read the filled fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the report's PDF link, opens the download in a viewer through the FileProvider; returns the saved file. */
    static File pdf(NavigationHome home, View report, String folder) throws Exception {
        report.findViewById(R.id.pdf).performClick();
        waitFor("the open / later dialog", () -> {
            // Each poll moves the main looper forward a second, so delayed steps of the download
            // get to run before the dialog is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowDialog.getLatestDialog().findViewById(R.id.open) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        assertEquals("Report downloaded", toast());
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.hipay_uae.fileprovider", view.getData().getAuthority());
        // The file is rebuilt from the URI's last segment under the folder in external storage,
        // while the URI path is the provider root "external" followed by the same folder and name.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + view.getData().getLastPathSegment());
        assertEquals("/external/" + folder + "/" + file.getName(), view.getData().getPath());
        return file;
    }

    static String clipboard(Context c) {
        // Reads the first item of the primary clip; with nothing copied this throws.
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A prepaid recharge of 100 INR to the number, made in the app's Indian recharge form. */
    static void recharge(NavigationHome home, String number, String circle) throws Exception {
        View form = IndianRechargeJobsTest.drawer(home, R.id.intl).getView();
        IndianRechargeJobsTest.type(form, R.id.edit_mobile_number, number);
        waitFor("operator", () -> IndianRechargeJobsTest.selected(form, R.id.spinner_circles).equals(circle));
        IndianRechargeJobsTest.type(form, R.id.edit_amount, "100");
        form.findViewById(R.id.button_proceed_recharge).performClick();
        IndianRechargeJobsTest.proceed(next(home, ConfirmationActivity.class), "success");
    }

    @Test
    public void indianReportListsTheAppsRechargeAndRechargesItAgain() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        recharge(home, "9847012345", "Kerala");
        recharge(home, "7012345678", "Delhi");
        // The first recharge's txn_id, which the invoice must show and copy.
        String txn = server.store().transactions(RETAILER).get(0).getString("txn_id");

        Fragment report = report(home, R.id.india);
        assertTrue(report instanceof Recharge_historyFragment);
        View v = report.getView();
        assertEquals(2, ((ListView) v.findViewById(R.id.lst1)).getCount());
        // Column 2 is skipped; the other columns are number, operator, INR amount, SAR price and
        // commission. With 2.5 percent of 4.50 = 0.1125, the commission shows as 0.11 SAR.
        List<String> row = row(v, 0);
        // the package's slab for Airtel prepaid gives 2.5 percent; Jio has none
        assertEquals(Arrays.asList("9847012345", "Airtel", "100 INR", "4.50", "0.11 SAR"),
                Arrays.asList(row.get(0), row.get(1), row.get(3), row.get(4), row.get(5)));
        List<String> jio = row(v, 1);
        assertEquals(Arrays.asList("Jio", "4.50", "0.00 SAR"), Arrays.asList(jio.get(1), jio.get(4), jio.get(5)));
        // The two 100 INR recharges give 200.00 INR and 4.50 + 4.50 = 9.00 SAR.
        assertEquals("Total success transaction amount INR :200.00", text(v, R.id.t_amount));
        assertEquals("Total success transaction amount SAR :9.00", text(v, R.id.t_amount_aed));
        // With no dates picked, the report is labelled as on today.
        assertEquals("As on :" + today(), text(v, R.id.t_date));

        tap((ListView) v.findViewById(R.id.lst1), 0);
        Dialog invoice = ShadowDialog.getLatestDialog();
        View iv = invoice.findViewById(R.id.first_amount).getRootView();
        assertEquals("Payment of 100 is Successs", text(iv, R.id.first_amount));
        assertEquals("4.50", text(iv, R.id.aed));
        assertEquals(txn, text(iv, R.id.amount));
        assertEquals("Number : 9847012345", text(iv, R.id.num));
        iv.findViewById(R.id.cpy).performClick();
        assertEquals("Txn Id copied to clip board", toast());
        assertEquals(txn, clipboard(home));

        // Recharge again closes the invoice and opens a confirmation filled from the row.
        // Proceeding stores a third transaction with the row's circle code in its params.
        iv.findViewById(R.id.btn_re).performClick();
        assertFalse(invoice.isShowing());
        ConfirmationActivity again = next(home, ConfirmationActivity.class);
        View c = again.getWindow().getDecorView();
        assertEquals("9847012345", text(c, R.id.text_number));
        assertEquals("Airtel", text(c, R.id.text_operator));
        assertEquals("100", text(c, R.id.text_amount));
        assertEquals("4.50", text(c, R.id.aed_amount));
        IndianRechargeJobsTest.proceed(again, "success");
        assertEquals(136.6, server.store().balance(RETAILER), 0.001);
        assertEquals(3, server.store().transactions(RETAILER).size());
        assertEquals("11", server.store().transactions(RETAILER).get(2).getJSONObject("params").getString("circle"));
    }

    @Test
    public void eachReportTypeListsItsOwnTransactions() throws Exception {
        // Records are stored before login; each report type lists only its own transaction.
        record("dth", "01234567890", 11.75, "success", null, "operator", "18", "amount", "250").put("inr_amount", "250")
                .put("operator_name", "Dish TV DTH");
        record("landline", "0471234567", 22.59, "failed", null, "operator", "BL", "optional1", "ACC778").put("inr_amount", "500")
                .put("reason", "Operator down");
        record("electricity", "1155001234567", 9.2, "success", null).put("inr_amount", "200").put("sellprice", "0.046");
        record("international", "923001234567", 2.7, "success", null, "SendValue", "2.70", "provider", "JZPK",
                "country", "PK").put("operator", "Jazz Pakistan").put("country", "PK").put("product", "Jazz 200 PKR");
        record("uae", "0551234567", 10.5, "success", null, "SendValue", "10.50", "provider", "du", "country", "AE")
                .put("operator", "du").put("country", "AE");
        NavigationHome home = login(RETAILER, "ret123");

        View v = report(home, R.id.dth).getView();
        assertEquals(Arrays.asList("01234567890", "Dish TV DTH"), row(v, 0).subList(0, 2));
        assertEquals("250 INR", row(v, 0).get(3));
        v = report(home, R.id.land).getView();
        assertEquals(Arrays.asList("0471234567", "BL"), row(v, 0).subList(0, 2));
        // Failed transactions are totalled separately, and the totals survive leaving the report
        // and coming back.
        assertEquals("Total Failed Amount SAR :22.50", text(v, R.id.t_failed));
        CardsJobsTest.awayAndBack(home);
        v = content(home).getView();
        assertEquals("Total Failed Amount SAR :22.50", text(v, R.id.t_failed));
        tap((ListView) v.findViewById(R.id.lst1), 0);
        View iv = ShadowDialog.getLatestDialog().findViewById(R.id.reason).getRootView();
        assertEquals("Payment of 500 failed", text(iv, R.id.first_amount));
        assertEquals("Operator down", text(iv, R.id.reason));

        Fragment kseb = report(home, R.id.kseb);
        assertTrue(kseb instanceof ksebHistoryFragment);
        assertTrue(row(kseb.getView(), 0).containsAll(Arrays.asList("1155001234567", "200")));
        assertEquals("Total Success Transaction Amount SAR :9.20", text(kseb.getView(), R.id.t_amount_aed));
        CardsJobsTest.awayAndBack(home);
        assertEquals("Total Success Transaction Amount SAR :9.20", text(kseb.getView(), R.id.t_amount_aed));

        // The international report lists one row, so the UAE transaction is kept out of it and has
        // a report of its own.
        v = report(home, R.id.international).getView();
        assertEquals(1, ((ListView) v.findViewById(R.id.lst1)).getCount());
        assertEquals(Arrays.asList("923001234567", "Jazz Pakistan"), row(v, 0).subList(0, 2));
        assertTrue(row(v, 0).contains("2.70 SAR"));
        v = report(home, R.id.uae).getView();
        assertEquals(Arrays.asList("0551234567", "du"), row(v, 0).subList(0, 2));
        assertEquals("Total Success Transaction Amount SAR :10.50", text(v, R.id.t_amount_aed));
    }

    @Test
    public void datesPickedBoundTheReportAndEmptyDatesGiveTheCodesMessage() throws Exception {
        record("mobile", "9847000001", 4.5, "success", "2024-03-01", "operator", "1", "post_pre", "prepaid").put("inr_amount", "100");
        record("mobile", "9847000002", 9.0, "success", "2024-03-02", "operator", "1", "post_pre", "prepaid").put("inr_amount", "200");
        record("mobile", "9847000003", 2.25, "success", "2024-03-03", "operator", "1", "post_pre", "prepaid").put("inr_amount", "50");
        NavigationHome home = login(RETAILER, "ret123");
        Fragment filter = IndianRechargeJobsTest.drawer(home, R.id.recharge);
        assertTrue(filter instanceof Recharge_filterFragment);

        // Without dates the filter stays on screen with the no-data toast, even though three
        // records exist.
        assertTrue(submit(home, filter, R.id.india) == filter);
        assertEquals("No Data Found.", toast());

        // The from-day field and the to-month field each open a picker whose chosen date fills all
        // three day, month and year fields of that side.
        pick(filter.getView(), R.id.f_d, 2024, 3, 1);
        pick(filter.getView(), R.id.t_m, 2024, 3, 2);
        assertEquals(Arrays.asList("1", "3", "2024", "2", "3", "2024"), Arrays.asList(text(filter.getView(), R.id.f_d),
                text(filter.getView(), R.id.f_m), text(filter.getView(), R.id.f_y), text(filter.getView(), R.id.t_d),
                text(filter.getView(), R.id.t_m), text(filter.getView(), R.id.t_y)));
        // March 1 to 2 takes two of the three records: 100 + 200 = 300 INR.
        View v = submit(home, filter, R.id.india).getView();
        assertEquals(2, ((ListView) v.findViewById(R.id.lst1)).getCount());
        assertEquals("From :2024-3-1 To :2024-3-2", text(v, R.id.t_date));
        assertEquals("Total success transaction amount INR :300.00", text(v, R.id.t_amount));

        // Popping the back stack returns to the same filter with its dates kept; no DTH record
        // falls in that range.
        home.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(submit(home, filter, R.id.dth) == filter);
        assertEquals("No Data Found.", toast());

        // The all report uses the same range as the filter.
        filter.getView().findViewById(R.id.allreport).performClick();
        AllFragment all = (AllFragment) content(home);
        waitFor("two rows of the range", () -> ((ListView) all.getView().findViewById(R.id.list)).getCount() == 2);
        assertEquals("From : 2024-3-1 To : 2024-3-2", text(all.getView(), R.id.range));

        // A from date after the to date is not swapped, so the all report finds nothing and shows
        // its no-data label.
        pick(filter.getView(), R.id.f_d, 2024, 3, 3);
        pick(filter.getView(), R.id.t_d, 2024, 3, 1);
        home.getSupportFragmentManager().popBackStackImmediate();
        filter.getView().findViewById(R.id.allreport).performClick();
        AllFragment none = (AllFragment) content(home);
        waitFor("the no-data label", () -> none.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void allReportPagesUntilTheServerEndsTheList() throws Exception {
        // Twelve records numbered 9847010010 to 9847010021, of which only the last is failed.
        for (int i = 0; i < 12; i++) record("mobile", "98470100" + (10 + i), 4.5, i == 11 ? "failed" : "success", null)
                .put("operator_name", "Airtel").put("circle_name", "Kerala");
        NavigationHome home = login(RETAILER, "ret123");
        IndianRechargeJobsTest.drawer(home, R.id.recharge).getView().findViewById(R.id.allreport).performClick();
        AllFragment all = (AllFragment) content(home);
        ListView list = (ListView) all.getView().findViewById(R.id.list);
        // Scrolling to the last row asks for the next page, so each poll scrolls until all twelve
        // rows are loaded.
        waitFor("every page", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 12;
        });
        // Further scrolls check that no more rows arrive after the server has ended the list.
        for (int i = 0; i < 20; i++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(12, list.getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("9847010010", "4.50 SAR", "Kerala", "Airtel")));

        // Row 11 is the failed record, so its dialog shows FAILED and a commission of 0.00.
        tap(list, 11);
        View d = ShadowDialog.getLatestDialog().findViewById(R.id.cpy).getRootView();
        String txn = server.store().transactions(RETAILER).get(11).getString("txn_id");
        assertEquals(Arrays.asList("Trn Id :" + txn, "Commission :0.00 SAR", "FAILED"),
                Arrays.asList(text(d, R.id.txt1), text(d, R.id.txt2), text(d, R.id.txt3)));
        d.findViewById(R.id.cpy).performClick();
        assertEquals(txn, clipboard(home));
    }

    @Test
    public void allReportClosesItsSpinnerWhenTheServerIsUnreachable() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // Nothing listens on port 1 of the local host, so the all-report request fails after
        // login.
        System.setProperty("server.url", "http://127.0.0.1:1");
        IndianRechargeJobsTest.drawer(home, R.id.recharge).getView().findViewById(R.id.allreport).performClick();
        waitFor("failure shown", () -> "An error occured please try again .".equals(toast()));
        // The failure must also close the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardReportListsTheAppsSaleReprintsItAndSharesToWhatsApp() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        // Tile btn4 opens the cards screen and btn7 one of its card lists; the first row is bought
        // and confirmed.
        CardsJobsTest.tile(home, R.id.btn4).getView().findViewById(R.id.btn7).performClick();
        CardsJobsTest.proceed(CardsJobsTest.pick(home, CardsJobsTest.row(content(home), 0), 1, RechargeCCReviewActivity.class),
                "Recharge Card purchase successful");
        JSONObject sold = server.store().transactions(RETAILER).get(0);
        String card = sold.getString("card_name"), pin = sold.getJSONArray("pins").getJSONObject(0).getString("pin");
        // The US locale keeps a decimal point whatever the default locale is.
        String price = String.format(java.util.Locale.US, "%.2f", sold.getDouble("amount"));

        Fragment report = report(home, R.id.rcard);
        assertTrue(report instanceof CardsHistoryFragment);
        View v = report.getView();
        assertEquals(Arrays.asList("Recharge Cards Report", "Rafi Mobile Shop", RETAILER), texts(v).subList(0, 3));
        assertTrue(row(v, 0).containsAll(Arrays.asList(card, pin, price + " SAR", RETAILER)));
        assertEquals("Total Success Transaction Amount  SAR :" + price, text(v, R.id.t_amount));

        ListView list = (ListView) v.findViewById(R.id.lst1);
        tap(list, 0);
        // Printing goes into the byte stream, and the wait ends once the receipt's last footer
        // line is on it.
        ByteArrayOutputStream paper = CardsJobsTest.print(ShadowDialog.getLatestDialog());
        String last = sold.getJSONArray("data").getJSONObject(0).getString("footer2");
        waitFor("the receipt on paper", () -> CardsJobsTest.printed(paper).contains(last));
        CardsJobsTest.released(CardsJobsTest.printerSocket(), CardsHistoryFragment.class);
        // After printing, the dialog offers sharing but no download.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dwn) == null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms) != null); // then: print again?
        String printed = CardsJobsTest.printed(paper);
        for (String part : new String[]{card, pin, "Sl. No : " + sold.getJSONArray("pins").getJSONObject(0).getString("serial_no"),
                "Recharge Information"})
            assertTrue(part, printed.contains(part));
        // The last raster printed is the barcode image, and it decodes to the PIN.
        List<byte[]> rasters = CardsJobsTest.rasters(paper.toByteArray());
        assertEquals(pin, CardsJobsTest.barcode(rasters.get(rasters.size() - 1)).trim());

        tap(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms).performClick();
        View share = ShadowDialog.getLatestDialog().findViewById(R.id.send).getRootView();
        // Sending without a number sets an error on the field. With a number, a view intent opens
        // a chat link whose text carries the PIN.
        share.findViewById(R.id.send).performClick();
        assertEquals("Enter Number to share", ((TextView) share.findViewById(R.id.edt_count)).getError().toString());
        IndianRechargeJobsTest.type(share, R.id.edt_count, "966551234567");
        share.findViewById(R.id.send).performClick();
        Intent whatsapp = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertTrue(whatsapp.getDataString(), whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=966551234567&text="));
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("PIN: " + pin));
    }

    @Test
    public void callingCardReportReprintsABigVoizCardWithItsOwnLogo() throws Exception {
        assertArrayEquals(logo(R.mipmap.bigvoiz), reprintedLogo("BigVoiz 10"));
    }

    @Test
    public void callingCardReportReprintsABrand2zCardWithItsLogo() throws Exception {
        assertArrayEquals(logo(R.mipmap.brand2z), reprintedLogo("Brand2z 10"));
    }

    /** Reprints the one calling card sold, of this name, from the calling card report; returns the first image printed. */
    byte[] reprintedLogo(String card) throws Exception {
        record("calling_card", "C10", 10.0, "success", null).put("card_name", card)
                .put("pins", new JSONArray().put(new JSONObject().put("pin", "5500777700001").put("serial_no", "900901")));
        NavigationHome home = login(RETAILER, "ret123");
        tap((ListView) report(home, R.id.calling).getView().findViewById(R.id.lst1), 0);
        ByteArrayOutputStream paper = CardsJobsTest.print(ShadowDialog.getLatestDialog());
        waitFor("the receipt on paper", () -> CardsJobsTest.printed(paper).contains("Thank you for your purchase"));
        CardsJobsTest.released(CardsJobsTest.printerSocket(), CardsHistoryFragment.class);
        return CardsJobsTest.rasters(paper.toByteArray()).get(0);
    }

    static byte[] logo(int id) {
        // Runs the resource through the same Utils.decodeBitmap conversion as printing, so the
        // arrays compare byte for byte.
        return Utils.decodeBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id));
    }

    @Test
    public void reportPdfsDownloadAndOpenThroughTheFileProvider() throws Exception {
        record("mobile", "9847000001", 4.5, "success", null, "operator", "1", "post_pre", "prepaid").put("inr_amount", "100");
        record("data_card", "lebara10", 11.5, "success", null).put("card_name", "Lebara 10")
                .put("pins", new JSONArray().put(new JSONObject().put("pin", "4821730095561").put("serial_no", "900101")));
        NavigationHome home = login(RETAILER, "ret123");

        File indian = pdf(home, report(home, R.id.india).getView(), "HiPay");
        String body = new String(Files.readAllBytes(indian.toPath()), StandardCharsets.UTF_8);
        // The downloaded file begins with the PDF signature and contains a text line per
        // transaction.
        assertTrue(body.startsWith("%PDF-"));
        assertTrue(body.contains("9847000001 4.50 SAR success"));

        Fragment cards = report(home, R.id.data);
        assertEquals("Data Cards Report", text(cards.getView(), R.id.type));
        // Card reports save into a different folder than the Indian report.
        File card = pdf(home, cards.getView(), "CardShop_Cards");
        assertTrue(new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8).contains("lebara10 11.50 SAR"));
    }

    @Test
    public void aCardReportPdfThatFailsToDownloadIsNotOfferedToOpen() throws Exception {
        record("data_card", "lebara10", 11.5, "success", null).put("card_name", "Lebara 10")
                .put("pins", new JSONArray().put(new JSONObject().put("pin", "4821730095561").put("serial_no", "900101")));
        failedPdf(report(login(RETAILER, "ret123"), R.id.data).getView(), "Download failed");
    }

    @Test
    public void aPdfThatFailsToDownloadIsNotOfferedForOpening() throws Exception {
        record("electricity", "1155001234567", 9.2, "success", null).put("inr_amount", "200").put("sellprice", "0.046");
        failedPdf(report(login(RETAILER, "ret123"), R.id.kseb).getView(), "An error occured please try again .");
    }

    @Test
    public void anIndianReportPdfThatFailsToDownloadIsNotOfferedForOpening() throws Exception {
        record("mobile", "9847000001", 4.5, "success", null, "operator", "1", "post_pre", "prepaid").put("inr_amount", "100");
        failedPdf(report(login(RETAILER, "ret123"), R.id.india).getView(), "An error occured please try again .");
    }

    /** The server is gone when the report's PDF link is tapped: the screen says so and offers no file. */
    void failedPdf(View report, String message) throws Exception {
        server.stop();
        report.findViewById(R.id.pdf).performClick();
        waitFor("the download's end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The poll ends on either outcome, so a file wrongly offered for opening fails the
            // assertion below instead of running into a timeout.
            return message.equals(toast()) || ShadowDialog.getLatestDialog().findViewById(R.id.open) != null;
        });
        assertEquals(message, toast());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.open) == null);
    }

    @Test
    public void electricityAndCardFilterScreensOpenedAsTheCodeWould() throws Exception {
        record("electricity", "1155001234567", 9.2, "success", null).put("inr_amount", "200").put("sellprice", "0.046");
        record("data_card", "lebara10", 11.5, "success", null).put("card_name", "Lebara 10")
                .put("pins", new JSONArray().put(new JSONObject().put("pin", "4821730095561").put("serial_no", "900101")));
        NavigationHome home = login(RETAILER, "ret123");

        // The filter is opened directly, and Get report goes straight to the electricity report
        // without a type popup.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, new KsebFilterFragment()).commit();
        Fragment filter = content(home);
        filter.getView().findViewById(R.id.getreport).performClick();
        waitFor("electricity report", () -> content(home) instanceof ksebHistoryFragment);
        View v = content(home).getView();
        // With no dates picked the report is labelled as on today and totals the record's 200 INR.
        assertEquals("As on :" + today(), text(v, R.id.t_date));
        assertEquals("Total Success Transaction Amount INR :200.00", text(v, R.id.t_amount));
        assertTrue(new String(Files.readAllBytes(pdf(home, v, "HiPay").toPath()), StandardCharsets.UTF_8).contains("1155001234567"));

        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, new CardsFilterFragment()).commit();
        content(home).getView().findViewById(R.id.getreport).performClick();
        waitFor("data card report", () -> content(home) instanceof CardsHistoryFragment);
        v = content(home).getView();
        assertEquals("Data Cards Report", text(v, R.id.type));
        assertTrue(row(v, 0).containsAll(Arrays.asList("Lebara 10", "4821730095561")));
    }

    @Test
    public void electricityFilterShowsNoDataForAReplyThatIsNoJson() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, new KsebFilterFragment()).commit();
        Fragment filter = content(home);
        System.setProperty("server.url", server.url() + "/images"); // every path answers a picture
        filter.getView().findViewById(R.id.getreport).performClick();
        // With a reply that is not JSON, the filter shows the no-data toast and stays on screen.
        waitFor("no data", () -> "No Data Found".equals(toast()));
        assertTrue(content(home) == filter);
    }

    @Test
    public void cardReportLeftBeforeTheReply() throws Exception {
        NavigationHome home = login(RETAILER, "ret123");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation_home, new CardsFilterFragment())
                .addToBackStack(null).commit();
        waitFor("filter screen", () -> true);
        content(home).getView().findViewById(R.id.getreport).performClick();
        Thread.sleep(1000); // the request is under way
        // The back stack is popped while the request is still under way, so the reply arrives
        // after the report screen has gone.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitFor("reply", () -> true);
        // The late reply does not replace the home screen that the pop returned to.
        assertTrue(content(home) instanceof HomeFragment);
    }
}
