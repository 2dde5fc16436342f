/*
 * Drives the account screens end to end under Robolectric. Each test builds activities, fills
 * fields and clicks as a user would. It then uses AppTest's next and waitFor to follow started
 * intents and let the app's requests to the in-process server finish. Assertions check toasts,
 * field errors, started screens and the records kept in server.store(). The helpers at the end
 * fill forms by id, read errors, and inject an incoming SMS so the OTP screen can read a code
 * without typing.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import layout.ChangePasswordFragment;

/** Sign-up with its OTP, staying logged in, log-out, password change and exit, from the start. */
public class AccountJobsTest extends AppTest {

    @Test
    public void signUpFromLoginVerifyTheSmsOtpAndLogIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        // next waits for the intent the click started and builds that screen from it, so extras
        // the app passes along are kept.
        SignupActivity signup = next(login, SignupActivity.class);
        fillSignup(signup, "Noor Mobiles", "noor@mail.example", "0505550001", "noor12", "noor12");
        signup.findViewById(R.id.btn_signup).performClick();

        LoginActivity back = next(signup, LoginActivity.class);
        // Registration returns to the login screen with the new number already typed in.
        assertEquals("Registered successfully. Verify your number with the OTP", toast());
        assertEquals("0505550001", text(back.getWindow().getDecorView(), R.id.username));
        JSONObject user = server.store().user("0505550001");
        // The account exists but stays unverified ("0") until the OTP is accepted.
        assertEquals("0", user.getString("otp_status"));

        // The login screen opens the OTP screen by itself after a fresh registration.
        OtpActivity otp = next(back, OtpActivity.class);
        JSONObject sms = lastSms();
        assertEquals("0505550001", sms.getString("to"));
        // Delivering the stored text with its own sender lets the app fill the OTP field; the next
        // assertion compares that field with the code the server kept.
        receiveSms(sms.getString("sender"), sms.getString("body"));
        assertEquals(user.getString("otp"), text(otp.getWindow().getDecorView(), R.id.otp));
        otp.findViewById(R.id.ver).performClick();
        next(otp, LoginActivity.class);
        assertEquals("Sender reistered successfully", toast());
        // The same JSONObject is read again, so its otp_status reflects the server's update.
        assertEquals("1", user.getString("otp_status"));

