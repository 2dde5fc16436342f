/*
 * Runs the purchase screen for a prepaid card. It shows the card name and price passed in the
 * launching intent, and on confirmation posts a purchase request. It then offers to print, share
 * or download the server's result. Printing lists paired Bluetooth devices in findBT. Once one is
 * picked, a background thread connects, streams every voucher in the response's "data" array
 * through sendDataHeader, sendData and the two footer writers, and then calls closeBT. Push
 * broadcasts are received only between onResume and onPause and open a status dialog or a wallet
 * accept/reject dialog, whose answer OutwardSync posts. Fields such as result_print, receipt_data,
 * card_number, bitmap and the Bluetooth streams carry state between dialogs, the print thread and
 * the writers.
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
 * The purchase call in ccRequest passes its own anonymous HTTPCallback, so the activity-level
 * callbacks below run separately from it.
 */
public class CallingReviewActivity extends AppCompatActivity implements HTTPCallback {

    private SharedPreferences sharedPreferences;
    /**
     * cardName, amount, card and count are read from the launching intent in onCreate, and userId
     * comes from preferences; these are the values ccRequest sends.
     */
    private String cardType,amount,currency,apiKey,cardName,userId,card;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Button button_proceed;
    ConnectionDetector connectionDetector;
    ProgressDialog prgDialog;
    private TextView sar_price_value;
    TextView text_card_name,text_card_price,text_total_amount,text_indian_price,text_service_charge;
    ActionBar actionBar;
    JSONObject jsonResult;
    boolean is_connect = false;
    /**
     * table_id is set by the wallet push, type and wallet_request by the wallet dialog, and
     * OutwardSync reads all three; mob starts as the stored USERNAME, which can be null, and is
     * overwritten by showDialogConfirm and the share button.
     */
    String table_id,type,wallet_request,code,crd_name,mob,frm,footer1,footer2;
    /**
     * result_print holds the last successful purchase response so onActivityResult and a failed
     * download can reopen the print options; receipt_data is set to that same object when Print is
     * pressed and is what the print thread reads.
     */
    JSONObject result_print,receipt_data;
    GeneralFunctions generalFunctions;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    /**
     * Set by the printer-dialog path through BluetoothConnector, while openBT fills mmSocket
     * instead; closeBT closes this wrapper when it is non-null and falls back to mmSocket
     * otherwise.
     */
    BluetoothConnector.BluetoothSocketWrapper mmSocket2;
    BluetoothDevice mmDevice;
    /**
     * Both streams are shared by the listener thread and every send method, so a connection must
     * set them before beginListenForData or any write runs.
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;

    /**
     * readBuffer and readBufferPosition accumulate bytes from the printer until a newline arrives
     * and are reset each time beginListenForData starts.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because closeBT sets it on one thread while the listener loop on another thread
     * checks it on every pass.
     */
    volatile boolean stopWorker;
    Long tsLong;
    /**
     * timestamp is the purchase-option time in whole seconds and names the downloaded file; count
     * is passed through to the server, and the value "1" turns on the network pre-check and the
     * share and download buttons.
     */
    String timestamp,count;
    private BTAdapter adapter;
    private ArrayList<BTModel> bt_list;
    private ListView listView;
    /**
     * header, body and serial_no hold the voucher currently being printed; serial_no is stored
     * with its "Sl. No : " prefix, so sendData can print it as is.
     */
    String bt_name,header,body,serial_no,image_url,receipt;
    /**
     * bitmap holds the barcode for the latest card number and is printed by sendDataFooter2;
     * mBitmap holds the card image that Glide delivers in getCard.
     */
    Bitmap bitmap;
    private Bitmap mBitmap;

    /**
     * card_number is rewritten both by the print loop and by sendDataHeader from the same header
     * text, and TextToImageEncode encodes whichever value is current.
     */
    String card_number,card_type;
    BluetoothConnector bluetoothConnector;
    private List<UUID> uuidCandidates;
    MediaPlayer mediaPlayer;
    Integer selected_radio_button;
    BTModel model_bt;
    LinearLayout ly_num;
    EditText mobile;

    //Printer
    boolean is_finished=false;
    /**
     * Byte sequences written to the printer stream just before text to switch its print mode;
     * sendDataHeader alternates among them between lines.
     */
    byte[] fontNormal = new byte[]{27, 33, 0};
    byte[] fontDoubleWidthAlt = new byte[]{0x1B, 0x21, 0x08};

    byte[] fontDoubleWidth = new byte[]{0x1B, 0x21, 0x20};
    byte[] fontDoubleHeight = new byte[]{0x1B, 0x21, 0x10};

    /**
     * Requested barcode width in pixels for TextToImageEncode, whose height is fixed at 150.
     */
    public static final int QRcodeWidth = 400 ;

