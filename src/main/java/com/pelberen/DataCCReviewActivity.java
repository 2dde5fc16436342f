/*
 * Shows a review screen for buying one or more cards, sends the purchase to a server, and then
 * lets the user print the returned receipts on a paired Bluetooth printer, share a receipt through
 * a WhatsApp send link, or save the card image to a file. onCreate fills the purchase fields from
 * intent extras and shared preferences. The proceed button calls ccRequest, whose success response
 * is kept in result_print and drives ShowPrintOption. Printing runs findBT and then
 * showDialogPrinter, whose background thread connects, starts the reader from beginListenForData
 * and writes each receipt through sendDataHeader, sendData and the footer methods, which share the
 * output stream and the per-receipt fields. A local broadcast receiver, registered only between
 * onResume and onPause, turns push messages into result dialogs or into a wallet accept/reject
 * dialog that OutwardSync answers.
 */
package com.pelberen;

import Adapter.BTAdapter;
import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;
import Global.GlobalMethods;

import Model.BTModel;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import helper.ConnectionDetector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.ImageUtils;
import util.NotificationUtils;

/**
 * Implements HTTPCallback so that requests given this activity as their callback report to
 * onCompleted below; ccRequest passes its own anonymous callback instead, so purchases never reach
 * that method.
 */
