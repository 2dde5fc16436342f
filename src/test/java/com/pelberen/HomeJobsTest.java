/*
 * Logs in as users the test server knows and checks what the home screen builds from their stored
 * data: the due-amount dialog and its sound, the flash ticker, the balance and its low-balance
 * mark, the notification badge, the profile picture and the contact screen. Each test starts from
 * its own login. The balance is polled, while the ticker and dialog are read as soon as login
 * returns. The profile test writes a real JPEG and registers Gallery under the media authority, so
 * the image pick resolves through MediaStore to that file.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import layout.ComplaintFragment;
import layout.Notif_distributorFragment;

/** The home dashboard (balance, ticker, due reminder, badge), profile picture and contact, from the start. */
public class HomeJobsTest extends AppTest {

    /**
     * Robolectric's media player plays only sources it has media info for; answering every source
     * alike before each test lets whatever sound the app picks start.
     */
    @Before
    public void speaker() {
        // The host's part: the device plays any sound the app hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The gold user owes 25.50 and holds 15.00, so login shows the due dialog with finalplay
     * playing and the low-balance mark; tapping later must close the dialog and release the
     * player, which Robolectric reports as END, and leave the home fragment in place.
     */
    @Test
    public void dueReminderWithSoundTickerAndLowBalance() throws Exception {
        NavigationHome home = login("0502345678", "gold123");
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals("You have a total due of amount 25.50SAR", text(reminder.getWindow().getDecorView(), R.id.ticket));
        assertTrue(home.mp.isPlaying());
        assertEquals(R.raw.finalplay, shadowOf(home.mp).getSourceResId());

        View root = home.getWindow().getDecorView();
        assertEquals("Gold offers: Pakistan and UAE", text(root, R.id.scrolltext));
        // The balance is filled in after login returns, so it is polled, while the ticker above is
        // already set.
        waitFor("balance", () -> text(root, R.id.hm_bal).equals("15.00 SAR"));
        assertEquals("Gulf Gold Telecom", text(root, R.id.hm_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.low_bal).getVisibility());

        reminder.findViewById(R.id.later).performClick();
        assertFalse(reminder.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.mp).getState());
        assertTrue(content(home) instanceof HomeFragment);
    }

    /**
     * The same user logs in three times with different flash texts: a number in the middle and at
     * the end, a single number at the end, and nothing but a number; each login must still reach
     * the home fragment.
     */
    @Test
    public void tickerWithSeveralNumbersEndingInOneOrOnlyANumberStillOpensHome() throws Exception {
        server.store().user("0501234567").put("flash", "Recharge 100 get 5");
        assertTrue(content(login("0501234567", "ret123")) instanceof HomeFragment);
        server.store().user("0501234567").put("flash", "Bonus on 50");
        assertTrue(content(login("0501234567", "ret123")) instanceof HomeFragment);
        server.store().user("0501234567").put("flash", "50");
        assertTrue(content(login("0501234567", "ret123")) instanceof HomeFragment);
    }

    @Test
    public void badgeCountOpensTheNotificationScreen() throws Exception {
        NavigationHome home = login("0509876543", "dist123");
        assertNull(home.mp);
        View root = home.getWindow().getDecorView();
        assertEquals("Distributors: new commission slabs are live", text(root, R.id.scrolltext));
        waitFor("balance", () -> text(root, R.id.hm_bal).equals("5000.00 SAR"));
        assertEquals(View.GONE, root.findViewById(R.id.low_bal).getVisibility());

        // The badge is the action view of the count_list menu item; its count of 1 must be hidden
        // once a tap opens the distributor notification screen.
        View badge = AccountJobsTest.menu(home).findItem(R.id.count_list).getActionView();
        assertEquals("1", text(badge, R.id.notf));
        badge.performClick();
        assertTrue(content(home) instanceof Notif_distributorFragment);
        assertEquals(View.GONE, badge.findViewById(R.id.notf).getVisibility());
    }

    @Test
    public void profilePictureIsSavedAndShownOnTheNextStart() throws Exception {
        // A 40 by 30 JPEG is written under external storage so the pick points at a real file, and
        // its width later shows the picture was decoded at full size.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        picked.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        Gallery.path = picked.getPath();
        // Gallery is registered for the media authority that MediaStore URIs use, so the app's
        // query on the picked URI returns the path of picked.
        Robolectric.setupContentProvider(Gallery.class, "media");

        NavigationHome home = login("0501234567", "ret123");
        ImageView header = (ImageView) home.findViewById(R.id.image1);
        header.performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        File saved = new File(Environment.getExternalStorageDirectory(), "TwoWay/0501234567");
        assertTrue(saved.length() > 0);
        assertEquals(picked.getPath(), home.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("img", null));
        assertEquals(picked.getPath(), shown(header));

        // A second login must show the copy saved under TwoWay rather than the original, and a
        // width of 40 shows it was not scaled down.
        NavigationHome next = login("0501234567", "ret123");
        assertEquals(saved.getPath(), shown((ImageView) next.findViewById(R.id.image1)));
        assertEquals(40, ((Bitmap) ReflectionHelpers.getField(((ImageView) next.findViewById(R.id.image1))
                .getDrawable(), "mBitmap")).getWidth());
    }

    @Test
    public void contactOpensTheComplaintScreen() throws Exception {
        NavigationHome home = login("0501234567", "ret123");
        // The contact item is handed straight to onOptionsItemSelected, as a menu tap would, and
        // the complaint form must be on screen afterwards.
        home.onOptionsItemSelected(AccountJobsTest.menu(home).findItem(R.id.action_contact));
        assertTrue(content(home) instanceof ComplaintFragment);
        assertTrue(content(home).getView().findViewById(R.id.complaint).isShown());
    }

    /**
     * getCreatedFromPath is Robolectric's record of the file a bitmap was decoded from, which lets
     * the tests tell the original pick from the saved copy.
     */
    private static String shown(ImageView image) {
        // SelectableRoundedImageView draws the bitmap it was given through its own drawable.
        return shadowOf((Bitmap) ReflectionHelpers.getField(image.getDrawable(), "mBitmap")).getCreatedFromPath();
    }

    /** The gallery's part: MediaStore answers the picked image's DATA path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered and read by every query; it is static
         * because Robolectric creates the provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The caller's projection becomes the cursor's columns and the path its one row;
            // MatrixCursor rejects a row whose length differs from the column count, so the
            // projection must name exactly one column, such as DATA.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
