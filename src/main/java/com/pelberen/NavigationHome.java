/*
 * Runs the app's main screen: a navigation drawer and toolbar around one fragment container,
 * content_navigation_home. onCreate reads the login and user preferences, shows a HomeFragment,
 * and sets which drawer items are visible from user_type. Drawer, toolbar and badge clicks swap
 * fragments in that container through displaySelectedScreen and onOptionsItemSelected, and
 * onBackPressed pops or replaces them. Local broadcasts, registered in onResume and removed in
 * onPause, open message or wallet dialogs, and the wallet dialog posts the user's choice through
 * OutwardSync. A printer path (findBT, showDialogPrinter, beginListenForData, sendDataFooter2,
 * closeBT) connects to a paired Bluetooth device on a background thread and writes the picked
 * profile bitmap.
 */
package com.pelberen;

import Adapter.BTAdapter;
import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.BTModel;

import Service.APIResponse;
import Service.JsonParser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.joooonho.SelectableRoundedImageView;

import helper.ConnectionDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import layout.ChangePasswordFragment;
import layout.CommissionMapFragment;
import layout.ComplaintFragment;
import layout.CreditFragment;
import layout.Dth_Fragment;
import layout.EntertainmentFragment;
import layout.HistoryFilterFragment;
import layout.InternationalFragment;
import layout.KsebFragment;
import layout.Landline_Fragment;
import layout.Notif_distributorFragment;
import layout.RechargeCCFragment;
import layout.Recharge_Fragment;
import layout.Recharge_filterFragment;
import layout.UserRegisterFragment;
import layout.WalletFilterFragment;
import layout.WalletRequestFragment;
import layout.pin_to_pin_Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import util.NotificationUtils;