public class DataCCReviewActivity extends AppCompatActivity implements HTTPCallback {
    TextView text_card_name, text_card_price, text_indian_price, text_service_charge, text_total_amount;
    Button button_proceed;
    /**
     * cardName, amount and card come from the launching intent, and userId comes from preferences;
     * amount stays a string and is parsed only for the displayed total.
     */
    private String cardName, amount, currency, card, cardType, apiKey, userId;
    private TextView sar_price_value;
    /**
     * count is the number of cards from the intent, and the value "1" enables the network precheck
     * on proceed and the SMS and download buttons; timestamp is whole seconds since the epoch, set
     * each time ShowPrintOption opens and used in the saved image's file name.
     */
    String mobileNumber, count, crd_name, cde, frm, card_type, image_url, timestamp;
    private SharedPreferences sharedPreferences;
    /**
     * result_print keeps the last successful purchase response so the print options can be shown
     * again after Bluetooth is enabled or after a download fails; receipt_data is the response
     * being printed and must hold a "data" array.
     */
    JSONObject jsonResult, result_print, receipt_data;
    ActionBar actionBar;
    ConnectionDetector connectionDetector;
    GeneralFunctions generalFunctions;
    AlertDialog dialog2;
    ProgressDialog prgDialog;
    /**
     * Barcode width in pixels passed to the ZXing writer; TextToImageEncode fixes the height at
     * 150.
     */
    public static final int QRcodeWidth = 400;
    /**
     * Barcode of the current receipt's card number, rebuilt for each receipt in the print loop and
     * drawn by sendDataFooter2 when not null.
     */
    Bitmap bitmap;
    Long tsLong;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * table_id arrives with a wallet push and, together with type and wallet_request, forms the
     * body that OutwardSync posts; card_number is the text after "Number" in the most recently
     * parsed header.
     */
    String table_id, type, wallet_request, card_number;
    /**
     * Per-receipt text of the receipt being printed, set by the print loop before the send methods
     * read it; sendData appends serial_no to the body whenever it is not null.
     */
    String body, footer1, footer2, serial_no, header;
    /**
     * Streams of the current printer connection; they are replaced on each new connection and
     * closed by closeBT.
     */
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the print thread sets it in closeBT while the reader thread tests it on
     * every pass of its loop; readBuffer and readBufferPosition hold the bytes of a printer line
     * not yet ended by a newline.
     */
    volatile boolean stopWorker;
    private ListView listView;
    private BTAdapter adapter;
    private ArrayList<BTModel> bt_list;
    private Bitmap mBitmap;
    /**
     * mmDevice is the bonded printer chosen by name in showDialogPrinter; mmSocket is the raw
     * socket opened by openBT, while the print loop connects through BluetoothConnector into
     * mmSocket2.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    BTModel model_bt;
    String bt_name;
    LinearLayout ly_num;
    /**
     * is_connect records whether any attempt in openBT connected; is_finished is true only while
     * the last receipt of a batch is being written.
     */
    boolean is_connect = false, is_finished = false;
    // ESC ! n printer mode commands
    byte[] fontNormal = new byte[]{27, 33, 0};
    /**
     * Under the ESC/POS print-mode bits, n = 8 selects emphasized, 32 double width and 16 double
     * height, and n = 0 clears them; each ESC ! write sets the whole mode, so a later one replaces
     * an earlier one instead of adding to it.
     */
    byte[] fontBold = new byte[]{27, 33, 8};
    byte[] fontDoubleWidth = new byte[]{27, 33, 32};
    byte[] fontDoubleHeight = new byte[]{27, 33, (byte) 0x10};
    EditText mobile;
    /**
     * Receipt HTML taken from the purchase response when the SMS button is chosen; ShowNumber
     * turns it into plain text before sharing.
     */
    String receipt;
    MediaPlayer mediaPlayer;
    /**
     * BluetoothConnector opens mmSocket2 for the print loop; closeBT closes mmSocket2 when it is
     * set and otherwise closes mmSocket.
     */
    BluetoothConnector bluetoothConnector;
    BluetoothConnector.BluetoothSocketWrapper mmSocket2;
    private List<UUID> uuidCandidates;
    Integer selected_radio_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_ccreview);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0c3c6d")));
        connectionDetector = new ConnectionDetector(DataCCReviewActivity.this);
        generalFunctions = new GeneralFunctions(this);
        // userId defaults to an empty string and mobileNumber to null when nothing is stored;
        // showDialogConfirm and the SMS button overwrite mobileNumber before it is used again.
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        mobileNumber = sharedPreferences.getString("USERNAME", null);
        text_card_name = (TextView) findViewById(R.id.text_card_name);
        text_card_price = (TextView) findViewById(R.id.text_card_price);
        // Handles the two local broadcast actions registered in onResume: the registration action
        // subscribes to the global topic, and a push carries a title that selects the dialog,
        // while titles other than the three checked are ignored.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    // matches tests the whole title as a regular expression, so the title must
                    // equal the literal text exactly, and a title with any extra characters falls
                    // through to the next check.
                    if (title.matches("HIPAY")) {
                        showDialog2(message);
                    } else if (title.matches("HIPAY-WALLET")) {
                        // The request id is stored before the dialog opens because OutwardSync
                        // reads it from this field when the user accepts or rejects.
                        table_id = intent.getStringExtra("table_id");
                        Log.e("success", "1");
                        Log.e("success", "" + message);
                        showDialogWallet(message);
                    } else if (title.matches("HIPAY-WALLET-RESPONSE")) {
                        Log.e("ok", "3");
                        showDialog2(message);
                    }
                }
            }
        };
        button_proceed = (Button) findViewById(R.id.button_proceed);
        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a single-card purchase is checked against the global network test here;
                // ccRequest runs its own connection check for every count and shows a toast when
                // offline.
                if (count.matches("1")) {
                    if (!GlobalMethods.isNetworkAvailable(DataCCReviewActivity.this)) {
                        GlobalMethods.showToast(DataCCReviewActivity.this, GlobalDeclarations.NO_INTERNET, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // The progress dialog is kept in the field so that ccRequest's callbacks can
                // dismiss it; proceed is disabled here and re-enabled only by ccRequest's
                // onConnectionFailed or a non-success onCompleted, which blocks a second purchase
                // while one is pending.
                prgDialog = new ProgressDialog(DataCCReviewActivity.this, R.style.CustomDialog);
                prgDialog.setMessage("Please wait...");
                prgDialog.setCancelable(false);
                prgDialog.show();
                button_proceed.setEnabled(false);
                ccRequest();
            }
        });

        Intent intent = getIntent();
        cardName = intent.getStringExtra("cardName");
        amount = intent.getStringExtra("amount");
        card = intent.getStringExtra("cardid");
        count = intent.getStringExtra("count");
        card_type = intent.getStringExtra("type");
        Log.e("card hereee", "" + card_type);
        String name = intent.getStringExtra("name");
        // The name extra only picks the action bar title, and any value other than the two checked
        // shows the data card title.
        if (name.matches("calling")) {
            actionBar.setTitle("Calling Card");
        } else if (name.matches("recharge")) {
            actionBar.setTitle("Recharge Card");
        } else {
            actionBar.setTitle("Data Card");
        }
        text_card_name.setText(cardName);
        // Shows the unit price times count as a double, so amount "10" with count "3" displays
        // "30.0"; both extras must parse as numbers or parseDouble throws.
        text_card_price.setText(String.valueOf(Double.parseDouble(amount) * Double.parseDouble(count)));
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCompleted(JSONObject result) {
        try {
            if (result.optString("status").equals("success")) {
                JSONObject responseObject = result.optJSONObject("response");
                text_card_name.setText(cardName);
                text_card_price.setText(amount);
            } else {
                GlobalMethods.showToast(DataCCReviewActivity.this, "Connection Error", Toast.LENGTH_SHORT);

            }

        } catch (Exception e) {
            GlobalMethods.showToast(DataCCReviewActivity.this, "Connection Error", Toast.LENGTH_SHORT);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button returns RESULT_OK with an empty intent to the caller and finishes, and the
        // call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered for both actions here and unregistered in onPause, so
        // pushes reach this screen only while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops a push that arrives after this point from
        // building a dialog on the paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Shows a push message in a popup that cannot be canceled and colors it by the first keyword
     * found. The order of checks decides mixed messages: "Payment complete, SMS failed" is green,
     * with only "complete" enlarged. A message with none of the keywords keeps the layout's
     * default color.
     */
    public void showDialog2(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.popup_alert, null);
        Button button_later = (Button) dialogLayout.findViewById(R.id.later);
        TextView ticket = (TextView) dialogLayout.findViewById(R.id.ticket);
        if (message.contains("complete")) {
            ticket.setText(message);
            ticket.setTextColor(Color.parseColor("#189605"));
            // Code "1" makes setHighLightedText paint each occurrence green and "0" paints it red;
            // the whole text is colored first, so the span changes only the keyword's shade and
            // size.
            setHighLightedText(ticket, "complete", "1");
        } else if (message.contains("success")) {
            ticket.setText(message);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket, "success", "1");
        } else if (message.contains("SUCCESS")) {
            ticket.setText(message);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket, "SUCCESS", "1");
        } else if (message.contains("failed")) {
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket, "failed", "0");
        } else if (message.contains("FAILED")) {
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket, "FAILED", "0");
        } else if (message.contains("Failed")) {
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket, "Failed", "0");
        } else if (message.contains("failure")) {
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket, "failure", "0");
        } else {
            ticket.setText(message);
        }


        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Zero view spacing lets the custom layout fill the dialog without the default margins.
        dialog.setView(dialogLayout, 0, 0, 0, 0);

        dialog.show();
    }
    /**
     * Encodes the text as a Code 128 barcode 400 pixels wide and 150 high and paints each module
     * with the app's black or white color. Text that the writer rejects with
     * IllegalArgumentException yields null, which sendDataFooter2 treats as no barcode; a
     * WriterException propagates to the caller.
     */
    private Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.CODE_128,
                    QRcodeWidth, 150, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // Pixels are stored row by row: row y starts at y * width, so in a 400-wide matrix the
        // pixel (5, 2) is index 805.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 uses two bytes per pixel, which is enough for the two colors written.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
    /**
     * Shows the number to confirm and stores it in mobileNumber before either button is pressed,
     * so ccRequest sends it; proceed repeats the main proceed button's steps without the
     * single-card network precheck.
     */
    public void showDialogConfirm(String mobile) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.popup_number_confirm, null);
        Button close = (Button) dialogLayout.findViewById(R.id.close);
        Button proceed = (Button) dialogLayout.findViewById(R.id.proceed);
        TextView ticket = (TextView) dialogLayout.findViewById(R.id.ticket);
        ticket.setText(mobile);
        mobileNumber = mobile;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                prgDialog = new ProgressDialog(DataCCReviewActivity.this, R.style.CustomDialog);
                prgDialog.setMessage("Please wait...");
                prgDialog.setCancelable(false);
                prgDialog.show();
                button_proceed.setEnabled(false);
                ccRequest();
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);

        dialog.show();
    }

    /**
     * Posts the purchase as form fields through HTTPRequest2. On success the response is stored in
     * result_print and ShowPrintOption opens; any other status re-enables proceed. Both outcomes
     * show the server's message as a toast.
     */
    private void ccRequest() {
        final HashMap<String, String> map = new HashMap<String, String>();
        // userId is sent under both users_id and user_id.
        map.put("users_id", userId);
        map.put("card_name", cardName);
        map.put("text", card);
        map.put("amount", amount);
        map.put("user_id", userId);
        map.put("mobile", mobileNumber);
        map.put("count", count);
        // The stored token and the device id go with every request, and a missing token is sent as
        // an empty string.
        map.put("access_token", sharedPreferences.getString("token", ""));
        map.put("device_id", generalFunctions.getDeviceID());
        if (connectionDetector.isConnectingToInternet()) {
            new HTTPRequest2(DataCCReviewActivity.this, map, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                @Override
                public void onConnectionStarted() {
                }

                @Override
                public void onConnectionFailed() {
                    // A transport failure closes the progress dialog and re-enables proceed so the
                    // user can retry.
                    prgDialog.dismiss();
                    button_proceed.setEnabled(true);


                }

                @Override
                public void onCompleted(JSONObject result) {
                    Log.e("Result Data success", "status " + result.optString("status"));
                    prgDialog.dismiss();
                    String message = result.optString("message");
                    if (result.optString("status").equalsIgnoreCase("success")) {
                        try {
                            // A success response without image_url only logs the JSON error, and
                            // the print options still open.
                            image_url = result.getString("image_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // result_print must be set before ShowPrintOption because onActivityResult
                        // and a failed download reopen the options from it.
                        result_print = result;
                        Log.e("jordan", "print data received");
                        ShowPrintOption(result);
                    } else {
                        button_proceed.setEnabled(true);
                    }
                    // The toast appears for both outcomes and is empty when the response has no
                    // message.
                    GlobalMethods.showToast(DataCCReviewActivity.this, result.optString("message"), Toast.LENGTH_SHORT);
                }
            }).execute("https://cards-api.example/Hipay_api/purchase_datacards_new");
        } else {
            Toast.makeText(DataCCReviewActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the URL as a bitmap scaled to fit 420 by 203 without disk caching; only a delivered
     * bitmap starts DownloadImage, which writes it to a file and then leaves the screen or reopens
     * the print options.
     */
    private void getCard(String url) {
        Glide.with(this).load(url)
                .asBitmap()
                .fitCenter()
                .thumbnail(0.5f)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(420, 203) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mBitmap = resource;
                        if (mBitmap != null) {
                            DownloadImage downloadImage = new DownloadImage(mBitmap);
                            downloadImage.execute();
                        }

                    }
                });
    }

    /**
     * Shows a wallet request from a push with accept and reject. Each choice sets wallet_request
     * to "1" or "2" and starts OutwardSync, which posts it together with type and the table_id set
     * by the receiver. A tap while offline shows a toast and leaves the dialog open for another
     * try.
     */
    public void showDialogWallet(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_wallet_request, null);
        Button accept = (Button) dialogLayout.findViewById(R.id.btn_accept);
        TextView des = (TextView) dialogLayout.findViewById(R.id.des);
        Button reject = (Button) dialogLayout.findViewById(R.id.btn_reject);
        ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.close);
        des.setText(message);


        // type is fixed to credit before either choice, because OutwardSync reads the field when
        // it builds the request.
        type = "credit";
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectingToInternet()) {
                    wallet_request = "1";
                    new OutwardSync().execute("https://cards-api.example/Hipay_api/alter_requests");
                    dialog.dismiss();
                } else {
                    Toast.makeText(DataCCReviewActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionDetector.isConnectingToInternet()) {
                    wallet_request = "2";
                    new OutwardSync().execute("https://cards-api.example/Hipay_api/alter_requests");
                    dialog.dismiss();

                } else {
                    Toast.makeText(DataCCReviewActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);

        dialog.show();
    }

    /**
     * Lists the names of paired devices. Tapping one finds the bonded device with that name,
     * prints every receipt in receipt_data on a background thread, and dismisses this dialog at
     * once without waiting for the print to finish.
     */
    public void showDialogPrinter(ArrayList<BTModel> list) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.bt_list2, null);
        ListView lst = (ListView) dialogLayout.findViewById(R.id.lst);
        try {
            adapter = new BTAdapter(DataCCReviewActivity.this, list);
            lst.setAdapter(adapter);
        } catch (Exception e) {
        }

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the Item from ListView
                BTModel model_temp = (BTModel) parent.getItemAtPosition(position);
                bt_name = model_temp.getName();

                // Names are compared ignoring case and the first bonded match wins; with no match,
                // mmDevice keeps the device picked in an earlier call or stays null, and in the
                // null case nothing is printed.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (device.getName().equalsIgnoreCase(bt_name)) {
                            mmDevice = device;
                            break;
                        }
                    }
                }
                // Connecting and writing block, so they run off the UI thread; sendDataFooter2
                // uses runOnUiThread for the dialog it opens.
                new Thread(new Runnable() {
                    public void run() {
                try {
                    if (mmDevice != null) {
                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        uuidCandidates = new ArrayList<UUID>();
                        uuidCandidates.add(uuid);
                        bluetoothConnector = new BluetoothConnector(mmDevice, true, mBluetoothAdapter, null);
                        // All receipts are printed over this one connection, and one reader
                        // thread drains printer replies while they print.
                        mmSocket2 = bluetoothConnector.connect();
                        // The wrapper's streams replace any left from an earlier print, so
                        // beginListenForData must run after this to read from the new input
                        // stream.
                        mmOutputStream = mmSocket2.getOutputStream();
                        mmInputStream = mmSocket2.getInputStream();
                        beginListenForData();
                        // Each entry of the data array becomes one receipt. header, body, footer1,
                        // footer2 and serial_no are required keys, and a missing one throws
                        // JSONException, which ends the whole remaining batch.
                        for (int i = 0; i < receipt_data.getJSONArray("data").length(); i++) {
                            is_finished = false;
                            JSONObject obj = receipt_data.getJSONArray("data").getJSONObject(i);
                            Log.e("jordan", "printing receipt " + i);
                            header = obj.getString("header");
                            body = obj.getString("body");
                            footer1 = obj.getString("footer1");
                            footer2 = obj.getString("footer2");
                            serial_no = "Sl. No : " + obj.getString("serial_no");

                            // The header is expected to hold text before a colon, an amount before
                            // "SAR", a label before "Number" and the card number after it;
                            // "Card:10 SAR Recharge Number 1234" splits into "Card", "10 ", "
                            // Recharge " and " 1234", so card_number becomes " 1234". A header
                            // without a colon is split on "Number" alone.
                            if (header.contains(":")) {
                                String[] divide = header.split(":");
                                String head = divide[0];
                                String[] divide_sub = divide[1].split("SAR");
                                String head2 = divide_sub[0];
                                String[] divide_sub2 = divide_sub[1].split("Number");
                                String head3 = divide_sub2[0] + " Number";
                                String head4 = divide_sub2[1];
                                card_number = head4;
                            } else {
                                String[] divide_sub2 = header.split("Number");
                                String head3 = divide_sub2[0] + " Number";
                                String head4 = divide_sub2[1];
                                card_number = head4;
                                Log.e("helpppppp", "card number parsed");
                            }

                            // The barcode is rebuilt for each receipt before sendDataFooter2 reads
                            // the bitmap field.
                            try {
                                bitmap = TextToImageEncode(card_number);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            if (i == (receipt_data.getJSONArray("data").length() - 1)) {
                                is_finished = true;
                            } else {
                                is_finished = false;
                            }

                            // Per receipt, the writes go in this order: the logo and card number
                            // block, the body with the serial number, then the recharge section
                            // and the barcode with footer2, where each section is skipped when its
                            // footer text is empty.
                            sendDataHeader(header);
                            sendData(body, "1");
                            if (footer1.length() > 0) {
                                sendDataFooter1(footer1);
                            }
                            if (footer2.length() > 0) {
                                sendDataFooter2(footer2);
                            }

                        }
                    }

                } catch (IOException e) {
                    Log.e("exception here", "4");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("exception here", "5");
                    e.printStackTrace();
                } finally {
                    // closeBT runs after the last receipt or after an error; it also stops the
                    // reader thread.
                    try {
                        closeBT();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                    }
                }).start();

                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }
    /**
     * Offers print, SMS and download after a successful purchase. The close icon is hidden and the
     * dialog cannot be canceled, so one of the three choices must be made. SMS and download appear
     * only when count is "1", and they read single mobile, receipt and image values from the
     * response.
     */
    public void ShowPrintOption(final JSONObject resultData) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_print_option, null);
        Button print = (Button) dialogLayout.findViewById(R.id.btn_print);
        TextView des = (TextView) dialogLayout.findViewById(R.id.des);
        Button sms = (Button) dialogLayout.findViewById(R.id.btn_sms);
        Button dwn = (Button) dialogLayout.findViewById(R.id.btn_dwn);
        ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.close);
        close.setVisibility(View.GONE);
        // Whole seconds since the epoch; DownloadImage appends this value to "cardImage" for the
        // file name, so two downloads opened within the same second get the same name.
        tsLong = System.currentTimeMillis() / 1000;
        timestamp = tsLong.toString();

        if (count.matches("1")) {
            sms.setVisibility(View.VISIBLE);
            dwn.setVisibility(View.VISIBLE);

        } else {
            sms.setVisibility(View.GONE);
            dwn.setVisibility(View.GONE);

        }
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // receipt_data is set before findBT because the thread started from
                    // showDialogPrinter reads it when a printer is chosen.
                    receipt_data = resultData;
                    Log.e("jordan", "print requested");
                    findBT();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The number and receipt come from the response and replace the number entered
                    // before the purchase; a missing key only logs, and ShowNumber still opens.
                    mobileNumber = resultData.getString("mobile");
                    receipt = resultData.getString("receipt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShowNumber();
                dialog.dismiss();
            }
        });
        dwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reads the "image" key of the response, not the image_url field stored in
                    // ccRequest.
                    String image_url = resultData.getString("image");
                    getCard(image_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Asks for a number and opens a WhatsApp send link with the receipt as plain text. The dialog
     * stays open after sending, so cancel is the only way out, and it goes to NavigationHome and
     * finishes this activity.
     */
    public void ShowNumber() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_number, null);
        Button send = (Button) dialogLayout.findViewById(R.id.send);
        Button cancel = (Button) dialogLayout.findViewById(R.id.cancel);
        final EditText mobile = (EditText) dialogLayout.findViewById(R.id.edt_count);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile.getText().toString().isEmpty()) {
                    mobile.setError("Enter Number to share");
                } else {
                    // Html.fromHtml turns the receipt markup into styled text, and String.valueOf
                    // keeps only its characters.
                    Spanned receipt_sc = Html.fromHtml(receipt);
                    openWhatsApp(mobile.getText().toString(), String.valueOf(receipt_sc));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(DataCCReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Both the number and the message are percent-encoded with Uri.encode, so spaces and line
     * breaks survive in the query; a failure to start a viewer is only logged.
     */
    private void openWhatsApp(String number, String message) {

        try {
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(number) + "&text=" + Uri.encode(message));
            Log.e("uri", "" + uri);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.e("here", "" + e);
        }
    }

    /**
     * Opened after each receipt's footer2 is written. Print runs findBT again with the same
     * receipt_data and leaves this dialog open. The other button goes to NavigationHome and
     * finishes.
     */
    public void ShowClose() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_print_close, null);
        Button print = (Button) dialogLayout.findViewById(R.id.btn_print);
        TextView des = (TextView) dialogLayout.findViewById(R.id.des);
        Button sms = (Button) dialogLayout.findViewById(R.id.btn_sms);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findBT();
            }
        });
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(DataCCReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Enlarges every occurrence of the word to twice its size and colors it red for code "0" or
     * green otherwise. Each search starts one past the previous match, so in "success or success"
     * the spans start at 0 and 11. The text is reset with the spans after each match.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String code) {
        String tvt = tv.getText().toString();

        int ofe = tvt.indexOf(textToHighlight, 0);
        Spannable wordToSpan = new SpannableString(tv.getText());
        // ofe is -1 when the word is absent, so the loop body never runs and the text is left
        // unchanged.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe + textToHighlight.length(), 0);

                if (code.matches("0")) {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                } else {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0);
                }
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Gets the default adapter, asks the user to turn Bluetooth on with request code 11 when it is
     * off, and lists the names of bonded devices in showDialogPrinter. With no bonded devices no
     * dialog opens. On hardware without Bluetooth, getDefaultAdapter returns null and the
     * resulting exception is logged by the catch.
     */
    void findBT() {

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The listing below still runs while the enable request is pending;
                // onActivityResult reopens the print options when the user agrees.
                startActivityForResult(enableBluetooth, 11);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                bt_list = new ArrayList<BTModel>();
                for (BluetoothDevice device : pairedDevices) {
                    model_bt = new BTModel();
                    model_bt.setName(device.getName());
                    bt_list.add(model_bt);

                }


                showDialogPrinter(bt_list);
            }
        } catch (Exception e) {
            Log.e("success", "2");
            e.printStackTrace();
        }
    }

    /**
     * Connects to mmDevice and, once a connection succeeds, starts the reader and writes one
     * receipt from the given parts. Each socket attempt runs only if the previous one threw: an
     * insecure serial-port record socket, a reflected createRfcommSocket on channel 1, the same
     * socket connected again, a reflected createInsecureRfcommSocket on channel 1, and finally a
     * secure serial-port record socket.
     */
    void openBT(String label_sc, String header_sc, String body_sc, String footer1_sc, String footer2_sc) throws IOException {
        try {

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
            mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);

            try {
                mmSocket.connect();
                is_connect = true;
            } catch (IOException e) {
                try {
                    // createRfcommSocket is not part of the public BluetoothDevice API, so it is
                    // looked up by reflection and given channel 1 directly instead of a service
                    // lookup.
                    Method m = mmDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    mmSocket = (BluetoothSocket) m.invoke(mmDevice, 1);
                    mmSocket.connect();
                    is_connect = true;
                } catch (Exception e2) {

                    try {
                        mmSocket.connect();
                        is_connect = true;
                    } catch (Exception e3) {

                        try {
                            Method method = mmDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                            mmSocket = (BluetoothSocket) method.invoke(mmDevice, 1);
                            mmSocket.connect();
                            is_connect = true;
                        } catch (Exception e5) {
                            try {
                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                                mmSocket.connect();
                                is_connect = true;
                            } catch (Exception e6) {
                                // All five attempts failed; the toast in the else branch below
                                // also shows on this path.
                                is_connect = false;
                                Toast.makeText(DataCCReviewActivity.this, "Could not connect to bluetooth device", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }


            }
            // Streams are taken only after a connect succeeded, because the send methods write to
            // mmOutputStream.
            if (is_connect) {
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();

                beginListenForData();
                sendDataHeader(header_sc);
                sendData(body_sc, "1");
                if (footer1_sc.length() > 0) {
                    sendDataFooter1(footer1_sc);
                }
                if (footer2_sc.length() > 0) {
                    sendDataFooter2(footer2_sc);
                }

            } else {
                Toast.makeText(DataCCReviewActivity.this, "Could not connect to bluetooth device. please try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("opn exc", "" + e);
        }
    }

    /**
     * Starts a thread that polls the printer's input stream and splits what arrives into lines at
     * each newline byte.
     */
    void beginListenForData() {
        try {
            // The handler is bound to the main looper, so posts from the reader run on the UI
            // thread whichever thread starts the reader.
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Every call stops the previous reader, clears stopWorker and starts another reader
            // thread on the current mmInputStream.
            if (workerThread != null) workerThread.interrupt();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop polls available() without blocking or sleeping, and it runs until
                    // the thread is interrupted, stopWorker is set, or a read throws IOException.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                // Reads exactly the counted bytes; each newline ends a line, which
                                // is decoded as US-ASCII and resets the position, while every
                                // other byte is appended at readBufferPosition in the 1024-byte
                                // buffer.
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // Copies only the bytes before the newline, so the input
                                        // "OK\n" yields the two-character line "OK".
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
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
                            stopWorker = true;
                            Log.e("io exc", "" + ex);
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exc22", "" + e);
        }
    }

    /**
     * Writes the body as left-aligned, emphasized plain text followed by a newline. When serial_no
     * is set, it then writes a line feed, the serial number and another line feed. Errors are
     * logged and swallowed, so the caller goes on to the footers.
     */
    void sendData(String msg, String count) throws IOException {
        try {
            Spanned body_sc = Html.fromHtml(msg);
            // Html.fromHtml drops the tags and turns breaks into line breaks, so the printer
            // receives plain characters; getBytes uses the platform default charset.
            msg = body_sc.toString() + "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(fontBold);
            mmOutputStream.write(msg.getBytes());
            if (serial_no != null) {
                mmOutputStream.write(0x0A);
                mmOutputStream.write(fontBold);
                mmOutputStream.write(serial_no.getBytes());
                mmOutputStream.write(0x0A);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Parses the header the same way as the print loop, picks a logo from the card name, then
     * writes the logo, the label text and the card number between rows of asterisks. Any exception
     * during the parse, including a header that lacks the expected parts, is logged and skips the
     * rest of the header.
     */
    void sendDataHeader(String msg) throws IOException {
        try {
            Spanned header_sc = Html.fromHtml(msg);
            String head = header_sc.toString();
            String head3;
            String head4;
            // Same split as the print loop, but applied to the HTML-stripped text and joined to
            // "Number" with no space: "Card:10 SAR Recharge Number 1234" gives head3 " Recharge
            // Number" and head4 " 1234".
            if (head.contains(":")) {
                String[] divide = head.split(":");
                String head_1 = divide[0];
                String[] divide_sub = divide[1].split("SAR");
                String head2 = divide_sub[0];
                String[] divide_sub2 = divide_sub[1].split("Number");
                head3 = divide_sub2[0] + "Number";
                head4 = divide_sub2[1];
                card_number = head4;
            } else {
                String[] divide_sub2 = head.split("Number");
                // Without a colon, head3 drops the word "Number": "Recharge Number 1234" gives
                // "Recharge " and " 1234".
                head3 = divide_sub2[0];
                head4 = divide_sub2[1];
                card_number = head4;
                Log.e("helpppppp", "card number parsed");
            }
            Bitmap logo = null;
            try {
                Log.e("card_type", "" + card_type);
                // The first key found in the lowercased card name wins, so order matters: a name
                // containing both an earlier and a later key gets the earlier logo, and the "go"
                // check excludes names containing "madeenagold" so those reach their own branch.
                if (cardName.toLowerCase().contains("voiz")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.arabianvoiz);
                } else if (cardName.toLowerCase().contains("jim")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.jim);
                } else if (cardName.toLowerCase().contains("plus")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.arabian);
                } else if (cardName.toLowerCase().contains("talk")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.talkmore);
                } else if (cardName.toLowerCase().contains("best")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.bestarabia);
                } else if (cardName.toLowerCase().contains("big")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.bigarabia);
                } else if (cardName.toLowerCase().contains("mabrook")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mabrook);
                } else if (cardName.toLowerCase().contains("kamar")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.kamar);
                } else if (cardName.toLowerCase().contains("play")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.playstar);
                } else if (cardName.toLowerCase().contains("marry")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.marie);
                } else if (cardName.toLowerCase().contains("oiiitel")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.oi);
                } else if (cardName.toLowerCase().contains("hi-tel")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.hitel);
                } else if (cardName.toLowerCase().contains("yes")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.yes);
                }else if (cardName.toLowerCase().contains("mobily")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mobily_black);
                }else if (cardName.toLowerCase().contains("virgin")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.virgin_black);
                }else if (cardName.toLowerCase().contains("stc")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                }else if (cardName.toLowerCase().contains("sawa")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                }else if (cardName.toLowerCase().contains("lebara")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.lebara_black);
                }else if (cardName.toLowerCase().contains("friendi")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.frndi_black);
                } else if (cardName.toLowerCase().contains("zain")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.zain_black);
                } else if (cardName.toLowerCase().contains("zamzam")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.zamzam);
                } else if (cardName.toLowerCase().contains("go") && !cardName.toLowerCase().contains("madeenagold")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.go);
                } else if (cardName.toLowerCase().contains("belfone")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.belfone);
                } else if (cardName.toLowerCase().contains("bismi")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.bismi);
                } else if (cardName.toLowerCase().contains("fiza")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.fiza);
                } else if (cardName.toLowerCase().contains("hello")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.hello_new);
                } else if (cardName.toLowerCase().contains("mobie")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mobie);
                } else if (cardName.toLowerCase().contains("madeenagold")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.madeena);
                } else if (cardName.toLowerCase().contains("noor")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.noor);
                } else if (cardName.toLowerCase().contains("actionvioz")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.actionvioz);
                } else if (cardName.toLowerCase().contains("arabfone")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.arabfone);
                } else if (cardName.toLowerCase().contains("arabvoice")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.arabvoice);
                } else if (cardName.toLowerCase().contains("big")) {
                    if (cardName.toLowerCase().contains("voiz")) {
                        logo = BitmapFactory.decodeResource(getResources(), R.mipmap.bigvoiz);
                    }
                } else if (cardName.toLowerCase().contains("Brand2z")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.brand2z);
                } else if (cardName.toLowerCase().contains("heart")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.heart);
                } else if (cardName.toLowerCase().contains("mahravoiz")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mahravoiz);
                } else if (cardName.toLowerCase().contains("megavoiz")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.megavoize);
                } else if (cardName.toLowerCase().contains("mira")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mira);
                } else if (cardName.toLowerCase().contains("mobinor")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.mobinor);
                } else if (cardName.toLowerCase().contains("oyt")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.oyt);
                } else if (cardName.toLowerCase().contains("rosebery")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.rosebery);
                } else if (cardName.toLowerCase().contains("roxy")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.roxy);
                } else if (cardName.toLowerCase().contains("taibatel")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.taibatel);
                } else if (cardName.toLowerCase().contains("viberfone")) {
                    logo = BitmapFactory.decodeResource(getResources(), R.mipmap.viberfone);
                }
                if (logo != null) {
                    // Utils.decodeBitmap turns the logo into printer bytes that are sent centered;
                    // when no key matches, no logo is printed and only a log line is written.
                    byte[] command = Utils.decodeBitmap(logo);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(command);
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }

            } catch (Exception e2) {
                e2.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }
            // Each ESC ! write replaces the mode, so the double-width then double-height pair
            // leaves only double height in force at each line feed.
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(fontDoubleHeight);
            mmOutputStream.write(0x0A);
            mmOutputStream.write(fontDoubleWidth);
            mmOutputStream.write(fontDoubleHeight);
            mmOutputStream.write(0x0A);
            mmOutputStream.write(fontNormal);
            mmOutputStream.write(fontBold);
            mmOutputStream.write(head3.getBytes());
            mmOutputStream.write(fontDoubleHeight);
            mmOutputStream.write(0x0A);
            if (head3.toLowerCase().contains("card")) {
                mmOutputStream.write(fontBold);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(fontDoubleHeight);
                mmOutputStream.write(0x0A);
            } else {
                mmOutputStream.write(fontBold);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(fontDoubleHeight);
                mmOutputStream.write(0x0A);
            }

            // The card number is printed in double width between two rows of 18 asterisks; the
            // double-width mode at the end stays in force until sendData writes its emphasized
            // mode.
            mmOutputStream.write(fontNormal);
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write(0x0A);
            mmOutputStream.write(fontDoubleWidth);
            mmOutputStream.write(head4.getBytes());
            mmOutputStream.write(fontDoubleHeight);
            mmOutputStream.write(0x0A);
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write(0x0A);
            mmOutputStream.write(fontDoubleWidth);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Writes a fixed "Recharge Information" heading and a dashed rule, then footer1 as
     * left-aligned, emphasized plain text with a closing newline; errors are logged and swallowed.
     */
    void sendDataFooter1(String msg) throws IOException {
        try {
            Spanned footer= Html.fromHtml(msg);
            msg=footer.toString();
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(fontBold);
            mmOutputStream.write("Recharge Information\n".getBytes());
            mmOutputStream.write("-----------------------\n".getBytes());
            mmOutputStream.write(msg.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }

    }

    /**
     * Prints the current barcode when there is one, then footer2 centered and emphasized. It posts
     * ShowClose to the UI thread because this runs on the print thread, so ShowClose opens once
     * for each receipt whose footer2 is not empty.
     */
    void sendDataFooter2(String msg) throws IOException {
        try {
            if (bitmap != null) {
                byte[] command = Utils.decodeBitmap(bitmap);
                mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                mmOutputStream.write(command);
                mmOutputStream.write(0x0A);
            }

            Spanned footer= Html.fromHtml(msg);
            msg=footer.toString();
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(fontBold);
            mmOutputStream.write(msg.getBytes());
            mmOutputStream.write(0x0A);
            runOnUiThread(new Runnable() {
                public void run() {
                    ShowClose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Setting stopWorker first lets the reader loop end at its next check. The streams are closed
     * next, then the BluetoothConnector wrapper when it is set, or otherwise the raw socket from
     * openBT. Any error is only logged.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            if (mmSocket2 != null)
                mmSocket2.close();
            else
                mmSocket.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Request 11 is the enable-Bluetooth request from findBT; on RESULT_OK the print options
     * reopen from result_print so the user can choose print again with the adapter on, and on
     * refusal no dialog opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("found here", "1");
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                ShowPrintOption(result_print);
            }
        }
    }

    /**
     * Writes a loaded card bitmap to a file off the UI thread through
     * ImageUtils.getFileFromBitmap, then goes home on success or reopens the print options from
     * result_print on failure.
     */
    class DownloadImage extends AsyncTask<Void, Integer, File> {

        Bitmap bitmap;

        public DownloadImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... arg0) {
            File outFile = null;
            try {
                // The file name is "cardImage" followed by the seconds timestamp set when
                // ShowPrintOption last opened.
                String fileName = "cardImage" + timestamp;
                outFile = ImageUtils.getFileFromBitmap(bitmap, fileName);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Log.e("file", "" + outFile);
            return outFile;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);

            if (result != null) {
                GlobalMethods.showToast(DataCCReviewActivity.this, "Card downloaded", Toast.LENGTH_SHORT);
                Intent intent = new Intent(DataCCReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            } else {
                GlobalMethods.showToast(DataCCReviewActivity.this, "Download failed", Toast.LENGTH_SHORT);
                ShowPrintOption(result_print);
            }

        }

    }

    /**
     * Downloads the first URL into a byte array sized from the Content-Length header, publishes
     * percent progress as it reads, and decodes the bytes into a bitmap; any error is logged and
     * the task returns null.
     */
    public class DownloadFullImageTask extends AsyncTask<URL, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(URL... imageUrls) {
            try {
                URL imageUrl = imageUrls[0];
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();

                // getContentLength is -1 when the server sends no length, and allocating a
                // negative-size array then throws, which the generic catch turns into a null
                // result.
                int FILE_SIZE = connection.getContentLength();
                InputStream dis = (InputStream) imageUrl.getContent();
                byte[] bytes = new byte[FILE_SIZE];

                int len = 0;
                int total = 0, counter = 0;
                // The segment size is one percent, rounded up: for 250 bytes it is ceil(2.5) = 3,
                // so reads ask for 3 bytes until 3 or fewer remain, and the progress reported is
                // total * 100 / 250.
                int SEGEMENT_SIZE = (int) Math.ceil(FILE_SIZE / 100.0);
                while (total < FILE_SIZE) {
                    // Read in segments of about one percent to report progress
                    if (FILE_SIZE < SEGEMENT_SIZE) {
                        len = dis.read(bytes, total, FILE_SIZE);
                    } else if ((FILE_SIZE - total) <= SEGEMENT_SIZE) {
                        len = dis.read(bytes, total, FILE_SIZE - total);
                    } else {
                        len = dis.read(bytes, total, SEGEMENT_SIZE);
                    }
                    // read may return fewer bytes than requested, so total advances by the count
                    // actually read and the loop ends once total reaches FILE_SIZE.
                    total += len;

                    counter = (total * 100) / FILE_SIZE;
                    publishProgress(counter);
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                if (bitmap != null) {
                    Log.i("here", "Bitmap created");
                } else {
                    Log.i("here", "Bitmap not created");
                }
                dis.close();
                return bitmap;
            } catch (MalformedURLException e) {
                Log.e("here", "Malformed exception: " + e.toString());
            } catch (IOException e) {
                Log.e("here", "IOException: " + e.toString());
            } catch (Exception e) {
                Log.e("here", "Exception: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    /**
     * Posts the wallet decision as JSON through JsonParser.OutwardSyncJSON and shows its own
     * progress dialog meanwhile; doInBackground ignores the arguments passed to execute and uses
     * its own fixed endpoint.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Separate from the activity's prgDialog field, so a purchase progress dialog and this one
         * do not replace each other.
         */
        private ProgressDialog prgDialog= new ProgressDialog(DataCCReviewActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {

            JsonParser jsonParser = new JsonParser(DataCCReviewActivity.this);

            JSONObject jsonObject=new JSONObject();
            try {
                // status is "1" for accept or "2" for reject, as set by showDialogWallet; id is
                // the table_id that arrived with the push.
                jsonObject.put("status", wallet_request);
                jsonObject.put("type", type);
                // The user id defaults to null here, while ccRequest defaults it to an empty
                // string.
                jsonObject.put("user_id", sharedPreferences.getString("user_id", null));
                jsonObject.put("id", table_id);
                jsonObject.put("access_token", sharedPreferences.getString("token", ""));
                jsonObject.put("device_id", generalFunctions.getDeviceID());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonParser.OutwardSyncJSON("https://cards-api.example/Hipay_api/alter_requests",jsonObject);

        }

        @Override
        protected void onPostExecute(HashMap<String, String> resultmap) {

            super.onPostExecute(resultmap);

            prgDialog.dismiss();

            if (resultmap != null)
            {
                // The result map holds the HTTP status under "Status" as an APIResponse name and
                // the response body under "Result".
                String httpResult = resultmap.get("Status");
                String data = resultmap.get("Result");

                // Only HTTP_OK parses the body and shows its message; other statuses show the raw
                // body, and a null map shows a generic retry message.
                if(APIResponse.valueOf(httpResult) == APIResponse.HTTP_OK)
                {
                    try
                    {
                        jsonResult = new JSONObject(data);
                        Toast.makeText(DataCCReviewActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(DataCCReviewActivity.this, data, Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(DataCCReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Posts card name, mobile, code, frm, user, token and device id as JSON to a fixed SMS
     * endpoint with its own progress dialog; on an HTTP_OK response it shows the server's message
     * and returns to NavigationHome, finishing this activity.
     */
    private class OutwardSync2 extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog= new ProgressDialog(DataCCReviewActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {

            JsonParser jsonParser = new JsonParser(DataCCReviewActivity.this);

            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("card_name", crd_name);
                jsonObject.put("mobile", mobileNumber);
                jsonObject.put("code", cde);
                jsonObject.put("user_id", sharedPreferences.getString("user_id", null));
                jsonObject.put("frm", frm);
                jsonObject.put("access_token", sharedPreferences.getString("token", ""));
                jsonObject.put("device_id", generalFunctions.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonParser.OutwardSyncJSON("https://cards-api.example/Hipay_api/sendSMS",jsonObject);

        }

        @Override
        protected void onPostExecute(HashMap<String, String> resultmap) {

            super.onPostExecute(resultmap);

            prgDialog.dismiss();

            if (resultmap != null)
            {
                String httpResult = resultmap.get("Status");
                String data = resultmap.get("Result");

                if(APIResponse.valueOf(httpResult) == APIResponse.HTTP_OK)
                {
                    try
                    {
                        Log.e("sms result",""+data);
                        // A body that is not JSON or has no message only logs the error, and the
                        // screen stays open.
                        jsonResult = new JSONObject(data);
                        Toast.makeText(DataCCReviewActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(DataCCReviewActivity.this, NavigationHome.class);
                        startActivity(intent);
                        finish();

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(DataCCReviewActivity.this, data, Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(DataCCReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();

        }

    }

}
