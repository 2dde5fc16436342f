/*
 * Drives the purchase of recharge or calling cards: it shows the chosen card and total from the
 * launching intent, posts the purchase, then offers to print, share or download the result. A
 * successful purchase response is kept in result_print and passed to the print-options dialog.
 * Printing runs on a background thread: findBT and showDialogPrinter pick a bonded device, the
 * thread connects and walks the response's "data" array, and for each entry sendDataHeader,
 * sendData, sendDataFooter1 and sendDataFooter2 write to the shared mmOutputStream in that order.
 * closeBT must run afterwards to stop the reader thread and release the socket. While the activity
 * is resumed, local push broadcasts can open result or wallet-request dialogs.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.ImageUtils;
import util.NotificationUtils;

public class RechargeCCReviewActivity extends AppCompatActivity implements HTTPCallback {

    /**
     * Disabled while a purchase request is in flight and re-enabled only when that request fails
     * or is rejected, so a second tap cannot send a duplicate purchase.
     */
    Button button_proceed;
    private SharedPreferences sharedPreferences;
    private String userId;
    /**
     * Mobile number sent with the purchase; it starts as the stored username, is replaced by
     * showDialogConfirm, and is overwritten again from the purchase response when sharing.
     */
    String mob;
    private String amount,cardType,cardName,currency;
    private String apiKey;
    ProgressDialog prgDialog;
    ActionBar ab;
    TextView text_card_name,text_card_price;
    EditText mobile;
    /**
     * Card name, code and origin tag filled by the share button from the purchase response and
     * read later by OutwardSync2 when it builds its request.
     */
    String crd_name,cde,frm;
    private String card;
    ConnectionDetector cd;
    Integer selected_radio_button;
    String card_type, count;
    GeneralFunctions gnfn;
    /**
     * Seconds since the epoch, refreshed each time the print options open; ts is its string form
     * and ends the file name DownloadImage saves.
     */
    Long tsLong;
    String ts ,card_number;

    /**
     * Last successful purchase response, kept so the print options can be shown again after
     * Bluetooth is enabled or after a failed download.
     */
    JSONObject result_print;

    BluetoothAdapter mBluetoothAdapter;
    private List<UUID> uuidCandidates;
    BluetoothConnector bc;
    /**
     * Socket wrapper returned by BluetoothConnector.connect in the printer thread; once set,
     * closeBT closes it in preference to mmSocket.
     */
    BluetoothConnector.BluetoothSocketWrapper mmSocket2;
    /**
     * Barcode of the current receipt entry's card number, rebuilt for each entry and printed by
     * sendDataFooter2; it stays null when encoding fails.
     */
    Bitmap bitmap;

    String image_url;

    private ListView listView;
    private BTAdapter adapter;
    BluetoothDevice mmDevice;
    /**
     * Streams shared by both connection paths; every sendData* method writes to mmOutputStream, so
     * it must be set from a connected socket before any of them runs.
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Bytes of the current incoming line, collected by the reader thread until a newline;
     * readBufferPosition is the next free index and is reset after each line.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because closeBT sets it on one thread while the reader loop on another thread polls
     * it to decide when to stop.
     */
    volatile boolean stopWorker;
    /**
     * Socket used by openBT and Connect; closeBT falls back to it only when mmSocket2 is null.
     */
    BluetoothSocket mmSocket;
    BTModel model_bt;
    private ArrayList<BTModel> bt_list;
    byte[] normalMode = new byte[]{ 0x1b, 0x21, 0x00};  // 0- normal size text
    byte[] emphasizedMode = new byte[]{27, 33, 0x08};  // 1- only bold text
    byte[] doubleWidthMode = new byte[]{ 0x1b,0x21,0x20};  // double-width text

    byte[] doubleHeightMode = new byte[]{ 0x1b,0x21,0x10};  // double-height text
    /**
     * Fields of the receipt entry being printed, assigned in the printer loop before the send
     * methods run; sendData reads serial_no directly from this field.
     */
    String header,body,footer1,footer2,serial_no;
    String receipt;
    /**
     * Request id delivered with a wallet push notification and sent back as "id" when the user
     * accepts or rejects that request.
     */
    String table_id;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    MediaPlayer mp;
    LinearLayout ly_num;
    /**
     * Width in pixels handed to the barcode encoder; the height is fixed at 150 in
     * TextToImageEncode.
     */
    public static final int QRcodeWidth = 400;
    private Bitmap mBitmap;

    /**
     * Request type sent with a wallet reply; showDialogWallet sets it to "credit" before the user
     * can answer.
     */
    private String type;
    boolean is_connect=false;
    JSONObject jsonResult;
    String bt_name;
    /**
     * True only while the last receipt entry is being printed; sendDataFooter2 checks it to decide
     * whether to offer the close dialog.
     */
    boolean is_finished=false;

    /**
     * Purchase response whose "data" array the printer thread walks; it is assigned by the print
     * button before findBT starts the device selection.
     */
    JSONObject receipt_data;
    TextView text_service_charge,text_indian_price,text_total_amount;
    private TextView sar_price_value;
    /**
     * Wallet reply code read by OutwardSync: "1" when the user accepts the request and "2" when
     * the user rejects it.
     */
    String wallet_request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_ccreview);

        ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0c3c6d")));

        cd = new ConnectionDetector(this);
        gnfn= new GeneralFunctions(this);
        // All later reads of the user id, username and access token come from this private
        // preference file.
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");

        // Null when no username was stored; ccRequest then sends a null mobile unless
        // showDialogConfirm has replaced it.
        mob =sharedPreferences.getString("USERNAME",null);

        text_card_name= (TextView) findViewById(R.id.text_card_name);
        text_card_price = (TextView) findViewById(R.id.text_card_price);
        // Dividing milliseconds by 1000 gives whole seconds, so 1700000123456 ms becomes
        // 1700000123.
        tsLong = System.currentTimeMillis()/1000;
        ts = tsLong.toString();
        // Handles the two local broadcast actions registered in onResume; it only receives while
        // the activity sits between onResume and onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration done, subscribe to the `global` topic for app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    // String.matches needs the whole title to match, so a title of "HIPAY-WALLET"
                    // does not fall into this first branch; titles that match none of the three
                    // are ignored.
                    if (title.matches("HIPAY")){
                        showDialog2(message);
                    } else if (title.matches("HIPAY-WALLET")){
                        // Stored before the dialog opens because OutwardSync sends it as "id" when
                        // the user answers.
                        table_id = intent.getStringExtra("table_id");
                        showDialogWallet(message);
                    } else if (title.matches("HIPAY-WALLET-RESPONSE")){
                        showDialog2(message);
                    }
                }
            }
        };
        button_proceed = (Button) findViewById(R.id.button_proceed);

        Intent intent=getIntent();

        // The card name, per-card amount, card id and count all come from the launching intent and
        // are sent unchanged by ccRequest.
        cardName = intent.getStringExtra("cardName");
        amount = intent.getStringExtra("amount");
        card = intent.getStringExtra("cardid");

        Log.e("type in recharge",""+ intent.getStringExtra("name"));
        count = intent.getStringExtra("count");
        card_type = intent.getStringExtra("name");
        // The "name" extra must be present; only the exact value "recharge" gives the recharge
        // title, and every other value, including a different letter case, gives the calling-card
        // title.
        if (card_type.matches("recharge")){
            ab.setTitle("Recharge Card");
        }else {
            ab.setTitle("Calling Card");
        }

        text_card_name.setText(cardName);
        // Shows the total for all cards: amount "10" with count "3" parses to 10.0 × 3.0 and
        // displays "30.0"; both extras must parse as doubles.
        text_card_price.setText(String.valueOf(Double.parseDouble(amount)*Double.parseDouble(count)));

        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network check runs only when exactly one card is bought; for any other count
                // the request is sent without it.
                if(count.matches("1")) {
                    if (!GlobalMethods.isNetworkAvailable(RechargeCCReviewActivity.this)) {
                        GlobalMethods.showToast(RechargeCCReviewActivity.this, GlobalDeclarations.NO_INTERNET, Toast.LENGTH_SHORT);
                        return;
                    }

                }
                        prgDialog = new ProgressDialog(RechargeCCReviewActivity.this, R.style.CustomDialog);
                        prgDialog.setMessage("Please wait...");
                        prgDialog.setCancelable(false);
                        prgDialog.show();

                        // Disabled before the request starts so repeated taps cannot trigger a
                        // second purchase; the request callbacks re-enable it when the purchase
                        // does not go through.
                        button_proceed.setEnabled(false);

                        ccRequest();

            }
        });

    }



    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCompleted(JSONObject response) {
        // Runs only when this activity itself is passed as the callback; a status of exactly
        // "success" resets the labels, while any other status or any exception shows a connection
        // error.
        try {
            if (response.optString("status").equals("success")) {
                JSONObject jObj = response.optJSONObject("response");

                text_card_name.setText(cardName);
                // This shows the per-card amount, not the amount times count total that onCreate
                // displays.
                text_card_price.setText(amount);

            } else {
                GlobalMethods.showToast(RechargeCCReviewActivity.this, "Connection Error", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            GlobalMethods.showToast(RechargeCCReviewActivity.this, "Connection Error", Toast.LENGTH_SHORT);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button returns RESULT_OK with an empty intent before finishing; super is still
        // called for every item.
        if (id ==android.R.id.home) {

            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // One receiver is registered for both actions, so the single unregister in onPause removes
        // it for both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no push dialog can be opened while the activity is
        // not in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Shows the number for confirmation and stores it in mob first, so the purchase sent from the
     * proceed button carries that number; closing the dialog leaves mob changed.
     */
    public void showDialogConfirm(String mobile) {
        final AlertDialog dialog = new AlertDialog.Builder(RechargeCCReviewActivity.this).create();
        dialog.setCancelable(false);
        mob = mobile;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_number_confirm, null);
        Button button_close = (Button) view.findViewById(R.id.close);
        Button button_proceed = (Button) view.findViewById(R.id.proceed);
        TextView ticket =(TextView) view.findViewById(R.id.ticket);
        ticket.setText(mobile);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity here is checked through ConnectionDetector, not GlobalMethods; with
                // no connection the dialog closes and nothing is sent.
                if (cd.isConnectingToInternet()) {
                    dialog.dismiss();
                    prgDialog = new ProgressDialog(RechargeCCReviewActivity.this, R.style.CustomDialog);
                    prgDialog.setMessage("Please wait...");
                    prgDialog.setCancelable(false);
                    prgDialog.show();

                    // Qualified with the activity because the local dialog button of the same name
                    // shadows the field.
                    RechargeCCReviewActivity.this.button_proceed.setEnabled(false);

                    ccRequest();
                } else {
                    Toast.makeText(RechargeCCReviewActivity.this, ("No Internet Connection"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Colours the message by the first keyword found, checked in a fixed order; contains is
     * case-sensitive, which is why each spelling is tested separately. A message containing both
     * "success" and "failed" is shown green, because the success checks come first.
     */
    public void showDialog2(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(RechargeCCReviewActivity.this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_alert, null);
        Button button_ok = (Button) view.findViewById(R.id.later);
        TextView ticket = (TextView) view.findViewById(R.id.ticket);

        if (msg.contains("complete")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#189605"));
            // The "1" flag makes setHighLightedText paint every "complete" in green and double its
            // size; the rest of the text keeps the green set just above.
            setHighLightedText(ticket, "complete", "1");
        } else if (msg.contains("success")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket, "success", "1");
        } else if (msg.contains("SUCCESS")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket, "SUCCESS", "1");
        } else if (msg.contains("failed")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#ff0000"));
            setHighLightedText(ticket, "failed", "0");
        } else if (msg.contains("FAILED")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#ff0000"));
            setHighLightedText(ticket, "FAILED", "0");
        } else if (msg.contains("Failed")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#ff0000"));
            setHighLightedText(ticket, "Failed", "0");
        } else if (msg.contains("failure")) {
            ticket.setText(msg);
            ticket.setTextColor(Color.parseColor("#ff0000"));
            setHighLightedText(ticket, "failure", "0");
        }else {
            // A message with none of the keywords keeps the dialog's default text colour and gets
            // no highlighting.
            ticket.setText(msg);
        }

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Posts the purchase as form fields through HTTPRequest2 and handles the reply in its own
     * anonymous callback rather than the activity's onCompleted.
     */
    private void ccRequest(){
        HashMap<String,String> data=new HashMap<>();
        data.put("user_id", userId);
        data.put("card_name",cardName);
        data.put("text",card);
        data.put("amount",amount);
        data.put("count",count);
        data.put("mobile",mob);
        // An absent stored token is sent as an empty string.
        data.put("access_token", sharedPreferences.getString("token", ""));
        data.put("device_id", gnfn.getDeviceID());
        HTTPRequest2 ccReq_task=new HTTPRequest2(RechargeCCReviewActivity.this, data, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
            @Override
            public void onConnectionStarted() {

            }

            @Override
            public void onConnectionFailed() {
                // On a connection failure the progress dialog closes and the proceed button is
                // enabled again so the user can retry.
                prgDialog.dismiss();
                button_proceed.setEnabled(true);

            }

            @Override
            public void onCompleted(JSONObject response) {
                Log.e("result",""+response);
                prgDialog.dismiss();
                String message=response.optString("message");

                // Success is compared ignoring case here, unlike the exact check in the activity's
                // onCompleted.
                if(response.optString("status").equalsIgnoreCase("success")) {
                    // The response is kept so the print options can be reopened later with the
                    // same data.
                    result_print = response;
                    ShowPrintOption(response);

                }else{

                    button_proceed.setEnabled(true);

                }
                // The server's message is shown for both outcomes, after the print dialog has been
                // opened on success.
                GlobalMethods.showToast(RechargeCCReviewActivity.this, response.optString("message"), Toast.LENGTH_SHORT);

            }
        });
        ccReq_task.execute("https://api.example/api/purchase_rechargecards_new");
    }

    /**
     * Encodes the value as a CODE_128 barcode of QRcodeWidth by 150 pixels and returns null when
     * the encoder rejects the input with an IllegalArgumentException.
     */
    private Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.CODE_128,
                    QRcodeWidth,150, null
            );
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row by row, so with a width of 400 the point x = 5, y = 2 goes to
            // index 2 × 400 + 5 = 805.
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // Set modules become the black colour resource and clear ones the white resource,
                // both read from resources for each pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.black):getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Builds the post-purchase dialog; its close button is hidden, so it only goes away through
     * the share or download buttons, while printing opens the printer list on top of it.
     */
    public void ShowPrintOption(final JSONObject print) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_print_option, null);
        Button btn_print = (Button) view.findViewById(R.id.btn_print);
        final TextView des = (TextView) view.findViewById(R.id.des);
        Button btn_sms = (Button) view.findViewById(R.id.btn_sms);
        Button btn_dwn = (Button) view.findViewById(R.id.btn_dwn);
        ImageButton button_close = (ImageButton) view.findViewById(R.id.close);

        button_close.setVisibility(view.GONE);

        // Refreshing the timestamp here means a later download is named after the time these
        // options were shown.
        tsLong = System.currentTimeMillis()/1000;
        ts = tsLong.toString();


        // Share and download are offered only for a single-card purchase; for several cards only
        // printing remains.
        if(count.matches("1")){
            btn_sms.setVisibility(view.VISIBLE);
            btn_dwn.setVisibility(view.VISIBLE);

        }else{
            btn_sms.setVisibility(view.GONE);
            btn_dwn.setVisibility(view.GONE);
        }


        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The printer thread reads receipt_data, so it is set before findBT starts the
                    // device selection.
                    receipt_data = print;
                    findBT();


                } catch (final Exception ex) {
                    ex.printStackTrace();
                    Log.e("exception here1","1");
                }
            }
        });

        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frm="rechargecard";
                try {
                    // Each key is read in turn, so a missing key leaves the later fields holding
                    // their earlier values; the number dialog opens either way.
                    crd_name =print.getString("card");
                    cde = print.getString("code");
                    mob = print.getString("mobile");
                    receipt = print.getString("receipt");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ShowNumber();
                dialog.dismiss();
            }
        });

        btn_dwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing "image" key skips the download, but the dialog still closes.
                    String image =print.getString("image");
                    getCard(image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Loads the image URL as a bitmap fitted into a 420 by 203 target with disk caching off, and
     * hands the loaded bitmap to DownloadImage to save it as a file.
     */
    private void getCard(String url) {
        Glide
                .with(RechargeCCReviewActivity.this)
                .load(url)
                .asBitmap()
                .fitCenter()
                .thumbnail(0.5f)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(420,203) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mBitmap = resource;
                        if (mBitmap != null) {

                            DownloadImage dm = new DownloadImage(mBitmap);
                            dm.execute();
                        }

                    }
                });
    }

    /**
     * Asks for a phone number and shares the receipt through the chat link; send keeps the dialog
     * open so the receipt can go to several numbers, while cancel returns to the home screen.
     */
    public void ShowNumber() {
        final AlertDialog dialog = new AlertDialog.Builder(RechargeCCReviewActivity.this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_number, null);

        Button sent = (Button) view.findViewById(R.id.send);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        final EditText number = (EditText) view.findViewById(R.id.edt_count);

        sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field only shows an inline error; nothing is sent.
                if (!number.getText().toString().isEmpty() ) {

                    // The receipt is HTML, so it is converted to plain text before it goes into
                    // the message.
                    openWhatsApp(number.getText().toString(), String.valueOf(Html.fromHtml(receipt)));

                }else{
                    number.setError("Enter Number to share");
                }

            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RechargeCCReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Builds a chat-share URL with the phone and text percent-encoded, so a space becomes %20 and
     * "+" becomes %2B, then opens it with a view intent; any failure, such as no app to handle it,
     * is only logged.
     */
    private void openWhatsApp(String mmob,String msg) {
        try {
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(mmob) + "&text=" + Uri.encode(msg));
            Log.e("uri", "" + uri);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }catch (Exception e){
            Log.e("here",""+e);

        }


    }


    /**
     * Shows an incoming wallet request; accept and reject set wallet_request and start
     * OutwardSync, which sends it with type, table_id and the user's credentials. With no
     * connection the dialog just closes.
     */
    public void showDialogWallet(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(RechargeCCReviewActivity.this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_wallet_request, null);
        Button btn_accept = (Button) view.findViewById(R.id.btn_accept);
        final TextView des = (TextView) view.findViewById(R.id.des);
        Button btn_reject = (Button) view.findViewById(R.id.btn_reject);
        ImageButton button_close = (ImageButton) view.findViewById(R.id.close);
        des.setText(msg);
        type="credit";

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    wallet_request="1";
                    new OutwardSync().execute("https://api.example/api/alter_requests");
                    dialog.dismiss();
                } else {
                    Toast.makeText(RechargeCCReviewActivity.this, ("No Internet Connection"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    wallet_request="2";
                    new OutwardSync().execute("https://api.example/api/alter_requests");
                    dialog.dismiss();
                } else {
                    Toast.makeText(RechargeCCReviewActivity.this, ("No Internet Connection"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Doubles the size of every occurrence of the word and colours it red when check is "0" and
     * green otherwise. The search resumes one character after each hit, so in "failed; failed"
     * both occurrences, at 0 and 8, are marked.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String check) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);
        Spannable wordToSpan = new SpannableString(tv.getText());
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new RelativeSizeSpan(2), ofe, ofe + textToHighlight.length(), 0);
                if(check.matches("0")){
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0); // for color
                }else{
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0); // for color

                }
                // Spans build up on the same spannable, so after the last pass the text view holds
                // the marks for every occurrence.
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }

    }

    /**
     * Lists bonded devices by name for the user to choose from; when Bluetooth is off it asks the
     * user to turn it on and onActivityResult reopens the print options. getDefaultAdapter returns
     * null on hardware without Bluetooth, and the resulting exception is caught and logged here.
     */
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 11 ties the answer to the branch in onActivityResult; this method
                // does not wait and goes on to read the bonded set straight away.
                startActivityForResult(enableBluetooth, 11);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // With no bonded devices no dialog appears and the print tap does nothing visible.
            if (pairedDevices.size() > 0) {

                bt_list = new ArrayList<BTModel>();
                for (BluetoothDevice device : pairedDevices) {
                    model_bt =new BTModel();
                    // Only the name is kept; the printer dialog later finds the device again by
                    // matching this name.
                    model_bt.setName(device.getName());

                    bt_list.add(model_bt);

                }
                showDialogPrinter(bt_list);


            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception here","2");
        }
    }

    /**
     * Shows the device names; a tap resolves the BluetoothDevice and prints every receipt entry on
     * a new thread, because connecting and writing block.
     */
    public void showDialogPrinter(ArrayList<BTModel> bt_list1) {
        final AlertDialog dialog = new AlertDialog.Builder(RechargeCCReviewActivity.this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.bt_list2, null);
        ListView ly_printer = (ListView) view.findViewById(R.id.lst);

        try
        {

            adapter = new BTAdapter(RechargeCCReviewActivity.this, bt_list1);
            ly_printer.setAdapter(adapter);

        }catch (Exception e)
        {
            Log.e("exc", "" + e);
        }

        ly_printer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                BTModel model =(BTModel) parent.getItemAtPosition(position);
                // The first bonded device whose name matches ignoring case is used; with no match
                // mmDevice keeps the device chosen before, or stays null so nothing is printed.
                bt_name = model.getName();

                Set<BluetoothDevice> pairedDevices2 = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices2.size() > 0) {
                    for (BluetoothDevice device : pairedDevices2) {

                        if (device.getName().equalsIgnoreCase(bt_name)) {
                            mmDevice = device;
                            break;
                        }
                    }
                }

                new Thread(new Runnable() {
                    public void run() {
                try {
                    if (mmDevice!=null) {
                        final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                        uuidCandidates = new ArrayList<>();
                        uuidCandidates.add(SPP_UUID);

                        bc = new BluetoothConnector(mmDevice, true, mBluetoothAdapter, null);
                        mmSocket2 = bc.connect();
                        // The streams are taken once from the connected wrapper, and one listener
                        // thread is started, before the entries are written.
                        mmOutputStream=mmSocket2.getOutputStream();
                        mmInputStream=mmSocket2.getInputStream();
                        beginListenForData();

                        // One pass per purchased card: each entry's fields are copied into the
                        // shared fields before the send methods read them.
                        for (int i=0;i < receipt_data.getJSONArray("data").length();i++) {
                            is_finished = false;
                            JSONObject obj = receipt_data.getJSONArray("data").getJSONObject(i);
                            header = obj.getString("header");
                            body = obj.getString("body");
                            footer1 = obj.getString("footer1");
                            footer2 = obj.getString("footer2");
                            serial_no = obj.getString("serial_no");

                            // sendData prints this prefixed label, so serial "A12" comes out as
                            // "Sl. No : A12".
                            serial_no = "Sl. No : " + serial_no;


                            // Pulls the card number from the header as it arrives. For "Card:10
                            // SAR Card Number 1234" the parts are "Card", "10 " and " Card Number
                            // 1234", leaving " 1234". A header with a colon must also contain
                            // "SAR" and "Number" after it.
                            if (header.contains(":")) {
                                String[] parts = header.split(":");
                                String headpart1 = parts[0];
                                String[] parts2 = parts[1].split("SAR");
                                String headpart2= parts2[0];
                                String[] parts3 = parts2[1].split("Number");
                                String headpart3=parts3[0]+" Number";
                                String headpart4=parts3[1];

                                card_number=headpart4;

                            }else{
                                // Without a colon only "Number" is needed: "Recharge Number 5678"
                                // leaves " 5678", leading space included.
                                String[] parts3 = header.split("Number");
                                String headpart3=parts3[0]+" Number";
                                String headpart4=parts3[1];

                                card_number=headpart4;
                                Log.e("helpppppp",""+card_number);

                            }
                            try {
                                // The barcode is built from this number before the header is
                                // printed; if encoding fails, bitmap is null and sendDataFooter2
                                // skips the barcode.
                                bitmap = TextToImageEncode(card_number);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            // Marks only the last entry so that ShowClose is posted once, after
                            // the final footer.
                            if (i==receipt_data.getJSONArray("data").length()-1)
                            {
                                is_finished = true;
                            }else{
                                is_finished = false;

                            }
                            // Every entry writes its header, body and footers in that order.
                            sendDataHeader(header);
                            sendData(body,"1");

                            // Empty footers are skipped, so an entry with no footer2 also prints
                            // no barcode.
                            if(footer1.length()>0){
                                sendDataFooter1(footer1);
                            }
                            if(footer2.length()>0) {
                                sendDataFooter2(footer2);
                            }
                        }
                    }

                } catch (IOException e) {
                    Log.e("exception here","4");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("exception here","5");
                    e.printStackTrace();
                } finally {
                    // Runs after both success and a caught failure, stopping the reader and
                    // closing the streams and the socket before the screen changes.
                    try {
                        closeBT();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog and the activity change must happen on the UI thread, so the move to
                // the home screen is posted there.
                runOnUiThread(new Runnable() {
                    public void run() {
                dialog.dismiss();
                Intent sendIntent = new Intent(RechargeCCReviewActivity.this, NavigationHome.class);
                startActivity(sendIntent);
                finish();
                    }
                });
                    }
                }).start();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Offered after the last entry prints: the print button runs findBT again with the receipt
     * still in receipt_data, and the button with the id btn_sms dismisses the dialog and returns
     * to the home screen.
     */
    public void ShowClose() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_print_close, null);
        Button btn_print = (Button) view.findViewById(R.id.btn_print);
        final TextView des = (TextView) view.findViewById(R.id.des);
        Button btn_sms = (Button) view.findViewById(R.id.btn_sms);

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBT();


            }
        });

        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent sendIntent = new Intent(RechargeCCReviewActivity.this, NavigationHome.class);
                startActivity(sendIntent);
                finish();
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Tries a fixed chain of socket creations on mmDevice until one connects: insecure and secure
     * service-record sockets for SPP_UUID, and the hidden createRfcommSocket and
     * createInsecureRfcommSocket methods called through reflection with argument 1, with bare
     * reconnect attempts in between. Each success sets is_connect; when every attempt fails it
     * shows a toast.
     */
    void openBT(String local_rec,String local_header,String local_body,String local_foot1,String local_foot2) throws IOException {
        try
        {

            final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);

            // try the different socket creation methods in turn until one connects
            try {
                mmSocket.connect();
                is_connect=true;
            } catch (IOException e) {
                try {
                    // The reflective methods are looked up by name with one int parameter and
                    // called with 1; a failed lookup or invoke falls through to the next attempt
                    // like a failed connect.
                    mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(mmDevice,1);
                    mmSocket.connect();
                    is_connect=true;
                } catch (Exception e1) {
                    Log.e("this is exception",""+e1);
                    try {
                        mmSocket.connect();
                        is_connect=true;
                    } catch (Exception e3) {
                        try {
                            mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class}).invoke(mmDevice,1);
                            mmSocket.connect();
                            is_connect=true;
                        } catch (Exception e4) {
                            try {
                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                                mmSocket.connect();
                                is_connect=true;
                            } catch (Exception e5) {
                                try {
                                    mmSocket.connect();
                                    is_connect=true;
                                } catch (IOException e6) {
                                    try {
                                        mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(mmDevice,1);
                                        mmSocket.connect();
                                        is_connect=true;
                                    } catch (Exception e7) {
                                        try {
                                            mmSocket.connect();
                                            is_connect=true;
                                        } catch (Exception e8) {
                                            try {
                                                mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class}).invoke(mmDevice,1);
                                                mmSocket.connect();
                                                is_connect=true;
                                            } catch (Exception e9) {
                                                try {
                                                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                                                    mmSocket.connect();
                                                    is_connect=true;
                                                } catch (Exception e10) {
                                                    Log.e("exception here","10");
                                                    is_connect=false;

                                                    Toast.makeText(RechargeCCReviewActivity.this,"Could not connect to bluetooth device",Toast.LENGTH_LONG).show();

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Once connected, one entry is written in the same header, body, footers order the
            // printer thread uses, after the reader thread has been started.
            if(is_connect) {
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();

                beginListenForData();

                sendDataHeader(local_header);
                sendData(local_body,"1");

                if(local_foot1.length()>0){
                    sendDataFooter1(local_foot1);
                }
                if(local_foot2.length()>0) {
                    sendDataFooter2(local_foot2);
                }
            }else {

                Toast.makeText(RechargeCCReviewActivity.this,"Could not connect to bluetooth device. please try again",Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception starts the whole sequence again, passing the receipt, footer1
            // and footer2 fields in place of local_rec, local_foot1 and local_foot2.
            openBT(receipt,local_header,local_body,footer1,footer2);
        }
    }

    /**
     * Makes a single insecure connection attempt and prints only the current header and body
     * fields; connection errors are silently dropped, and if the socket cannot be created mmSocket
     * keeps its earlier value.
     */
    void Connect(){
        final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mmSocket.connect();
            is_connect=true;
            if(is_connect) {
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                beginListenForData();
                sendDataHeader(header);
                sendData(body,"1");
            }
        } catch (IOException e) {}

    }

    void beginListenForData() {
        try {
            // Bound to the main looper so completed lines are handled on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; // This is the code for newline
            // The flag and buffer position are reset because each call starts a new reader thread
            // on the current mmInputStream; the previous reader is stopped first.
            if (workerThread != null) workerThread.interrupt();
            // Each call starts a fresh reader on the current stream, and this resets the stop flag
            // and the line buffer of 1024 bytes.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // The loop polls available() without blocking on read and only reads
                            // what is already there.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        // Bytes up to the newline are decoded as US-ASCII; the
                                        // newline itself is not kept, and the line is posted to
                                        // the main thread, where the posted task does nothing with
                                        // it.
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read failure, such as the stream being closed by closeBT, ends the
                            // loop.
                            stopWorker = true;
                            Log.e("exception here","10");
                            Log.e("io exc",""+ex);
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exc22",""+e);
        }
    }

    /**
     * Prints the body as plain left-aligned emphasized text, then the serial line from the
     * serial_no field between two line feeds when that field is set. Write failures are caught and
     * logged inside, so the declared IOException does not reach callers.
     */
    void sendData(String print,String qty) throws IOException {
        try {

            String msg = String.valueOf(Html.fromHtml(print))+"\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write(msg.getBytes());



            if(serial_no!=null){

                mmOutputStream.write(10);
                mmOutputStream.write(emphasizedMode);
                mmOutputStream.write(serial_no.getBytes());
                mmOutputStream.write(10);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception11",""+e);
        }

    }

    /**
     * Prints the header block: the operator logo chosen from cardName, then the label part and the
     * card number between rows of asterisks, with mode bytes and line feeds between them. The HTML
     * is stripped before the split, and card_number is set again from this text.
     */
    void sendDataHeader(String hdr) throws IOException {
        try {

            String head1="";
            String head2="";
            String head3="";
            String head4="";

            String header_mod = Html.fromHtml(hdr).toString();
            Log.e("msg",""+header_mod);

            if(header_mod.contains(":")){
                Log.e("header_mode","1");

                // For "Card:10 SAR Card Number 1234" this gives head1 "Card", head2 "10 ", head3 "
                // Card Number" and head4 " 1234"; only head3 and head4 are printed.
                String[] parts = header_mod.split(":");
                head1 = parts[0];
                String[] parts2 = parts[1].split("SAR");
                head2= parts2[0];
                String[] parts3 = parts2[1].split("Number");
                head3=parts3[0]+"Number";
                head4=parts3[1];
                card_number=parts3[1];
            }else{
                Log.e("header_mode","2");

                // Without a colon, head3 is the text before "Number" and head4 the text after it,
                // so "Recharge Number 5678" gives "Recharge " and " 5678".
                String[] parts3 = header_mod.split("Number");
                head3=parts3[0];
                head4=parts3[1];
                card_number=parts3[1];
                Log.e("head3",""+head3);

                Log.e("helpppppp",""+card_number);
            }

            Log.e("head1",""+ head1);
            Log.e("head2",""+ head2);
            Log.e("head3",""+ head3);
            Log.e("head4",""+ head4);

            String msg2 = header_mod+"\n";

            Bitmap bmp = null;

            // pick the operator logo to print from the card name
            try {
                Log.e("vis",""+cardName);

                // Checks run in order on the lowercased name and the first match wins, so a broad
                // substring listed early would capture longer names; the negated conditions on
                // this branch, the "big" branch and the "go" branch send those names on to their
                // later, more specific branches.
                if (cardName.toLowerCase().contains("voiz") && !cardName.toLowerCase().contains("big") && !cardName.toLowerCase().contains("mahravoiz") && !cardName.toLowerCase().contains("megavoiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabianvoiz);
                } else if (cardName.toLowerCase().contains("jim")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.jim);
                } else if (cardName.toLowerCase().contains("plus")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabian);
                } else if (cardName.toLowerCase().contains("talk")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.talkmore);
                } else if (cardName.toLowerCase().contains("best")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bestarabia);
                } else if (cardName.toLowerCase().contains("big") && !cardName.toLowerCase().contains("voiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bigarabia);
                } else if (cardName.toLowerCase().contains("mabrook")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mabrook);
                }else if (cardName.toLowerCase().contains("kamar")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.kamar);
                }else if (cardName.toLowerCase().contains("play")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.playstar);
                }else if (cardName.toLowerCase().contains("marry")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.marie);
                }else if (cardName.toLowerCase().contains("oiiitel")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.oi);
                }else if (cardName.toLowerCase().contains("hi-tel")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.hitel);

                }else if (cardName.toLowerCase().contains("yes")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.yes);
                }else if (cardName.toLowerCase().contains("mobily")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mobily_black);
                }else if (cardName.toLowerCase().contains("virgin")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.virgin_black);
                }else if (cardName.toLowerCase().contains("stc")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                }else if (cardName.toLowerCase().contains("sawa")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                }else if (cardName.toLowerCase().contains("lebara")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lebara_black);
                }else if (cardName.toLowerCase().contains("friendi")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.frndi_black);
                }else if (cardName.toLowerCase().contains("zain")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.zain_black);
                }else if (cardName.toLowerCase().contains("zamzam")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.zamzam);
                }else if (cardName.toLowerCase().contains("go") && !cardName.toLowerCase().contains("madeenagold")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.go);
                }else if (cardName.toLowerCase().contains("belfone")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.belfone);
                }else if (cardName.toLowerCase().contains("bismi")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bismi);
                }else if (cardName.toLowerCase().contains("fiza")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.fiza);
                }else if (cardName.toLowerCase().contains("hello")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.hello_new);
                }else if (cardName.toLowerCase().contains("mobie")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mobie);
                }else if (cardName.toLowerCase().contains("madeenagold")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.madeena);
                }else if (cardName.toLowerCase().contains("noor")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.noor);
                }else if (cardName.toLowerCase().contains("actionvioz")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.actionvioz);
                }else if (cardName.toLowerCase().contains("arabfone")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabfone);
                }else if (cardName.toLowerCase().contains("arabvoice")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabvoice);
                }else if (cardName.toLowerCase().contains("big") && cardName.toLowerCase().contains("voiz")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bigvoiz);
                }else if (cardName.toLowerCase().contains("brand2z")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.brand2z);
                }else if (cardName.toLowerCase().contains("heart")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.heart);
                }else if (cardName.toLowerCase().contains("mahravoiz")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mahravoiz);
                }else if (cardName.toLowerCase().contains("megavoiz")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.megavoize);
                }else if (cardName.toLowerCase().contains("mira")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mira);
                }else if (cardName.toLowerCase().contains("mobinor")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mobinor);
                }else if (cardName.toLowerCase().contains("oyt")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.oyt);
                }else if (cardName.toLowerCase().contains("rosebery")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.rosebery);
                }else if (cardName.toLowerCase().contains("roxy")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.roxy);
                }else if (cardName.toLowerCase().contains("taibatel")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.taibatel);
                }else if (cardName.toLowerCase().contains("viberfone")){
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.viberfone);
                }


                // With no matching logo nothing is printed for it; logo errors are caught here so
                // the text below still prints.
                if(bmp != null) {

                    // The logo is centred and written as the byte command Utils.decodeBitmap
                    // returns for it.
                    byte[] command = Utils.decodeBitmap(bmp);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);

                    mmOutputStream.write(command);

                } else{
                    Log.e("Print Photo error", "the file isn't exists");
                }

            }catch (Exception e) {
                e.printStackTrace();
            }


            // Byte 10 is a line feed; the mode arrays switched between here change the text size
            // and weight used for the lines that follow.
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(doubleHeightMode);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleWidthMode);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleHeightMode);

            mmOutputStream.write(normalMode);
            mmOutputStream.write(emphasizedMode);

            mmOutputStream.write(head3.getBytes());
            mmOutputStream.write(doubleHeightMode);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleWidthMode);
            mmOutputStream.write(10);
            // Both branches write the same emphasized "Card Number" label followed by a line feed.
            if(head3.toLowerCase().contains("card")){
                mmOutputStream.write(emphasizedMode);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(doubleHeightMode);

                mmOutputStream.write(10);
            }else{
                mmOutputStream.write(emphasizedMode);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(doubleHeightMode);

                mmOutputStream.write(10);
            }

            mmOutputStream.write(normalMode);
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write(doubleWidthMode);
            mmOutputStream.write(10);
            // The card number sits between two rows of asterisks so it stands out on the slip.
            mmOutputStream.write(head4.getBytes());
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write(10);
            mmOutputStream.write("******************".getBytes());



            mmOutputStream.write(10);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleWidthMode);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }

    }

    /**
     * Prints the first footer left-aligned and emphasized under a fixed title line and a dashed
     * rule; the HTML is stripped first.
     */
    void sendDataFooter1(String foot1) throws IOException {
        try {
            String msg3 = String.valueOf(Html.fromHtml(foot1))+"\n";

            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write("Recharge Information\n".getBytes());
            mmOutputStream.write("-----------------------\n".getBytes());
            mmOutputStream.write(msg3.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints the current entry's barcode, if one was built, and then the centred second footer; on
     * the last entry it posts ShowClose to the UI thread, since this runs on the printer thread.
     */
    void sendDataFooter2(String foot2) throws IOException {
        try {

            // print the barcode of the card number first
            if(bitmap != null) {

                byte[] command = Utils.decodeBitmap(bitmap);
                mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);

                mmOutputStream.write(command);
                mmOutputStream.write(10);

            }

            String msg5 = String.valueOf(Html.fromHtml(foot2))+"\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write(msg5.getBytes());

            mmOutputStream.write(10);

            if (is_finished) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowClose();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the stop flag first so the reader loop exits, then closes the streams and the socket;
     * any failure, such as streams that were never opened, is caught and logged here.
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
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("found here","1");

        // Only the enable-Bluetooth request from findBT is handled; when the user agrees, the
        // print options reopen with the stored response, and a refusal does nothing.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                ShowPrintOption(result_print);
            }
        }
    }


    /**
     * Sends the share details as JSON through JsonParser on a background thread, with a progress
     * dialog shown over the call.
     */
    private class OutwardSync2 extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog = new ProgressDialog(RechargeCCReviewActivity.this, R.style.CustomDialog);



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... params) {

            JsonParser jParser = new JsonParser(RechargeCCReviewActivity.this);

            JSONObject json = new JSONObject();
            try {

                json.put("card_name", crd_name);
                json.put("mobile", mob);
                json.put("code", cde);
                // Android's JSONObject.put removes the key when the value is null, so a missing
                // stored user id leaves "user_id" out of the request.
                json.put("user_id", sharedPreferences.getString("user_id", null));
                json.put("frm", frm);
                json.put("access_token", sharedPreferences.getString("token", ""));
                json.put("device_id", gnfn.getDeviceID());



            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> response = jParser.OutwardSyncJSON("https://api.example/api/sendSMS", json);

            return response;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            prgDialog.dismiss();
            if (result != null) {
                String status = result.get("Status");
                String resultstring = result.get("Result");
                // The "Status" entry must be the exact name of an APIResponse constant; on HTTP_OK
                // the JSON in "Result" supplies the message and the activity returns to the home
                // screen.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {
                        Log.e("sms result",""+resultstring);

                        jsonResult = new JSONObject(resultstring);
                        Toast.makeText(RechargeCCReviewActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent sendIntent = new Intent(RechargeCCReviewActivity.this, NavigationHome.class);
                        startActivity(sendIntent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {

                    // For other statuses the raw result text is shown and the activity stays open.
                    Toast.makeText(RechargeCCReviewActivity.this, resultstring, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RechargeCCReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Sends the wallet reply on a background thread, taking wallet_request, type and table_id as
     * they are when doInBackground runs; unlike the share task, it stays on this screen after
     * success.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog = new ProgressDialog(RechargeCCReviewActivity.this, R.style.CustomDialog);



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... params) {

            JsonParser jParser = new JsonParser(RechargeCCReviewActivity.this);

            JSONObject json = new JSONObject();
            try {

                json.put("status", wallet_request);
                json.put("type", type);
                json.put("user_id", sharedPreferences.getString("user_id", null));
                json.put("id", table_id);
                json.put("access_token", sharedPreferences.getString("token", ""));
                json.put("device_id", gnfn.getDeviceID());



            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request always goes to this fixed endpoint, whatever URL was passed to execute.
            HashMap<String, String> response = jParser.OutwardSyncJSON("https://api.example/api/alter_requests", json);

            return response;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            prgDialog.dismiss();
            if (result != null) {
                String status = result.get("Status");
                String resultstring = result.get("Result");
                // Same status handling as the share task: the "Status" entry must name an
                // APIResponse constant, and on HTTP_OK only the server message is shown.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {
                        jsonResult = new JSONObject(resultstring);
                        Toast.makeText(RechargeCCReviewActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {

                    Toast.makeText(RechargeCCReviewActivity.this, resultstring, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RechargeCCReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Saves the downloaded card bitmap to a file named with the ts seconds value on a background
     * thread, then reports the result on the UI thread.
     */
    class DownloadImage extends AsyncTask<Void, Integer, File> {
        Bitmap bitmp;

        public DownloadImage(Bitmap bitmap) {
            bitmp = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params) {

            File file = null;
            try {
                // An IOException leaves file null, which onPostExecute reports as a failed
                // download.
                file = ImageUtils.getFileFromBitmap(bitmp,"exampleShop"+ts);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("file", "" + file);
            return file;

        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (file != null) {

                GlobalMethods.showToast(RechargeCCReviewActivity.this, "Card downloaded", Toast.LENGTH_SHORT);
                Intent intent = new Intent(RechargeCCReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();

            } else {
                GlobalMethods.showToast(RechargeCCReviewActivity.this, "Download failed", Toast.LENGTH_SHORT);
                // After a failure the print options reopen with the stored purchase response so
                // the user can pick another output.
                ShowPrintOption(result_print);
            }
        }
    }

}