public class NavigationHome extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Looked up again in onCreate, onBackPressed and displaySelectedScreen, so each of those works
     * on the same drawer_layout view.
     */
    DrawerLayout drawer;
    /**
     * Links the drawer to the toolbar's hamburger icon. onBackPressed turns the indicator back on
     * before it handles the press.
     */
    ActionBarDrawerToggle toggle;
    /**
     * Gallery path saved under "img" in loginPrefs. onActivityResult writes it after each
     * successful pick.
     */
    String pic;
    Toolbar toolbar;
    /*CIRCULAR IMAGEVIEW REQUIREMENTS*/
    SelectableRoundedImageView btn1;
    /**
     * Request code for the gallery pick that the header image starts. onActivityResult acts on it
     * only together with RESULT_OK. The Bluetooth enable request in findBT uses 0, so the two
     * results can be told apart.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Back-press counter, separate from cnt. A value of 1 means the "Press again to exit" toast
     * has shown, and 2 sends the task to the background and resets it to 0. setCount_back and some
     * fragment swaps also set it to 0, so an old first press never carries over to another screen.
     */
    int count = 0;
    ConnectionDetector cd;
    Fragment fragment;
    TextView name_textView, version;
    Context context;
    /**
     * Every case in displaySelectedScreen sets this to true. An id that matches no case keeps its
     * previous value, and a false value only shows a toast instead of swapping the fragment.
     */
    boolean is_enabled = true;
    /**
     * fr_name is set by displaySelectedScreen and decides whether the soft keyboard is forced open
     * or hidden after a drawer choice. product_name comes from BPNAME and picks between the two
     * recharge screens.
     */
    String vr, fr_name, product_name;
    /**
     * The recharge screen for the intl drawer item, chosen by product_name each time
     * displaySelectedScreen runs.
     */
    Fragment frg;
    JSONObject jsonResult;
    String firebaseid;
    /**
     * The three values OutwardSync sends: wallet_request is "1" for accept and "2" for reject, and
     * type is set to "credit" whenever the wallet dialog opens. user_type is read once in onCreate
     * and gates the drawer items.
     */
    String wallet_request,type, user_type;
    /**
     * Set to true on each close path of the three dialogs.
     */
    boolean is_dismissed = true;
    InputMethodManager inputMethodManager;
    MediaPlayer mp;
    private SharedPreferences sharedPreferences,sharedPreferences2;
    private SharedPreferences.Editor editor;
    public static final int QRcodeWidth = 750;
    /**
     * new_count is the "count_new" intent extra and is parsed into the badge count. flag stays "0"
     * until the badge is tapped. After that it is "1", and onCreateOptionsMenu stops reparsing
     * new_count and uses cnt as it stands.
     */
    String name, new_count = "0", prev_count = "0", flag = "0";
    String flash;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    DBHelper dbhelper;
    /**
     * Holds the last value passed to updateHotCount, even when the badge view does not exist yet.
     */
    private int hot_number = 0;
    static Button notifCount;
    /**
     * Badge text view inside the count_list action view. It stays null until onCreateOptionsMenu
     * runs, and updateHotCount checks for that.
     */
    TextView ui_hot;
    /**
     * Notification badge count, read and written by setCount and getCount. Don't confuse it with
     * count, the back-press counter.
     */
    Integer cnt = 0;
    /**
     * Both this and sharedPreferences2 open the same "loginPrefs" file. The saveLogin flag written
     * through loginPrefsEditor on logout is in the same store as the "img" path.
     */
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    ActionBar ab;
    /**
     * Balance that other screens store and read through setBalance and getBalance. It is null
     * until one of them sets it.
     */
    Double bal;
    TextView toolBarTitle2;
    GeneralFunctions gnfn;
    /**
     * Last profile image picked in this activity instance. sendDataFooter2 prints it and replaces
     * it with its resized copy, so it stays null, and nothing is printed, until a pick happens.
     */
    Bitmap bitmap;
    String picturePath;
    String table_id;
    /*BLUETOOTH REQUIREMENTS*/
    BluetoothConnector.BluetoothSocketWrapper mmSocket2;
    BluetoothConnector bc;
    ProgressDialog progressDialog;
    BTModel model_bt;
    private BTAdapter adapter;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;

    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;

    /**
     * Worker-thread line buffer and write index for beginListenForData. The index goes back to 0
     * at each newline byte.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile because closeBT and the catch block set it from other threads, and the worker loop
     * must see the change to stop.
     */
    volatile boolean stopWorker;
    /**
     * UUIDs offered for the connection. showDialogPrinter fills it with the single serial-port
     * UUID before each connect.
     */
    private List<UUID> uuidCandidates;
    /**
     * One BTModel per bonded device, rebuilt by each findBT call and shown by showDialogPrinter.
     */
    private ArrayList<BTModel> bt_list;
    String bt_name;
    Integer selected_radio_button;
    boolean is_connect=false;
    boolean is_finished=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_home);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        cd = new ConnectionDetector(this);
        gnfn = new GeneralFunctions(this);
        // loginPreferences here and sharedPreferences2 below point at the same file, so a value
        // written through loginPrefsEditor can be read through either.
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        sharedPreferences2 = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        pic = sharedPreferences2.getString("img", null);
        dbhelper = new DBHelper(this);
        firebaseid = dbhelper.getFirebaseID();
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // USERNAME is also the file name of the saved profile picture. user_type must already be
        // stored, because the menu setup below calls matches on it, and a missing value would
        // throw there.
        name = sharedPreferences.getString("USERNAME", null);
        product_name = sharedPreferences.getString("BPNAME", null);
        user_type = sharedPreferences.getString("user_type", null);
        Intent intent = getIntent();
        // One receiver serves both local actions. onResume registers it once per action, so both
        // reach this onReceive.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    // FCM successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    // matches compares the whole title, so each branch needs an exact title and
                    // none of these titles contains a regex special character. The bare title and
                    // the -WALLET-RESPONSE title both open the plain message dialog. Any other
                    // title is ignored.
                    if (title.matches("HIPAY")){
                        showDialog2(message);
                    }
                    else if (title.matches("HIPAY-WALLET")) {
                        // The request id is stored before the visibility check, so OutwardSync
                        // sends the id of the latest wallet notification even when no dialog is
                        // shown for it.
                        table_id=intent.getStringExtra("table_id");
                        // While CreditFragment is the current screen, the wallet accept/reject
                        // dialog is not shown. The new instance is created only to compare
                        // classes.
                        if (!getSupportFragmentManager().findFragmentById(R.id.content_navigation_home)
                                .getClass().equals(new CreditFragment().getClass())) {
                            showDialogWallet(message);
                        }
                    }
                    else if (title.matches("HIPAY-WALLET-RESPONSE")){
                        showDialog2(message);
                    }
                }
            }
        };
        // Kept as a string and parsed only when the options menu is built. A missing extra leaves
        // it null, and the badge is then hidden.
        new_count = intent.getStringExtra("count_new");
        String due = intent.getStringExtra("due");
        // A missing or non-numeric "due" extra throws here, and the empty catch skips the
        // reminder. For example, "12.5" plays the sound and opens the due-amount dialog, while "0"
        // or "-3" does nothing.
        try {
            double dueAmount = Double.parseDouble(due);
            if (dueAmount > 0) {
                audioPlayer();
                showDialogAlert(due);
            }
        } catch (Exception ex) {
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        context = NavigationHome.this;
        name_textView = (TextView) findViewById(R.id.title);

        // The first HomeFragment is committed without a back-stack entry. With an empty stack,
        // back presses fall into the two-press exit branch of onBackPressed.
        HomeFragment fragment = new HomeFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_navigation_home, fragment);
        ft.commit();
        drawer.closeDrawer(GravityCompat.START);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle needs the toolbar set as the action bar first. syncState matches the
        // hamburger icon to the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        try {
            // The versionName from the package info is shown in the drawer header. The empty catch
            // leaves vr unchanged if the lookup throws.
            vr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        View hView = navigationView.getHeaderView(0);
        version = (TextView) hView.findViewById(R.id.version);
        version.setText("Version " + vr);
        btn1 = (SelectableRoundedImageView) hView.findViewById(R.id.image1);
        Menu menu = navigationView.getMenu();
        Log.e("dev here", "" + user_type);
        // Datacard is always hidden. Credit, register and commission are shown only when user_type
        // is exactly "2" and hidden for every other value.
        menu.findItem(R.id.Datacard).setVisible(false);
        if (user_type.matches("2")) {
            menu.findItem(R.id.credit).setVisible(true);
            menu.findItem(R.id.register).setVisible(true);
            menu.findItem(R.id.commission).setVisible(true);
        } else {
            menu.findItem(R.id.credit).setVisible(false);
            menu.findItem(R.id.register).setVisible(false);
            menu.findItem(R.id.commission).setVisible(false);
        }
        // Load the saved profile picture from internal storage or the SD card
        try {
            // Looks up the picture under the username in TwoWay on two storage roots, the places
            // createDirectoryAndSaveFile writes to. External storage is tried first, and the
            // placeholder is used if neither decodes.
            String imageInSD = Environment.getExternalStorageDirectory() + "/TwoWay/" + name;
            String imageInSDCARD = "/storage/sdcard0/TwoWay/" + name;
            new File(imageInSD).getParent();
            Bitmap myBitmap = BitmapFactory.decodeFile(imageInSD);
            Bitmap myBitmap2 = BitmapFactory.decodeFile(imageInSDCARD);
            if (myBitmap != null) {
                btn1.setImageBitmap(myBitmap);
            } else if (myBitmap2 != null) {
                btn1.setImageBitmap(myBitmap2);
            } else {
                btn1.setImageResource(R.drawable.photo);
            }
        } catch (Exception e) {
            btn1.setImageResource(R.drawable.photo);
        }
        // Tapping the header picture opens the gallery. onActivityResult handles the choice under
        // RESULT_LOAD_IMAGE.
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);

            }

        });
        // Drawer clicks go to onNavigationItemSelected, which passes the item id to
        // displaySelectedScreen.
        navigationView.setNavigationItemSelectedListener(this);

    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        pref.getString("regId", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the receiver under two filters. The single unregisterReceiver call in onPause
        // removes both, because LocalBroadcastManager drops every filter held for a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Clears the app's posted notifications from the system tray each time the screen comes
        // back to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * Rebuilds the current screen only when it is HomeFragment or Notif_distributorFragment, by
     * swapping in a fresh instance without a back-stack entry. Any other screen is left as it is.
     * Dialog close buttons and a successful wallet post call this to reload the shown data.
     */
    public void Refresh() {

        Fragment g = getSupportFragmentManager().findFragmentById(R.id.content_navigation_home);
        if (g.getClass().equals(new HomeFragment().getClass())) {

            Fragment fragment = new HomeFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_navigation_home, fragment);
            ft.commit();
        }
        if (g.getClass().equals(new Notif_distributorFragment().getClass())) {
            Fragment fragment = new Notif_distributorFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_navigation_home, fragment);
            ft.commit();

        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no push dialog is created while the activity is in
        // the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        /* to handle the hamburger on back press */
        toggle.setDrawerIndicatorEnabled(true);

        /*If the navigation drawer is open, closing it when pressed back button*/
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press and only closes. The fragment and exit logic
        // runs only when the drawer is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            FragmentManager fm = getSupportFragmentManager();
            Fragment sd = fm.findFragmentById(R.id.content_navigation_home);
            // Drawer and toolbar navigation add back-stack entries, so this branch is the usual
            // one after any menu choice. On Home, presses count toward exit. Notifications and
            // Complaint are replaced by a fresh HomeFragment, not popped, and the counter resets.
            // Any other screen pops one entry.
            if (fm.getBackStackEntryCount() > 0) {
                if (sd.getClass().equals(new HomeFragment().getClass())) {
                    count++;
                    if (count == 1) {
                        Toast.makeText(getBaseContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
                    } else if (count == 2) {
                        moveTaskToBack(true);
                        count = 0;
                    }
                } else if (sd.getClass().equals(new Notif_distributorFragment().getClass())) {
                    fragment = new HomeFragment();
                    FragmentManager fm1 = getSupportFragmentManager();
                    FragmentTransaction ft = fm1.beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment);
                    ft.commit();
                    count = 0;
                } else if (sd.getClass().equals(new ComplaintFragment().getClass())) {
                    fragment = new HomeFragment();
                    FragmentManager fm1 = getSupportFragmentManager();
                    FragmentTransaction ft = fm1.beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment);
                    ft.commit();
                    count = 0;
                }
                else {
                    fm.popBackStack();
                }
            } else {
                // The stack is empty only on the first HomeFragment from onCreate or one shown by
                // Refresh. The first press shows the toast, and the second moves the task back,
                // resets the counter and calls ExitActivity.exitApplication.
                count++;
                if (count == 1) {
                    Toast.makeText(getBaseContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
                } else if (count == 2) {
                    moveTaskToBack(true);
                    count = 0;
                    ExitActivity.exitApplication(context);
                }
            }
        }
    }

    /**
     * Pops back to the first entry inclusive, which empties the whole stack in one call.
     * displaySelectedScreen calls it after beginTransaction but before commit. The pop is queued
     * first, so the new screen ends up as the only entry.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The badge lives in the count_list action view, not in a normal menu icon. ui_hot is
        // looked up on each inflation.
        View count1 = menu.findItem(R.id.count_list).getActionView();
        ui_hot = (TextView) count1.findViewById(R.id.notf);
        // Until the badge is tapped, the count comes from the launch extra. For example, "3" shows
        // a badge of 3, while null, "abc" or "0" hides it. After a tap, the cached cnt is used.
        if (flag.matches("0")) {
            try {
                cnt = Integer.parseInt(new_count);
            } catch (Exception ex) {
                cnt = 0;
            }
        }
        if (cnt > 0) {
            ui_hot.setText(cnt.toString());
        } else ui_hot.setVisibility(View.GONE);


        // The listener is created only for its side effect: its constructor attaches itself to the
        // action view. A tap zeroes the count, sets flag so the extra is not reparsed, hides the
        // badge and opens notifications with a back-stack entry.
        new MyMenuItemStuffListener(count1, "new notification") {

            @Override
            public void onClick(View v) {
                cnt = 0;
                flag = "1";
                setCount(0);
                ui_hot.setVisibility(View.GONE);
                fragment = new Notif_distributorFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft
                        .replace(R.id.content_navigation_home, fragment).addToBackStack(null);
                ft.commit();

            }


        };
        return true;
    }


    /**
     * Adds click and long-click handling to an action view, which needs its own listeners in place
     * of menu-item callbacks. The constructor registers both on the given view. Subclasses supply
     * onClick, and a long press shows the hint as a toast placed next to the view.
     */
    abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
        private String hint;
        private View view;

        MyMenuItemStuffListener(View view, String hint) {
            this.view = view;
            this.hint = hint;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        abstract public void onClick(View v);

        @Override
        public boolean onLongClick(View v) {
            final int[] screenPos = new int[2];
            final Rect displayFrame = new Rect();
            view.getLocationOnScreen(screenPos);
            view.getWindowVisibleDisplayFrame(displayFrame);
            final Context context = view.getContext();
            final int width = view.getWidth();
            final int height = view.getHeight();
            final int midy = screenPos[1] + height / 2;
            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            Toast cheatSheet = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
            // Views whose vertical midpoint lies inside the visible frame get a top-right toast,
            // offset so that its right edge sits under the view's centre. For example, with a
            // 1080px screen and a 100px-wide view at x=980, the offset is 1080-980-50=50.
            // Otherwise the toast is centred at the bottom.
            if (midy < displayFrame.height()) {
                cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT,
                        screenWidth - screenPos[0] - width / 2, height);
            } else {
                cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
            }
            cheatSheet.show();
            return true;
        }
    }

    /**
     * mp always ends up holding the player from MediaPlayer.create for the bundled sound. The
     * dialogs release it when they close, and any failure is only logged.
     */
    public void audioPlayer() {
        //set up MediaPlayer
        Log.e("success", "1");
        try {
            mp = new MediaPlayer();
            mp.reset();

            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mp = MediaPlayer.create(this, R.raw.finalplay);
            mp.setVolume(1.0f, 1.0f);
            mp.start();

        } catch (Exception e) {
            Log.e("except", "" + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings opens a logout confirmation. Logging out clears saveLogin, so the next start
        // does not log in again, then starts Splashscreen and finishes this activity.
        if (id == R.id.action_settings) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert);

            Button logout = (Button) dialog.findViewById(R.id.button1);
            Button cancel = (Button) dialog.findViewById(R.id.button2);

            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginPrefsEditor.putBoolean("saveLogin", false);
                    loginPrefsEditor.commit();
                    Intent intent = new Intent(NavigationHome.this, Splashscreen.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Successfully logged out", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.action_contact) {
            fragment = new ComplaintFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_navigation_home, fragment).addToBackStack(null);
            ft.commit();
        } else if (id == R.id.count_list) {
            fragment = new Notif_distributorFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_navigation_home, fragment).addToBackStack(null);
            ft.commit();

        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        displaySelectedScreen(id);

        // Returning true marks the drawer item as selected.
        return true;
    }


    /**
     * Renders the notification layout off-screen into a bitmap. The view is measured UNSPECIFIED
     * and laid out at its measured size. Its drawing cache is copied with createBitmap before the
     * cache is turned off, since turning it off drops the cache bitmap. A count of 0 leaves the
     * layout's default text.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.notification, null);
        view.setBackgroundResource(backgroundImageId);

        if (count != 0) {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * The fragment starts as HomeFragment, so an id that matches no case reloads Home. fr_name is
     * first set to "international" or "india" by product_name. Datacard and Entertainment keep
     * that value, and any other case overwrites it.
     */
    private void displaySelectedScreen(int id) {

        //creating fragment object
        fragment = new HomeFragment();
        // Only this exact BPNAME value shows InternationalFragment for the intl item. Every other
        // value shows Recharge_Fragment.
        if ((product_name.matches("2WAYGOLD"))) {
            frg = new InternationalFragment();
            fr_name = "international";
        } else {
            frg = new Recharge_Fragment();
            fr_name = "india";
        }
        //initializing the fragment object which is selected
        switch (id) {
            case R.id.intl:
                fragment = frg;
                is_enabled = true;
                break;
            case R.id.Dth:
                fragment = new Dth_Fragment();
                fr_name = "dth";
                is_enabled = true;
                break;
            case R.id.Landline:
                fragment = new Landline_Fragment();
                fr_name = "land";
                is_enabled = true;
                break;
            case R.id.Datacard:
                fragment = new RechargeCCFragment();
                is_enabled = true;
                break;

            case R.id.Transacion:
                fragment = new HistoryFilterFragment();
                fr_name = "history";
                is_enabled = true;
                break;
            case R.id.recharge:
                fragment = new Recharge_filterFragment();
                fr_name = "rech_hist";
                is_enabled = true;
                break;
            case R.id.wallet_request:
                fragment = new WalletRequestFragment();
                fr_name = "wallet_req";
                is_enabled = true;
                break;

            case R.id.change_ps:
                fragment = new ChangePasswordFragment();
                fr_name = "change";
                is_enabled = true;
                break;
            case R.id.register:
                fragment = new UserRegisterFragment();
                fr_name = "register";
                is_enabled = true;
                break;
            case R.id.commission:
                fragment = new CommissionMapFragment();
                fr_name = "commission";
                is_enabled = true;
                break;
            case R.id.kseb:
                fragment = new KsebFragment();
                fr_name = "kseb";
                is_enabled = true;
                break;
            case R.id.credit:
                fragment = new CreditFragment();
                fr_name = "credit";
                is_enabled = true;
                break;
            case R.id.wallet:
                fragment = new WalletFilterFragment();
                fr_name = "wallet_filter";
                is_enabled = true;
                break;
            case R.id.Entertainment:
                fragment = new EntertainmentFragment();
                is_enabled = true;
                break;
            case R.id.pin_to_pin:
                fragment = new pin_to_pin_Fragment();
                fr_name = "pin";
                is_enabled = true;
                break;
            case R.id.Home:
                fragment = new HomeFragment();
                fr_name = "home";
                is_enabled = true;
                break;
        }

        //replacing the fragment
        if (fragment != null) {
            if (is_enabled) {
                // Dismisses the progress dialog held in HomeFragment's static field before the
                // screen changes.
                HomeFragment.progressDialog.dismiss();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                clearBackStack();
                ft.replace(R.id.content_navigation_home, fragment).addToBackStack(null);
                // Resets the back-press counter, so a "Press again" toast from before the switch
                // does not count toward exit on the new screen.
                setCount_back(0);
                ft.commit();
                View view = this.getCurrentFocus();
                if (view != null) {
                    // Input screens keep the keyboard, all others hide it
                    if ((fr_name.matches("kseb")) || (fr_name.matches("dth")) || (fr_name.matches("land"))) {
                        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    } else
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else
                Toast.makeText(this, "Temporarly unavailable", Toast.LENGTH_SHORT).show();


        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every choice, including the unavailable-toast path.
        drawer.closeDrawer(GravityCompat.START);
    }


    public void setBalance(Double bal) {
        this.bal = bal;
    }


    /**
     * setCount and getCount work on the badge count cnt. setCount_back and getCount_back below
     * work on the back-press counter count.
     */
    public void setCount(Integer cn) {
        this.cnt = cn;
    }

    public Integer getCount() {
        return cnt;
    }

    public void setCount_back(Integer cn) {
        this.count = cn;
    }

    public Integer getCount_back() {
        return count;
    }

    public Double getBalance() {
        return bal;
    }

    /**
     * setSelected(true) is what lets a TextView run its marquee. The view is looked up again on
     * each call.
     */
    public void setMarquee(String msg) {
        toolBarTitle2 = (TextView) findViewById(R.id.toolbar_title2);
        toolBarTitle2.setText(msg);
        toolBarTitle2.setSelected(true);
        toolBarTitle2.setSingleLine(true);
    }


    /**
     * Plays the sound, then picks a colour from the first keyword found, checked in this order:
     * complete, success, SUCCESS, failed, FAILED, Failed, failure. For example, "Recharge success"
     * is shown green with "success" enlarged, and a text containing both "success" and "failed" is
     * also green. Text with none of them keeps the layout's colour.
     */
    public void showDialog2(String txt) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be cancelled, so the button is the only way out. It releases the
        // sound, dismisses and refreshes the current screen.
        dialog.setCancelable(false);
        audioPlayer();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_alert, null);
        Button btn = (Button) layout.findViewById(R.id.later);
        TextView txn = (TextView) layout.findViewById(R.id.ticket);
        if (txt.contains("complete")) {
            txn.setText(txt);
            txn.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(txn, "complete", "1");
        } else if (txt.contains("success")) {
            txn.setText(txt);
            txn.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(txn, "success", "1");
        } else if (txt.contains("SUCCESS")) {
            txn.setText(txt);
            txn.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(txn, "SUCCESS", "1");
        } else if (txt.contains("failed")) {
            txn.setText(txt);
            txn.setTextColor(Color.RED);
            setHighLightedText(txn, "failed", "0");
        } else if (txt.contains("FAILED")) {
            txn.setText(txt);
            txn.setTextColor(Color.RED);
            setHighLightedText(txn, "FAILED", "0");
        } else if (txt.contains("Failed")) {
            txn.setText(txt);
            txn.setTextColor(Color.RED);
            setHighLightedText(txn, "Failed", "0");
        } else if (txt.contains("failure")) {
            txn.setText(txt);
            txn.setTextColor(Color.RED);
            setHighLightedText(txn, "failure", "0");
        } else {
            txn.setText(txt);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mp.release();
                dialog.dismiss();
                is_dismissed = true;
                Refresh();

            }
        });
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Started from onCreate when the due extra is positive. The amount string is shown exactly as
     * received, followed by the currency label.
     */
    public void showDialogAlert(String due) {
        audioPlayer();
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_reminder, null);
        Button btn = (Button) layout.findViewById(R.id.later);
        TextView txn = (TextView) layout.findViewById(R.id.ticket);
        txn.setText("You have a total due of amount " + due + "SAR");

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mp.release();
                dialog.dismiss();
                is_dismissed = true;
                Refresh();

            }
        });
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * May be called from any thread: the view change is posted through runOnUiThread. A zero count
     * makes the badge INVISIBLE, keeping its space, whereas onCreateOptionsMenu uses GONE.
     */
    public void updateHotCount(final int new_hot_number) {
        hot_number = new_hot_number;
        if (ui_hot == null)
            return;
        runOnUiThread(new Runnable() {
            public void run() {
                if (new_hot_number == 0)
                    ui_hot.setVisibility(View.INVISIBLE);
                else {
                    ui_hot.setVisibility(View.VISIBLE);
                    ui_hot.setText(Integer.toString(new_hot_number));
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("found here", "1");
        // Resolves the picked content URI to a file path through the MediaStore DATA column and
        // stores it under "img". The image is then decoded, copied into TwoWay under the username,
        // where onCreate looks for it, shown in the header, and kept in bitmap for printing.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            sharedPreferences2 = getSharedPreferences("loginPrefs", MODE_PRIVATE);
            editor = sharedPreferences2.edit();
            editor.putString("img", picturePath);
            Log.e("picturepath", "" + picturePath);
            editor.commit();
            cursor.close();
            Bitmap bt = BitmapFactory.decodeFile(picturePath);
            createDirectoryAndSaveFile(bt, name);

            btn1.setImageBitmap(BitmapFactory
                    .decodeFile(picturePath));

            bitmap = bt;

        }

        // Runs for every result, not just gallery picks. A null data or missing "uae_type" extra
        // throws, and the empty catch ignores it. A value of exactly "2" shows a HomeFragment with
        // argument type "int", on a back-stack entry named "home".
        try{
            String type_update=data.getStringExtra("uae_type");
            if (type_update.matches("2")){
                fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "int");
                fragment.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                ft.commit();
            }
        }catch (Exception ex)
        {

        }


    }

    /**
     * mkdir creates only the TwoWay folder itself and does nothing if it already exists. Each save
     * overwrites the same file name with a quality-100 JPEG. Any failure, including a null bitmap,
     * is printed and not rethrown.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {

        File direct = new File(Environment.getExternalStorageDirectory() + "/TwoWay");

        direct.mkdir();
        File file = new File(direct, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Replaces the action bar title with the white_pay icon by turning off title display.
     */
    public void setActionBarTitle(String msg) {
        getSupportActionBar().setIcon(R.drawable.white_pay);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void update() {
    }


    /**
     * Accept and reject both post through OutwardSync with status "1" or "2" and type "credit",
     * and close the dialog at once while OutwardSync shows its own progress dialog. Without a
     * connection, the dialog just closes with a toast and sends nothing. The close icon refreshes
     * the screen without sending anything.
     */
    public void showDialogWallet(String txt) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_wallet_request, null);
        Button btn = (Button) layout.findViewById(R.id.btn_accept);
        TextView txn = (TextView) layout.findViewById(R.id.des);
        Button btn_reject = (Button) layout.findViewById(R.id.btn_reject);
        ImageButton close = (ImageButton) layout.findViewById(R.id.close);
        txn.setText(txt);
        type="credit";
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                is_dismissed = true;
                Refresh();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    wallet_request = "1";
                    new OutwardSync().execute("https://wallet.example/api/alter_requests");
                    dialog.dismiss();
                    is_dismissed = true;

                } else {
                    Toast.makeText(NavigationHome.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    is_dismissed = true;
                }

            }
        });
        btn_reject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    wallet_request = "2";
                    new OutwardSync().execute("https://wallet.example/api/alter_requests");
                    dialog.dismiss();
                    is_dismissed = true;

                } else {
                    Toast.makeText(NavigationHome.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    is_dismissed = true;
                }

            }
        });
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Enlarges every case-sensitive occurrence of the word to twice its size and colours it red
     * for flag "0" or green otherwise. For example, "Recharge failed, retry failed" gets spans at
     * 9–15 and 23–29, since the search resumes one past each hit. All spans go on one Spannable
     * that is set back on the view.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String flag) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);
        Spannable wordToSpan = new SpannableString(tv.getText());

        // The earlier indexOf only guards entry: with no occurrence, ofe is -1 and the loop body
        // never runs.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe + textToHighlight.length(), 0);
                if (flag.matches("0")) {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                } else {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#189605")), ofe, ofe + textToHighlight.length(), 0);
                }
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }
//PRINTER SPECIFIC  ..............................................

    public void showDialogPrinter(ArrayList<BTModel> bt_nme) {
        // Lists bonded device names and cannot be cancelled, so it closes only when a row is
        // tapped. mBluetoothAdapter must already be set by findBT, which is the only caller here.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.bt_list2, null);
        final ListView lst = (ListView) layout.findViewById(R.id.lst);
        try {
            adapter = new BTAdapter(this, bt_nme);
            lst.setAdapter(adapter);
        } catch (Exception ex) {
            Log.e("exc", "" + ex);
        }
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                BTModel model = (BTModel) lst.getItemAtPosition(position);
                bt_name = model.getName();

                // Pick the paired device whose name was selected
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (device.getName().equalsIgnoreCase(bt_name)) {
                            mmDevice = device;
                            break;
                        }
                    }
                }
                new Thread(new Runnable() {
                    public void run() {
                try {
                    // Serial port profile UUID
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                    // With no device, nothing is connected. The finally block still calls closeBT,
                    // whose own catch handles the streams that were never opened.
                    if (mmDevice != null) {
                        uuidCandidates = new ArrayList<UUID>();
                        uuidCandidates.add(uuid);
                        // The socket is connected before its streams are taken, on this background
                        // thread. The listener starts before the image is sent, so any reply is
                        // read. The dialog closes at once, whether or not the connection succeeds.
                        bc = new BluetoothConnector(mmDevice, true, mBluetoothAdapter, null);
                        mmSocket2 = bc.connect();
                        mmOutputStream = mmSocket2.getOutputStream();
                        mmInputStream = mmSocket2.getInputStream();
                        beginListenForData();
                        sendDataFooter2();
                    }
                } catch (IOException ex) {
                    Log.e("exception here", "4");
                    ex.printStackTrace();
                } finally {
                    // The connection is closed right after the image is written, also on success.
                    // closeBT sets stopWorker, so the listener stops too.
                    closeBT();
                }
                    }
                }).start();
                dialog.dismiss();

            }
        });
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Entry point of the printing path. If Bluetooth is off, the enable request is started but the
     * code carries on at once, listing whatever bonded devices the adapter reports. No dialog
     * opens when nothing is paired. A device with no Bluetooth adapter throws, and the catch logs
     * it.
     */
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                bt_list = new ArrayList<>();
                for (BluetoothDevice device : pairedDevices) {
                    model_bt = new BTModel();
                    model_bt.setName(device.getName());
                    bt_list.add(model_bt);
                }
                showDialogPrinter(bt_list);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("exception here", "2");
        }
    }


    /**
     * Reads the printer's input stream on a worker thread and splits it into lines on byte 10.
     * Bytes between newlines collect in the 1024-byte readBuffer, and readBufferPosition resets
     * only when a newline arrives. The Handler is bound to the main looper, so runnables posted
     * to it run on the UI thread. A reader started before is stopped first.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Stopping the previous reader first keeps a single thread reading the shared stream
            // and buffer.
            if (workerThread != null) workerThread.interrupt();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() over and over, reading only what is already buffered so
                    // read does not block. The loop ends on interrupt, on stopWorker, or after an
                    // IOException.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {

                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
                                        new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });

                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // A read failure, such as the stream closed by closeBT, ends the loop
                            // rather than retrying.
                            stopWorker = true;
                            Log.e("exception here", "10");
                            Log.e("io exc", "" + ex);
                        }

                    }
                }
            });

            workerThread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("exc22", "" + ex);
        }
    }


    /**
     * Sends nothing when no profile picture has been picked in this activity. Otherwise it resizes
     * the picture, converts it with Utils.decodeBitmap, and writes the centre-align command before
     * the image bytes. bitmap keeps the resized copy, so a later print resizes that copy again.
     */
    void sendDataFooter2() throws IOException {
        try {


            if (bitmap != null) {
                bitmap = getResizedBitmap(bitmap, 300);
                byte[] bmpBytes = Utils.decodeBitmap(bitmap);
                mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                mmOutputStream.write(bmpBytes);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets stopWorker first so the listener exits, then closes the output stream, the input stream
     * and the socket in that order. An exception at any step skips the closes after it.
     */
    void closeBT() {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket2.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
/**
 * Posts the wallet accept or reject choice. wallet_request, type and table_id are read at
 * background time, so they must be set on the UI thread before execute, as showDialogWallet does.
 * The progress dialog cannot be cancelled and stays up until onPostExecute.
 */
private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

    private ProgressDialog prgDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        prgDialog = new ProgressDialog(NavigationHome.this,R.style.CustomDialog);
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);
        prgDialog.show();
    }
    @Override
    protected HashMap<String, String> doInBackground(Object... params) {
        // The request body combines the dialog's status and type, the stored user_id and token,
        // the notified table_id and the device id. The address passed to execute is not read,
        // since the call below names its own.
        JsonParser parser = new JsonParser(NavigationHome.this);
        JSONObject JO = new JSONObject();
        try {
            JO.put("status",wallet_request);
            JO.put("type", type);
            JO.put("user_id", sharedPreferences.getString("user_id", null));
            JO.put("id", table_id);
            JO.put("access_token", sharedPreferences.getString("token", ""));
            JO.put("device_id", gnfn.getDeviceID());
            Log.e("data", "status=" + wallet_request + ", type=" + type + ", id=" + table_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parser.OutwardSyncJSON("https://wallet.example/api/alter_requests", JO);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
        super.onPostExecute(stringStringHashMap);
        prgDialog.dismiss();
        Log.e("result", "" + stringStringHashMap);
        // The parser result carries "Status" and "Result". A Status naming HTTP_OK parses Result
        // as JSON, shows its "message" and refreshes the screen. Any other status shows the raw
        // Result, and a null map shows a generic error.
        if (stringStringHashMap != null) {
            String status = stringStringHashMap.get("Status");
            String result = stringStringHashMap.get("Result");
            if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                try {
                    jsonResult = new JSONObject(result);
                    Log.e("response isss", "" + jsonResult);
                    Toast.makeText(NavigationHome.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                   Refresh();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(NavigationHome.this, result, Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(NavigationHome.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();
        }
    }
}
    /**
     * The aspect ratio and target sizes are computed only for the log. For example, a 600x400
     * bitmap gives a ratio of 1.5 and logs 300x200, and the result is still 150x250 with filtering
     * on. newWidth affects only those logged values.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Log.e("width", "" + width);
        Log.e("height", "" + height);
        float ratioBitmap = (float) width / (float) height;
        if (ratioBitmap > 1) {
            Log.e("width2", "" + newWidth);
            Log.e("height2", "" + (int) (newWidth / ratioBitmap));
        } else {
            Log.e("width3", "" + (int) (newWidth * ratioBitmap));
            Log.e("height3", "" + newWidth);
        }

        // The bitmap is always scaled to a fixed size
        bm = Bitmap.createScaledBitmap(bm, 150, 250, true);

        return bm;
    }


}