    //end printer


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_ccreview);

        actionBar=getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#0c3c6d"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Calling Card");


        connectionDetector = new ConnectionDetector(CallingReviewActivity.this);
        generalFunctions=new GeneralFunctions(this);
        // userId defaults to an empty string, while mob may stay null when no USERNAME is stored;
        // both end up in the purchase request map.
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        userId = (sharedPreferences.getString("user_id", ""));
        mob = (sharedPreferences.getString("USERNAME", null));

        text_card_name=(TextView)findViewById(R.id.text_card_name);
        text_card_price=(TextView)findViewById(R.id.text_card_price);

        
        // One receiver serves both actions; onResume registers it for each and onPause removes it,
        // so no dialog opens while the activity is paused.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A registration broadcast only subscribes to the topic; a push broadcast is
                // routed by its title, with the wallet-request title opening accept/reject and the
                // two other titles opening the status dialog.
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");


                    // String.matches must match the whole title, and a hyphen outside brackets is
                    // literal, so the shorter title never matches the longer wallet titles and the
                    // order of these checks does not matter.
                    if(title.matches("HIPAY")) {

                        showDialog2(message);
                    }
                    else if(title.matches("HIPAY-WALLET"))
                    {
                        // Stored for OutwardSync, which sends it as "id" when the user accepts or
                        // rejects.
                        table_id =   intent.getStringExtra("table_id");

                        Log.e("success", "1");
                        Log.e("success", "" + message);
                        showDialogWallet(message);
                    }
                    else if(title.matches("HIPAY-WALLET-RESPONSE"))
                    {
                        Log.e("ok","3");

                        showDialog2(message);

                    }

                }
            }
        };

        // A tap on Proceed shows a progress dialog and calls ccRequest; that request's callbacks
        // dismiss the dialog, so the two must stay paired.
        button_proceed=(Button)findViewById(R.id.button_proceed);
        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only when count is "1" is the network checked here; in every case ccRequest
                // checks the connection again before sending.
                if(count.matches("1")) {

                    if (!GlobalMethods.isNetworkAvailable(CallingReviewActivity.this)) {
                        GlobalMethods.showToast(CallingReviewActivity.this, GlobalDeclarations.NO_INTERNET, Toast.LENGTH_SHORT);
                        return;
                    }
                }

                // Non-cancelable so the user cannot start a second purchase while the first one is
                // pending.
                prgDialog = new ProgressDialog(CallingReviewActivity.this, R.style.CustomDialog);
                prgDialog.setMessage("Please wait...");
                prgDialog.setCancelable(false);
                prgDialog.show();
                ccRequest();
            }
        });


        // Read after the listeners are set, which works because those listeners only fire on later
        // user input, by which point the fields are filled.
        Intent i=getIntent();

        cardName=i.getStringExtra("cardName");
        amount=i.getStringExtra("amount");
        card=i.getStringExtra("cardid");
        count=i.getStringExtra("count");
        card_type = i.getStringExtra("type");

        Log.e("card hereee",""+card_type);
        Log.e("card cardName",""+cardName);
        Log.e("card amount",""+amount);

        String name=i.getStringExtra("name");

         // The "name" extra picks the title, and any value other than the two tested ones falls
         // through to "Data Card".
         if(name.matches("calling")) {

            actionBar.setTitle("Calling Card");

        }
         else if(name.matches("recharge"))
            actionBar.setTitle("Recharge Card");
         else
            actionBar.setTitle("Data Card");

        text_card_name.setText(cardName);

        text_card_price.setText(amount);

    }


    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * Runs only when this activity is handed in as the callback; a "success" status re-displays
     * the name and price, while any other status or a thrown exception shows "Connection Error".
     */
    @Override
    public void onCompleted(JSONObject result) {
        String status;

        try {
            status = result.optString("status");
            if (status.equals("success")) {
                result.optJSONObject("response");

                text_card_name.setText(cardName);
                text_card_price.setText(amount);
            } else {
                GlobalMethods.showToast(CallingReviewActivity.this, "Connection Error", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            GlobalMethods.showToast(CallingReviewActivity.this, "Connection Error", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up button returns RESULT_OK with an empty intent before finishing, so the caller
        // sees a normal close.
        if (id == android.R.id.home) {


            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same receiver is registered with two filters; LocalBroadcastManager.unregisterReceiver
     * removes every registration of that receiver, so the single call in onPause undoes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast reaches dialogs while the activity is
        // leaving the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Colours the message by the first keyword found, in the order complete, success, SUCCESS,
     * failed, FAILED, Failed, failure. A message holding both "success" and "failed" therefore
     * turns green, and a message with none of them stays plain.
     */
    public void showDialog2(String message_show){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_alert, null);

        Button later = (Button) view.findViewById(R.id.later);
        TextView ticket = (TextView) view.findViewById(R.id.ticket);
        // For example "Recharge complete" gets green text, and setHighLightedText then draws
        // "complete" twice as large in green.
        if (message_show.contains("complete")){
            ticket.setText(message_show);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket,"complete","1");

        }
        else  if (message_show.contains("success")){
            ticket.setText(message_show);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket,"success","1");

        }
        else if (message_show.contains("SUCCESS")){
            ticket.setText(message_show);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket,"SUCCESS","1");

        }
        else  if (message_show.contains("failed")){
            ticket.setText(message_show);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"failed","0");

        }else if (message_show.contains("FAILED")){ticket.setText(message_show);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"FAILED","0");

        }
        else  if (message_show.contains("Failed")) {ticket.setText(message_show);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"Failed","0");
        }
        else  if (message_show.contains("failure")) {
            ticket.setText(message_show);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"failure","0");
        }
        else
        {
            ticket.setText(message_show);
        }

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Zero padding lets the inflated layout fill the dialog without the default insets.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Encodes Value as a CODE_128 barcode sized at least 400 by 150 pixels and returns it as a
     * bitmap. A value the encoder rejects with IllegalArgumentException yields null, and
     * sendDataFooter2 then prints no barcode.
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
        // The matrix can be wider than requested when the barcode needs more modules, so the real
        // size is read back here.
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // Pixels are stored row by row, so module (x, y) sits at index y*width+x; for a 400-wide
        // matrix, (3, 2) lands at 803.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules become black and empty ones white, resolved from colour resources on
                // every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 halves memory compared with ARGB_8888, and two colours need no more depth.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
    /**
     * Shows a number and stores it in mob as soon as the dialog opens, so mob keeps the new value
     * even if the user then presses close.
     */
    public void showDialogConfirm(String number){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_number_confirm, null);

        Button close = (Button) view.findViewById(R.id.close);
        Button proceed = (Button) view.findViewById(R.id.proceed);
        TextView instruction = (TextView) view.findViewById(R.id.ticket);

        instruction.setText(number);
        mob=number;

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming disables Proceed for the life of the request; ccRequest's failure paths
        // enable it again, and a successful purchase leaves it disabled.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();

                prgDialog = new ProgressDialog(CallingReviewActivity.this, R.style.CustomDialog);
                prgDialog.setMessage("Please wait...");
                prgDialog.setCancelable(false);
                prgDialog.show();
                button_proceed.setEnabled(false);
                ccRequest();

            }
        });


        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Posts the purchase as a form map. userId is sent under both "users_id" and "user_id", and
     * the token and device id are included for authentication. On a success status the response is
     * kept in result_print and the print options open; any other status re-enables Proceed. The
     * server's message is shown in either case.
     */
    private void ccRequest() {

        Log.e("here","1");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("users_id",userId);
        data.put("card_name", cardName);
        data.put("text", card);
        data.put("amount", amount);
        data.put("user_id", userId);
        data.put("mobile", mob);
        data.put("count", count);
        data.put("access_token", (sharedPreferences.getString("token", "")));
        data.put("device_id", generalFunctions.getDeviceID());
        Log.e("here","2");
        // only the keys are logged so the access token stays out of the log
        Log.e("data",""+data.keySet());

        // When offline the request is skipped with a toast and the progress dialog opened by the
        // caller is left showing.
        if(connectionDetector.isConnectingToInternet()) {
            new HTTPRequest2(this, data, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                @Override
                public void onConnectionStarted() {

                }

                @Override
                public void onConnectionFailed() {
                    // A transport failure only closes the spinner and re-enables Proceed, and no
                    // message is shown.
                    prgDialog.dismiss();
                    button_proceed.setEnabled(true);


                }

                @Override
                public void onCompleted(JSONObject result) {


                    Log.e("Result Data success", "" + result.toString());
                    prgDialog.dismiss();
                    String message = result.optString("message");
                    // The comparison ignores case, so a status of "SUCCESS" also counts.
                    if (result.optString("status").equalsIgnoreCase("success")) {

                        try {
                            // getString throws when "image_url" is absent; the exception is only
                            // logged and the print options still open.
                            image_url = result.getString("image_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Kept so onActivityResult and a failed download can reopen the options
                        // with this same response.
                        result_print=result;
                        ShowPrintOption(result_print);
                    } else {

                        button_proceed.setEnabled(true);
                    }
                    // The message is shown for both success and failure; optString gives an empty
                    // string when the key is missing.
                    GlobalMethods.showToast(CallingReviewActivity.this, result.optString("message"), Toast.LENGTH_SHORT);
                }
            }).execute("https://cards.example/api/purchase_callingcards_new");
        }
        else
            Toast.makeText(this,"No Internet Connection",Toast.LENGTH_SHORT).show();
    }

    /**
     * Glide decodes the URL into a bitmap bounded to 420 by 203 pixels without disk caching, and
     * the callback hands it to DownloadImage to save as a file.
     */
    private void getCard(String url) {

        Glide.with(this)
                .load(url)
                .asBitmap()
                .fitCenter()
                .thumbnail(0.5f)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(420, 203) {
                          @Override
                          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                              // A null resource skips saving, so no toast and no navigation happen
                              // in that case.
                              mBitmap = resource;
                              if (mBitmap != null)
                                  new DownloadImage(mBitmap).execute();
                          }
                      }
                );

    }

    /**
     * Answers a wallet request identified by table_id. Accept sends status "1" and reject sends
     * "2", both with type "credit". The dialog closes only when a request is actually sent, and
     * when offline it stays open with a toast.
     */
    public void showDialogWallet(String message){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_wallet_request, null);

        Button btn_accept = (Button) view.findViewById(R.id.btn_accept);
        TextView des = (TextView) view.findViewById(R.id.des);
        Button btn_reject = (Button) view.findViewById(R.id.btn_reject);
        ImageButton close=(ImageButton)view.findViewById(R.id.close);
        des.setText(message);
        type="credit";

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL given to execute is not read by OutwardSync, which posts to its own
                // fixed endpoint.
                if(connectionDetector.isConnectingToInternet()) {
                    wallet_request="1";

                    new OutwardSync().execute("https://cards.example/api/alter_requests");

                    dialog.dismiss();
                }
                else
                    Toast.makeText(CallingReviewActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();


            }
        });

        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(connectionDetector.isConnectingToInternet()) {
                    wallet_request="2";
                    new OutwardSync().execute("https://cards.example/api/alter_requests");
                    dialog.dismiss();
                }
                else
                    Toast.makeText(CallingReviewActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();

            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }
    /**
     * Lists paired printer names. Picking one resolves the name back to a bonded device, then
     * prints every voucher in receipt_data on a new thread so that the socket connect and the
     * writes stay off the UI thread. It relies on findBT having set mBluetoothAdapter first.
     */
    public void showDialogPrinter(ArrayList<BTModel> bt){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bt_list2, null);

        ListView lst = (ListView) view.findViewById(R.id.lst);
        // Any failure building the adapter is swallowed, leaving an empty list in the dialog.
        try {
            adapter = new BTAdapter(this, bt);
            lst.setAdapter(adapter);
        } catch (Exception e) {


        }



        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posi, long l) {

                BTModel model = (BTModel) adapterView.getItemAtPosition(posi);
                bt_name = model.getName();

                // Names are compared ignoring case and the first match wins; when nothing matches,
                // mmDevice keeps whatever device was chosen before.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device: pairedDevices) {

                        if (device.getName().equalsIgnoreCase(bt_name)) {
                            mmDevice = device;

                            break;
                        }
                    }
                }


                new Thread(new Runnable() {
                    public void run() {
                try{

                    // With no device chosen nothing is sent, but the finally block still runs
                    // closeBT.
                    if (mmDevice != null)
                    {

                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
                        uuidCandidates = new ArrayList<>();
                        uuidCandidates.add(uuid);

                        // The connector gets the device, the flag true, the adapter and null;
                        // uuidCandidates is built above but not handed to it.
                        bluetoothConnector =
                                new BluetoothConnector(mmDevice, true, mBluetoothAdapter,null);


                        mmSocket2 = bluetoothConnector.connect();
                        mmOutputStream = mmSocket2.getOutputStream();
                        mmInputStream = mmSocket2.getInputStream();
                        // The listener starts before any write so that bytes sent back by the
                        // printer are drained while printing goes on.
                        beginListenForData();

                        // One receipt is printed per entry of the "data" array. Each entry must
                        // carry header, body, footer1, footer2 and serial_no, because getString
                        // throws JSONException for a missing key and that ends the whole run.
                        for(int m=0;m< receipt_data.getJSONArray("data").length();m++) {
                            is_finished = false;
                            JSONObject object_voucher_list = receipt_data.getJSONArray("data").getJSONObject(m);
                            header = object_voucher_list.getString("header");
                            body = object_voucher_list.getString("body");
                            footer1 = object_voucher_list.getString("footer1");
                            footer2 = object_voucher_list.getString("footer2");
                            serial_no = "Sl. No : " + object_voucher_list.getString("serial_no");

                            // Extracts the card number as the text after "Number". For "Card: 10
                            // SAR Recharge Number 1234", the ":" split gives " 10 SAR Recharge
                            // Number 1234", the "SAR" split gives " Recharge Number 1234" and the
                            // "Number" split leaves " 1234", leading space included.
                            if (header.contains(":")) {
                                String[] split_string = header.split(":");
                                String header_one = split_string[0];
                                String[] split_string2 = split_string[1].split("SAR");
                                String card_price = split_string2[0];
                                String[] split_string3 = split_string2[1].split("Number");
                                header_one = split_string3[0] + " Number";
                                card_number = split_string3[1];
                                Log.e("helpppppp", "" + card_number);
                            } else {

                                // Without a colon the split is on "Number" alone, so "Recharge
                                // Number 1234" yields " 1234".
                                String[] split_string = header.split("Number");
                                String header_one = split_string[0] + " Number";
                                card_number = split_string[1];
                                Log.e("helpppppp", "" + card_number);
                            }

                            // On WriterException bitmap is left unchanged, so footer2 prints the
                            // barcode from the previous voucher; on IllegalArgumentException it
                            // becomes null and no barcode prints.
                            try {
                                bitmap = TextToImageEncode(card_number);

                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            // is_finished is true only on the last entry of the array.
                            if(m==receipt_data.getJSONArray("data").length()-1)
                                is_finished = true;
                            else
                                is_finished=false;

                            // Order on paper: logo and card number, then body with serial number,
                            // then the optional footers. sendDataHeader parses the header again
                            // after stripping HTML and overwrites card_number.
                            sendDataHeader(header);
                            sendData(body, "1");


                            // Empty footers are skipped; sendDataFooter2 also queues a ShowClose
                            // dialog, one for each voucher that has a second footer.
                            if (footer1.length() > 0) {

                                sendDataFooter1(footer1);

                            }

                            if (footer2.length() > 0) {

                                sendDataFooter2(footer2);

                            }

                        }

                    }
                }
                catch (IOException ex)
                {
                    Log.e("exception here","4");
                    ex.printStackTrace();
                } catch (JSONException e) {
                    Log.e("exception here","5");
                    e.printStackTrace();
                } finally {
                    // closeBT runs whether printing finished or threw one of the two caught
                    // exceptions, so the socket is released either way.
                    try {
                        closeBT();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss(); // posts itself to the UI thread
                    }
                }).start();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Offers print, share and download for a purchase response. The timestamp for the download
     * file name is taken here, and share and download are shown only when count is "1". Every
     * button also closes this dialog.
     */
    public void ShowPrintOption(JSONObject data){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_print_option, null);

        Button btn_print = (Button) view.findViewById(R.id.btn_print);
        TextView des = (TextView) view.findViewById(R.id.des);
        Button btn_sms = (Button) view.findViewById(R.id.btn_sms);
        Button btn_dwn = (Button) view.findViewById(R.id.btn_dwn);
        ImageButton close=(ImageButton)view.findViewById(R.id.close);
        close.setVisibility(View.GONE);

        tsLong = System.currentTimeMillis()/1000;
        timestamp = tsLong.toString();

        if(count.matches("1")) {

            btn_sms.setVisibility(View.VISIBLE);
            btn_dwn.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_sms.setVisibility(View.GONE);
            btn_dwn.setVisibility(View.GONE);
        }

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Saved before findBT because the print thread later reads receipt_data, not
                    // this dialog's parameter.
                    receipt_data=data;
                    findBT();

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        });

        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // A missing "mobile" or "receipt" key is only logged, and ShowNumber still
                    // opens with the fields left as they were.
                    mob = data.getString("mobile");
                    receipt = data.getString("receipt");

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
                    // Reads the response's "image" key, which is separate from the "image_url"
                    // value stored in ccRequest.
                    String image_url=data.getString("image");
                    getCard(image_url);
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
     * Collects a phone number and opens the messaging send link with the receipt. The dialog stays
     * open after sending so another number can be used, and Cancel returns to the home screen.
     */
    public void ShowNumber(){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_number, null);

        Button btn_send = (Button) view.findViewById(R.id.send);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel);
        EditText edt_count=(EditText)view.findViewById(R.id.edt_count);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edt_count.getText().toString().isEmpty()) {

                    edt_count.setError("Enter Number to share");
                }
                else {
                    // Html.fromHtml turns the receipt markup into plain text before it is placed
                    // in the link.
                    openWhatsApp(edt_count.getText().toString(), String.valueOf(Html.fromHtml(receipt))); // use fromHtml method to add whatsapp txt format
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // finish removes this purchase screen, so back from home does not return to it.
                Intent intent = new Intent(CallingReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }
    /**
     * Builds the send link with number and text each passed through Uri.encode, so characters such
     * as '+', spaces and '&' cannot break the query; "+966 5" becomes "%2B966%205".
     */
    private void openWhatsApp(String number,String text) {
        try {

            String url="https://api.whatsapp.com/send?phone="+Uri.encode(number)+"&text="+Uri.encode(text);

            Uri uri = Uri.parse(url);
            Log.e("uri",""+uri);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Any failure, such as no app handling the link, is only logged.
            startActivity(sendIntent);

        } catch (Exception e) {
            Log.e("here",""+e);
        }
    }
    /**
     * Shown after a receipt's second footer is written. Print starts another device pick using the
     * receipt_data that is still stored, and the other button goes home and finishes this
     * activity.
     */
    public void ShowClose(){

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_print_close, null);

        Button btn_print = (Button) view.findViewById(R.id.btn_print);
        TextView des = (TextView) view.findViewById(R.id.des);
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

                Intent intent = new Intent(CallingReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }
    /**
     * Marks each occurrence of textToHighlight at twice the size, in red when type is "0" and
     * green otherwise. The search restarts one character after each match, so overlapping matches
     * are found too.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String type) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);

        Spannable wordToSpan = new SpannableString(tv.getText());
        // For "failed, failed" and "failed" the loop marks 0..6, resumes at 1, finds 8, marks
        // 8..14, resumes at 9 and stops when indexOf returns -1.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                // Spans are added to one SpannableString copied from the original text, so earlier
                // highlights survive each setText.
                wordToSpan.setSpan(new RelativeSizeSpan(2.0f), ofe, ofe + textToHighlight.length(), 0); // set size

                if (type.matches("0"))
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0); // set color
                else
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0); // set color

                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Lists paired devices for the printer dialog. When Bluetooth is off it launches the enable
     * request with code 11 and still reads the bonded set, and no dialog appears when that set is
     * empty. A null default adapter on hardware without Bluetooth lands in the catch and is only
     * logged.
     */
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!mBluetoothAdapter.isEnabled()) {

                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 11 is matched in onActivityResult, which reopens the print options
                // after the user enables Bluetooth.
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
        }catch (Exception e)
        {
            Log.e("success","2");
            e.printStackTrace();
        }

    }

    /**
     * Connects to mmDevice through a chain of socket attempts and prints a single receipt. It
     * tries an insecure UUID socket, then a reflective channel-1 socket, a retry of the last
     * socket, a reflective insecure channel-1 socket and finally a secure UUID socket. Only the
     * first success sets is_connect.
     */
    void openBT(String card_name,String header,String card,String footer_one,String footer) throws IOException {

        UUID uuid = null;

        try {
            uuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            mmSocket =  mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);  //0x1101

            try {
                mmSocket.connect();
                is_connect = true;
            }
            catch(IOException e)
            {
                try {

                    // Reflection reaches socket factory methods that take a channel number, here
                    // channel 1, for devices where the UUID lookup fails.
                    Method m = mmDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                    mmSocket = (BluetoothSocket)m.invoke(mmDevice, 1);
                    mmSocket.connect();
                    is_connect = true;

                } catch (Exception e1) {

                    try {
                        // Reuses whichever socket the previous step left in mmSocket.
                        mmSocket.connect();
                        is_connect = true;
                    }
                    catch (Exception e2)
                    {
                        try {

                            mmSocket = (BluetoothSocket)mmDevice.getClass().getMethod("createInsecureRfcommSocket",
                                    new Class[] {int.class}).invoke(mmDevice, 1);

                            mmSocket.connect();
                            is_connect = true;

                        } catch (Exception e3) {

                            try {

                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                                mmSocket.connect();
                                is_connect = true;

                            }catch (Exception e4)
                            {

                                is_connect = false;
                                Toast.makeText(this, "Could not connect to bluetooth device", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }

            }

            // The layout mirrors the print thread, but only for the given strings; sendData still
            // adds serial_no when an earlier print set it.
            if(is_connect) {
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                beginListenForData();

                sendDataHeader(header);
                sendData(card, "1");


                if (footer_one.length() > 0) {

                    sendDataFooter1(footer_one);

                }

                if (footer.length() > 0) {

                    sendDataFooter2(footer);

                }

            }
            else
            {
                Toast.makeText(this, "Could not connect to bluetooth device. please try again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("opn exc",""+e);
        }
    }

    /**
     * Starts a thread that polls the input stream and splits incoming bytes into lines, resetting
     * the buffer after each newline. An IOException sets stopWorker and ends the loop, and closeBT
     * ends it the same way.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Interrupting the old worker keeps two readers from sharing readBuffer after a
            // reconnect.
            if (workerThread != null) workerThread.interrupt();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // available() does not block, so the loop keeps polling instead of
                            // waiting in read.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Bytes before the newline are copied out and decoded as
                                    // US-ASCII, and the newline itself is never stored.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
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

                        } catch (IOException e) {
                            stopWorker = true;
                            Log.e("io exc",""+e);
                        }
                    }
                }
            });

            workerThread.start();
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e("exc22",""+e);
        }
    }

    /**
     * Writes the voucher body left-aligned after stripping HTML, then the stored serial number on
     * its own line when one is set; any write error is caught and only logged.
     */
    void sendData(String card,String header) throws IOException {
        try {

            // Html.fromHtml turns markup into plain text, so tags such as <br> are not sent to the
            // printer as characters.
            card = Html.fromHtml(card).toString();
            String msg = card;
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(fontDoubleWidthAlt);
            mmOutputStream.write(msg.getBytes());

            if (serial_no != null) {
                mmOutputStream.write("\n".getBytes());
                mmOutputStream.write(fontDoubleWidthAlt);
                mmOutputStream.write(serial_no.getBytes());
                mmOutputStream.write("\n".getBytes());
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }

    /**
     * Prints the receipt top: a logo chosen from the card name, the label part of the header and
     * the card number between rows of asterisks. It reparses the HTML-stripped header exactly as
     * the print loop does and overwrites card_number.
     */
    void sendDataHeader(String header) throws IOException {
        try {

            header = Html.fromHtml(header).toString();
            String header_string = header;
            String header1=null,header2=null;

            // header1 keeps the text between "SAR" and "Number" with "Number" appended back on,
            // and header2 gets the number after it; for " 10 SAR Recharge Number 1234" these are "
            // Recharge Number" and " 1234".
            if(header.contains(":"))
            {
                String[] split_string = header_string.split(":");
                header1 = split_string[0];

                String[] split_string2 = split_string[1].split("SAR");
                String card_price = split_string2[0];

                String[] split_string3 = split_string2[1].split("Number");
                header1 = split_string3[0];
                header1 = header1+"Number";
                header2 = split_string3[1];
                card_number=header2;

            }
            else {
                String[] split_string = header_string.split("Number");
                header1 = split_string[0];
                header2 = split_string[1];
                card_number=header2;
                Log.e("helpppppp",""+card_number);
            }

            String msg = header;
            msg += "\n";
            Bitmap d = null;
            try {

                Log.e("card_type jordan",""+card_type);
                // The first matching keyword wins, so order matters. A name with both "big" and
                // "voiz" skips this branch and the "big"-only branch and reaches the combined
                // check further down, and a name containing "go" takes the generic logo unless it
                // also holds the longer keyword that that branch excludes.
                if (cardName.toLowerCase().contains("voiz") && !cardName.toLowerCase().contains("big") && !cardName.toLowerCase().contains("mahravoiz") && !cardName.toLowerCase().contains("megavoiz")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.arabianvoiz);
                }
                else if (cardName.toLowerCase().contains("jim")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.jim);
                }
                else if (cardName.toLowerCase().contains("plus")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.arabian);
                }

                else if (cardName.toLowerCase().contains("talk")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.talkmore);
                }
                else if (cardName.toLowerCase().contains("best")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.bestarabia);
                }
                else if (cardName.toLowerCase().contains("big") && !cardName.toLowerCase().contains("voiz")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.bigarabia);
                }
                else if (cardName.toLowerCase().contains("mabrook")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.mabrook);
                }
                else if (cardName.toLowerCase().contains("play")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.playstar);
                }
                else if (cardName.toLowerCase().contains("marry")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.marie);
                }
                else if (cardName.toLowerCase().contains("oiiitel")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.oi);
                }
                else if (cardName.toLowerCase().contains("hi-tel")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.hitel);
                }
                else if (cardName.toLowerCase().contains("yes")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.yes);
                }
                else if (cardName.toLowerCase().contains("mobily")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.mobily_black);
                }
                else if (cardName.toLowerCase().contains("virgin")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.virgin_black);
                }
                else if (cardName.toLowerCase().contains("stc")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                }
                else if (cardName.toLowerCase().contains("sawa")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                }
                else if (cardName.toLowerCase().contains("lebara")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.lebara_black);
                }
                else if (cardName.toLowerCase().contains("friendi")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.frndi_black);
                }
                else if (cardName.toLowerCase().contains("zain")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.zain_black);
                }
                else if (cardName.toLowerCase().contains("kamar")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.kamar);
                }
                else if (cardName.toLowerCase().contains("zamzam")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.zamzam);
                }
                else if (cardName.toLowerCase().contains("go") && !cardName.toLowerCase().contains("madeenagold")){

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.go);
                }
                else if (cardName.toLowerCase().contains("belfone")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.belfone);
                }
                else if (cardName.toLowerCase().contains("bismi")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.bismi);
                }
                else if (cardName.toLowerCase().contains("fiza")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.fiza);
                }
                else if (cardName.toLowerCase().contains("hello")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.hello_new);
                }
                else if (cardName.toLowerCase().contains("mobie")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.mobie);
                }
                else if (cardName.toLowerCase().contains("madeenagold")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.madeena);
                }
                else if (cardName.toLowerCase().contains("noor")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.noor);
                }
                else if (cardName.toLowerCase().contains("actionvioz")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.actionvioz);
                }
                else if (cardName.toLowerCase().contains("arabfone")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.arabfone);
                }
                else if (cardName.toLowerCase().contains("arabvoice")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.arabvoice);
                }
                else if (cardName.toLowerCase().contains("big") && cardName.toLowerCase().contains("voiz")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.bigvoiz);
                }
                else if (cardName.toLowerCase().contains("brand2z")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.brand2z);
                }
                else if (cardName.toLowerCase().contains("heart")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.heart);
                }
                else if (cardName.toLowerCase().contains("mahravoiz")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.mahravoiz);
                }
                else if (cardName.toLowerCase().contains("megavoiz")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.megavoize);
                }
                else if (cardName.toLowerCase().contains("mira")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.mira);
                }
                else if (cardName.toLowerCase().contains("mobinor")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.mobinor);
                }
                else if (cardName.toLowerCase().contains("oyt")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.oyt);
                }
                else if (cardName.toLowerCase().contains("rosebery")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.rosebery);
                }
                else if (cardName.toLowerCase().contains("roxy")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.roxy);
                }
                else if (cardName.toLowerCase().contains("taibatel")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.taibatel);
                }
                else if (cardName.toLowerCase().contains("viberfone")) {

                    d = BitmapFactory.decodeResource(getResources(), R.mipmap.viberfone);
                }




                // When no keyword matches, d stays null and only the text is printed; the logo
                // bytes come from Utils.decodeBitmap.
                if (d!= null) {
                    byte[] command = Utils.decodeBitmap(d);
                    // Command to center align
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(command);
                }
                else
                {
                    Log.e("Print Photo error", "the file isn't exists");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }

            // Centre alignment set here also covers the label and number below; sendData later
            // switches back to left.
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(fontDoubleHeight);
            mmOutputStream.write("\n".getBytes());
            mmOutputStream.write(fontDoubleWidth);
            mmOutputStream.write(fontDoubleWidthAlt);
            mmOutputStream.write("\n".getBytes());

            // Font commands are interleaved with newlines, so each label line starts in the mode
            // set just before it.
            mmOutputStream.write(fontNormal);
            mmOutputStream.write(fontDoubleWidthAlt);
            mmOutputStream.write(header1.getBytes());
            mmOutputStream.write(fontDoubleHeight);
            mmOutputStream.write("\n".getBytes());
            mmOutputStream.write(fontDoubleWidth);
            mmOutputStream.write("\n".getBytes());
            if(header1.toLowerCase().contains("card"))
            {
                mmOutputStream.write(fontDoubleWidthAlt);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(fontDoubleHeight);
                mmOutputStream.write("\n".getBytes());
            }
            else
            {
                mmOutputStream.write(fontDoubleWidthAlt);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(fontDoubleHeight);
                mmOutputStream.write("\n".getBytes());

            }


            // The asterisk rows frame the card number so it stands apart on the receipt.
            mmOutputStream.write(fontNormal);
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write(fontDoubleWidth);
            mmOutputStream.write("\n".getBytes());
            mmOutputStream.write(header2.getBytes());
            mmOutputStream.write(fontDoubleWidthAlt);
            mmOutputStream.write("\n".getBytes());
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write("\n".getBytes());
            mmOutputStream.write("\n".getBytes());
            mmOutputStream.write(fontDoubleWidth);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }

    /**
     * Prints a left-aligned "Recharge Information" title and a dashed rule before the
     * HTML-stripped first footer.
     */
    void sendDataFooter1(String footer_one) throws IOException {
        try {

            footer_one = Html.fromHtml(footer_one).toString();
            String msg =  footer_one;
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(fontDoubleWidthAlt);

            mmOutputStream.write("Recharge Information\n".getBytes());
            mmOutputStream.write("-----------------------\n".getBytes());

            mmOutputStream.write(msg.getBytes());


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }

    /**
     * Prints the barcode for the latest card number when one exists, then the HTML-stripped second
     * footer centred, and queues the ShowClose dialog.
     */
    void sendDataFooter2(String footer) throws IOException {
        try {
            if(bitmap!=null) {
                byte[] command = Utils.decodeBitmap(bitmap);
                mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                mmOutputStream.write(command);
                mmOutputStream.write("\n".getBytes());
            }
            footer = Html.fromHtml(footer).toString();
            String msg =  footer;
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(fontDoubleWidthAlt);
            mmOutputStream.write(msg.getBytes());
            mmOutputStream.write("\n".getBytes());

            // The print thread calls this method, so the dialog must be posted to the UI thread to
            // be shown at all.
            runOnUiThread(new Runnable() {
                public void run() {
                    ShowClose();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }

    /**
     * Stops the listener first, then closes both streams and the socket. When no connection was
     * ever made the streams are null, and the resulting exception is caught and logged.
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
            Log.e("exception",""+e);
        }
    }

    /**
     * After the Bluetooth enable screen returns OK, the options dialog is reopened with the stored
     * response so the user can press Print again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("found here","1");
        if (requestCode == 11 && resultCode == RESULT_OK ) {

            ShowPrintOption(result_print);

        }

    }


    /**
     * Posts the wallet answer as JSON through JsonParser.OutwardSyncJSON and reads back a map
     * holding "Status" and "Result". Its own progress dialog shadows the activity field of the
     * same name.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog = new ProgressDialog(CallingReviewActivity.this, R.style.CustomDialog);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress loader
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        /**
         * Runs off the UI thread and reads wallet_request, type and table_id, so those must be set
         * before execute is called.
         */
        @Override
        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jsonParser = new JsonParser(CallingReviewActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", wallet_request);
                jsonObject.put("type", type);
                jsonObject.put("user_id", (sharedPreferences.getString("user_id", null)));
                jsonObject.put("id", table_id);
                jsonObject.put("access_token", (sharedPreferences.getString("token", "")));
                jsonObject.put("device_id", generalFunctions.getDeviceID());


            } catch (JSONException e) {
                e.printStackTrace();

            }

            return jsonParser.OutwardSyncJSON("https://cards.example/api/alter_requests", jsonObject);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> resultHash) {
            super.onPostExecute(resultHash);

            // Dismissing progress loader
            prgDialog.dismiss();

            if (resultHash != null) {

                String status = resultHash.get("Status");
                String result = resultHash.get("Result");
                // APIResponse.valueOf needs the exact constant name as the status string; on
                // HTTP_OK the body's "message" is shown, and any other status shows the raw Result
                // text.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {

                        jsonResult = new JSONObject(result);

                        Toast.makeText(CallingReviewActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    Toast.makeText(CallingReviewActivity.this, result, Toast.LENGTH_SHORT).show();
                }

            } else {

                Toast.makeText(CallingReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }


        }

    }

    /**
     * Same request pattern as OutwardSync, but it posts the card name, mob, code and frm to the
     * SMS endpoint. A successful reply shows the message and returns to the home screen.
     */
    private class OutwardSync2 extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog = new ProgressDialog(CallingReviewActivity.this, R.style.CustomDialog);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress loader
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jsonParser = new JsonParser(CallingReviewActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("card_name", crd_name);
                jsonObject.put("mobile", mob);
                jsonObject.put("code", code);
                jsonObject.put("user_id", (sharedPreferences.getString("user_id", null)));
                jsonObject.put("frm", frm);
                jsonObject.put("access_token", (sharedPreferences.getString("token", "")));
                jsonObject.put("device_id", generalFunctions.getDeviceID());



            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonParser.OutwardSyncJSON("https://cards.example/api/sendSMS", jsonObject);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> resultHash) {
            super.onPostExecute(resultHash);

            // Dismissing progress loader
            prgDialog.dismiss();

            if (resultHash != null) {

                String status = resultHash.get("Status");
                String result = resultHash.get("Result");
                // A body that is not valid JSON or lacks "message" is only logged, and the
                // activity stays open.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {
                        Log.e("sms result",""+result);
                        jsonResult = new JSONObject(result);

                        Toast.makeText(CallingReviewActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CallingReviewActivity.this, NavigationHome.class);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




                } else {

                    Toast.makeText(CallingReviewActivity.this, result, Toast.LENGTH_SHORT).show();
                }

            } else {

                Toast.makeText(CallingReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }


        }

    }

    /**
     * Downloads an image with progress. The whole body goes into an array sized from the
     * Content-Length header, read in roughly one-percent pieces, and the percentage is published
     * after each read. A missing length of -1 makes the array allocation throw, which the last
     * catch logs before returning null.
     */
    public class DownloadFullImageTask extends AsyncTask<URL, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(URL... urls) {
            try {

                URL url = urls[0];
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // For a length of 250, segmentSize is ceil(2.5) = 3, so reads take 3 bytes at a
                // time until 3 or fewer remain and the last read takes the rest.
                int fileLength = connection.getContentLength();
                InputStream input = (InputStream) url.getContent();
                byte[] data = new byte[fileLength];
                int len = 0;
                int total = 0;
                // read in chunks of about one percent of the file
                int segmentSize = (int) Math.ceil(fileLength / 100.0);
                while (total < fileLength) {
                    if(fileLength < segmentSize)
                        len = input.read(data,total,fileLength);
                    else if(fileLength - total <= segmentSize)
                        len = input.read(data,total,fileLength - total);
                    else
                        len = input.read(data,total,segmentSize);
                    // Progress is total*100/fileLength in integer arithmetic, so 3 of 250 bytes
                    // reports 1 percent.
                    total += len;
                    // Publishing the progress....
                    publishProgress(total*100/fileLength);
                }

                // decodeByteArray returns null for data that is not a decodable image, which is
                // logged and returned as is.
                Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                if (myBitmap != null)
                    Log.i("here", "Bitmap created");
                else
                    Log.i("here", "Bitmap not created");

                input.close();
                return myBitmap;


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
        protected void onPostExecute(Bitmap bitmap) {

        }
    }

    /**
     * Saves a bitmap to a file named "cardshop" plus the purchase timestamp. Success returns to
     * home, and failure reopens the print options with the stored response.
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
        protected File doInBackground(Void... voids) {
            File file = null;
            try {
                // An IOException leaves file null, which onPostExecute reports as a failed
                // download.
                file = ImageUtils.getFileFromBitmap(this.bitmap, "cardshop"+timestamp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("file",""+file);
            return file;
        }


        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (result != null) {
                GlobalMethods.showToast(CallingReviewActivity.this, "Card downloaded", Toast.LENGTH_SHORT);

                Intent intent = new Intent(CallingReviewActivity.this, NavigationHome.class);
                startActivity(intent);
                finish();
            } else {
                GlobalMethods.showToast(CallingReviewActivity.this, "Download failed", Toast.LENGTH_SHORT);
                ShowPrintOption(result_print);
            }
        }
    }


}