        NavigationHome home = login("0505550001", "noor12");
        assertEquals("Noor Mobiles", text(home.getWindow().getDecorView(), R.id.hm_name));
    }

    @Test
    public void wrongOtpIsRefusedAndAResentOneVerifies() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fillSignup(signup, "Noor Mobiles", "noor@mail.example", "0505550002", "noor12", "noor12");
        signup.findViewById(R.id.btn_signup).performClick();
        OtpActivity otp = next(next(signup, LoginActivity.class), OtpActivity.class);
        JSONObject user = server.store().user("0505550002");
        String first = user.getString("otp");

        otp.findViewById(R.id.ver).performClick();
        assertEquals("Enter OTP", ((EditText) otp.findViewById(R.id.otp)).getError().toString());
        ((EditText) otp.findViewById(R.id.otp)).setText(first.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.ver).performClick();
        // The refusal toast arrives only after the request's AsyncTask, hence waitFor rather than
        // a direct check.
        waitFor("refusal", () -> "Something went wrong..".equals(toast()));
        assertEquals("0", user.getString("otp_status"));

        otp.findViewById(R.id.resend).performClick();
        waitFor("resend", () -> "OTP sent to your number".equals(toast()));
        // Two SMS records now exist: the one sent at sign-up and the resend.
        assertEquals(2, server.store().array("sms").length());
        String second = user.getString("otp");
        // The resend stores a fresh code in the same user record and sends it in the text body.
        assertTrue(lastSms().getString("body").contains("Code: " + second));
        // A text from another sender is not read.
        receiveSms("+966500000000", "Your Code: 9876");
        assertFalse(text(otp.getWindow().getDecorView(), R.id.otp).equals("9876"));
        // This time the sender is right but the code contains letters, so the app can't take it
        // and asks for manual entry.
        receiveSms(lastSms().getString("sender"), "Your Code: 12ab");
        assertEquals("Couldn't fetch OTP. Please enter OTP", toast());
        ((EditText) otp.findViewById(R.id.otp)).setText(second);
        otp.findViewById(R.id.ver).performClick();
        next(otp, LoginActivity.class);
        assertEquals("1", user.getString("otp_status"));
    }

    @Test
    public void signupFormChecksAndATakenNumber() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each value breaks one rule: a two-letter name, an email the app rejects, a three-digit
        // phone, a three-character password and a confirmation that differs.
        fillSignup(signup, "ab", "noor@mail", "055", "abc", "abcd");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals("at least 3 characters", error(signup, R.id.name));
        assertEquals("enter a valid email address", error(signup, R.id.email));
        assertEquals("at least 3 characters", error(signup, R.id.phone));
        assertEquals("between 4 and 10 alphanumeric characters", error(signup, R.id.pswd));
        assertEquals("password Do not match", error(signup, R.id.cpswd));

        // The user count before the attempt shows that the taken number adds no row.
        int users = server.store().array("users").length();
        // The form is now valid, but the number belongs to an existing account, so only the server
        // can refuse it.
        fillSignup(signup, "Rafi Again", "rafi2@mail.example", "0501234567", "abcd", "abcd");
        signup.findViewById(R.id.btn_signup).performClick();
        waitFor("refusal", () -> "Mobile number already registered".equals(toast()));
        // The earlier field errors are gone once the fields are valid.
        assertNull(error(signup, R.id.cpswd));
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertEquals(users, server.store().array("users").length());
        // The existing account keeps its old password, not the one just submitted.
        assertEquals("ret123", server.store().user("0501234567").getString("password"));
    }

    @Test
    public void rememberedLoginStaysUntilLogout() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("0501234567");
        ((TextView) login.findViewById(R.id.password)).setText("ret123");
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        // With the box ticked, the credentials are kept for the next start.
        login.findViewById(R.id.btn_login).performClick();
        next(login, NavigationHome.class);

        // Next start: the splash hands over to the login screen, which logs in by itself.
        LoginActivity again = next(Robolectric.buildActivity(Splashscreen.class).setup().get(), LoginActivity.class);
        NavigationHome home = next(again, NavigationHome.class);
        // The automatic login reached the same account's home screen.
        assertEquals("Rafi Mobile Shop", text(home.getWindow().getDecorView(), R.id.hm_name));

        // The toolbar settings item asks for confirmation before logging out; clicking button1 in
        // that dialog confirms.
        home.onOptionsItemSelected(menu(home).findItem(R.id.action_settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Splashscreen splash = next(home, Splashscreen.class);
        assertEquals("Successfully logged out", toast());
        assertTrue(home.isFinishing());
        // Logging out clears saveLogin. The default of true makes a missing key fail this
        // assertion too.
        assertFalse(login.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getBoolean("saveLogin", true));

        LoginActivity start = next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // With a condition that is always true, waitFor only runs the looper until no AsyncTask is
        // left. That gives any automatic login time to start before the check below.
        waitFor("no auto login", () -> true);
        assertNull(shadowOf(start).getNextStartedActivity());
        // The password field is not refilled after logout.
        assertEquals("", text(start.getWindow().getDecorView(), R.id.password));
    }

    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        NavigationHome home = login("0501234567", "ret123");
        // Drawer items are chosen through nav_view's menu, as a tap would choose them.
        home.onNavigationItemSelected(menuOf(home).findItem(R.id.change_ps));
        View form = content(home).getView();
        assertTrue(content(home) instanceof ChangePasswordFragment);
        fill(form, R.id.cur_pswd, "ret123", R.id.new_pswd, "shop55", R.id.cfr_pswd, "shop55");
        form.findViewById(R.id.change).performClick();

        // A successful change ends the session: the home screen finishes and AdsActivity opens
        // with a login form.
        AdsActivity ads = next(home, AdsActivity.class);
        assertEquals("Login with new password", toast());
        assertTrue(home.isFinishing());
        assertEquals("shop55", server.store().user("0501234567").getString("password"));
        ((TextView) ads.findViewById(R.id.username)).setText("0501234567");
        ((TextView) ads.findViewById(R.id.password)).setText("ret123");
        ads.findViewById(R.id.btn_login).performClick();
        // The old password no longer logs in once the server has stored the new one.
        waitFor("old password refused", () -> "Invalid username or password".equals(toast()));
        ((TextView) ads.findViewById(R.id.password)).setText("shop55");
        ads.findViewById(R.id.btn_login).performClick();
        next(ads, NavigationHome.class);
    }

    @Test
    public void changePasswordChecksAndAWrongOldPassword() throws Exception {
        NavigationHome home = login("0501234567", "ret123");
        home.onNavigationItemSelected(menuOf(home).findItem(R.id.change_ps));
        View form = content(home).getView();
        // An empty current password, an 11-character new one and an empty confirmation each
        // trigger their own message.
        fill(form, R.id.cur_pswd, "", R.id.new_pswd, "abcdefghijk", R.id.cfr_pswd, "");
        form.findViewById(R.id.change).performClick();
        assertEquals("at least 3 characters", error(form, R.id.cur_pswd));
        assertEquals("Maximum 10 characters", error(form, R.id.new_pswd));
        assertEquals("password Do not match", error(form, R.id.cfr_pswd));

        fill(form, R.id.cur_pswd, "wrong1", R.id.new_pswd, "shop55", R.id.cfr_pswd, "shop55");
        form.findViewById(R.id.change).performClick();
        waitFor("refusal", () -> "Current password is wrong".equals(toast()));
        // A wrong current password keeps the user on home and leaves the stored password
        // unchanged.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("ret123", server.store().user("0501234567").getString("password"));

        // With the server stopped, the repeated request cannot connect.
        server.stop();
        form.findViewById(R.id.change).performClick();
        // The wait dialog is taken right after the click, before waitFor runs the looper. The test
        // passes once the dialog hides without any screen being started.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the failure", () -> !wait.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceOnHomeAndQuitWhenOffline() throws Exception {
        NavigationHome home = login("0501234567", "ret123");
        // The first back press only warns; the second starts ExitActivity.
        home.onBackPressed();
        assertEquals("Press again to exit", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The exit intent carries FLAG_ACTIVITY_CLEAR_TASK, and ExitActivity finishes itself as
        // soon as it is created.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        assertEquals("No Internet Connection", toast());
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the offline dialog quits through ExitActivity.
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("quit", () -> true);
        assertEquals(ExitActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productCarouselLeadsToSignup() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_products).performClick();
        Courosel_main carousel = next(login, Courosel_main.class);
        View page = carousel.getSupportFragmentManager().getFragments().get(0).getView();
        page.findViewById(R.id.pagerImg).performClick();
        Intent signup = shadowOf(carousel).getNextStartedActivity();
        // The start caused by the carousel click is polled every 100 ms for up to 5 s, without
        // running the main looper. If nothing arrives, signup stays null and the assertion below
        // fails.
        for (long end = System.currentTimeMillis() + 5000; signup == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            signup = shadowOf(carousel).getNextStartedActivity();
        }
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        // The started signup intent carries the clicked page's "image" extra.
        assertEquals("2WAYGOLD", signup.getStringExtra("image"));
        // Building SignupActivity from that intent checks that it can start with the extra.
        Robolectric.buildActivity(SignupActivity.class, signup).setup();
    }

    @Test
    public void userDetailsAndCarouselImageShowTheirData() throws Exception {
        // Logs in first so the details screen has an account to show.
        login("0501234567", "ret123");
        Userdetails details = Robolectric.buildActivity(Userdetails.class).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("0501234567", text(root, R.id.name));
        assertEquals("Mini 10", text(root, R.id.billing_plan));
        assertEquals("SAR", text(root, R.id.currency));
        android.graphics.drawable.BitmapDrawable plan = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) details.findViewById(R.id.plan_image)).getDrawable();
        // getCreatedFromResId tells which resource the plan bitmap was decoded from.
        assertEquals(R.mipmap.payinpay, shadowOf(plan.getBitmap()).getCreatedFromResId());
        details.onBackPressed();
        // Back on the details screen starts NavigationHome instead of only closing.
        assertEquals(NavigationHome.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // The "resource" extra names the drawable the image screen shows.
        CarouselImageDetailsActivity image = Robolectric.buildActivity(CarouselImageDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarouselImageDetailsActivity.class)
                        .putExtra("resource", R.mipmap.payinpay)).setup().get();
        assertEquals(R.mipmap.payinpay,
                shadowOf(((android.widget.ImageView) image.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        image.findViewById(R.id.btnClose).performClick();
        assertTrue(image.isFinishing());
    }

    // --- helpers ---

    static android.view.Menu menu(NavigationHome home) {
        // The options menu lives on the toolbar, and onOptionsItemSelected receives its items.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    static android.view.Menu menuOf(NavigationHome home) {
        // The drawer's items come from nav_view's menu.
        return ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Fields go in form order: name, email, phone, password, confirmation.
     */
    private static void fillSignup(SignupActivity s, String name, String mail, String phone, String p1, String p2) {
        fill(s.getWindow().getDecorView(), R.id.name, name, R.id.email, mail, R.id.phone, phone, R.id.pswd, p1,
                R.id.cpswd, p2);
    }

    /**
     * idText alternates view id and text, so (R.id.name, "x", R.id.email, "y") sets two fields. An
     * odd count makes idText[i + 1] run past the end, and every id must name a TextView.
     */
    private static void fill(View root, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) root.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /**
     * screen may be a View, or an Activity whose decor view is searched; the result is null when
     * the field has no error.
     */
    private static String error(Object screen, int id) {
        View root = screen instanceof View ? (View) screen : ((android.app.Activity) screen).getWindow().getDecorView();
        CharSequence e = ((TextView) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * The newest record is the last element; an empty array asks for index -1 and throws.
     */
    private JSONObject lastSms() throws Exception {
        JSONArray sms = server.store().array("sms");
        return sms.getJSONObject(sms.length() - 1);
    }

    /** The phone's part: the SMS_RECEIVED broadcast with one GSM SMS-DELIVER PDU (alphanumeric sender). */
    private static void receiveSms(String sender, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);       // no SMSC
        pdu.write(0x04);    // SMS-DELIVER
        if (sender.startsWith("+")) {
            // A numeric sender drops the "+" and gets an "F" pad when its digit count is odd. An
            // even sender length means an odd digit count, so "+12345" has five digits and becomes
            // "12345F".
            String digits = sender.substring(1) + (sender.length() % 2 == 0 ? "F" : "");
            // The address length counts digits, not bytes: 5 for that example.
            pdu.write(sender.length() - 1);
            pdu.write(0x91);
            for (int i = 0; i < digits.length(); i += 2) {
                // Each pair is written with its second digit in the high nibble, so "12", "34",
                // "5F" become 0x21, 0x43, 0xF5.
                pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            }
        } else {
            // For a text sender, the length is the number of 4-bit halves the packed name fills: 6
            // characters take 42 bits, so (42 + 3) / 4 = 11.
            pdu.write((sender.length() * 7 + 3) / 4);
            pdu.write(0xD0);
            pdu.write(pack7(sender));
        }
        pdu.write(new byte[] {0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0}); // PID, DCS 7-bit, timestamp
        // The body length counts characters. write keeps only the low 8 bits, so bodies must stay
        // under 256 characters.
        pdu.write(body.length());
        pdu.write(pack7(body));
        // The "pdus" array and the "format" extra are what an SMS receiver reads from this
        // broadcast.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        // An ordered broadcast reaches receivers one at a time. waitFor then runs the looper so
        // the app's receiver handles the message before the test goes on.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
        waitFor("sms", () -> true);
    }

    /** GSM 7-bit packing (the characters used here are the same in the GSM alphabet as in ASCII). */
    private static byte[] pack7(String s) {
        // One output byte is used per 8 bits of 7-bit characters, rounded up: 4 characters are 28
        // bits, so 4 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        int bit = 0;
        for (char c : s.toCharArray()) {
            // Bits are written least significant first and run on across byte boundaries, so the
            // second character's lowest bit lands in bit 7 of byte 0.
            for (int i = 0; i < 7; i++, bit++) {
                if ((c >> i & 1) != 0) out[bit / 8] |= 1 << (bit % 8);
            }
        }
        return out;
    }
}
