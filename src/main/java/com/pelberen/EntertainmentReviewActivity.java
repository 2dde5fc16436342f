/*
 * Shows the entertainment card chosen on the previous screen, with its name and price. On proceed
 * it posts a purchase request to the payment API, and a success reply opens a dialog to print,
 * share or download the card. Printing lists the bonded Bluetooth devices and lets the user pick
 * one. A background thread then connects through a chain of socket fallbacks and writes the
 * header, body and footers with printer mode bytes, and the connection is always closed at the
 * end. Fields such as receipt, header, body, footer1, footer2, serial_no, card_number and bitmap
 * are shared state: the print-option handlers and sendDataHeader fill them, and openBT and
 * sendDataFooter2 read them later, so the call order matters. While the activity is resumed, a
 * local broadcast receiver turns push messages into status or wallet-request dialogs, and
 * OutwardSync posts the user's wallet answer.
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
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.ImageUtils;
import util.NotificationUtils;

/**
 * Implements HTTPCallback, and its onCompleted only redraws the labels; the purchase in ccRequest
 * supplies its own anonymous callback instead.
 */
public class EntertainmentReviewActivity extends AppCompatActivity implements HTTPCallback {
    ActionBar ab;
    private SharedPreferences sharedPreferences;
    private TextView  sar_price_value;
    private ListView listView;
    private String amount;
    /**
     * receipt, header, body and the footers are filled from the purchase reply when print or share
     * is tapped. type, wallet_request and table_id are read by OutwardSync on its worker thread
     * when it runs.
     */
    String body, receipt, image_url,type,wallet_request,table_id,ts;
    private ArrayList<BTModel> bt_list;
    private BTAdapter adapter;
    /**
     * result_print keeps the successful purchase reply so that DownloadImage can reopen the
     * print-option dialog after a failed save.
     */
    JSONObject result_print,jsonResult;
    Bitmap bitmap;
    /**
     * Seconds since the epoch, taken when the print-option dialog opens; its string form ts
     * becomes part of the downloaded file name.
     */
    Long tsLong;
    /**
     * serial_no stays null until print is tapped, and sendData prints it only when set. mob first
     * holds the stored login name and is later replaced by the reply's mobile field.
     */
    String header, footer1, footer2, bt_name,serial_no,crd_name,cde,mob,frm,card_type;
    private Bitmap mBitmap;
    private String cardid, cardName, apiKey, cardType, currency;
    String card_number;
    TextView text_card_name,text_card_price,text_indian_price, text_total_amount, text_service_charge;
    Button button_proceed;
    EditText mobile;
    MediaPlayer mp;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    ProgressDialog prgDialog;
    GeneralFunctions gnfn;
    ConnectionDetector cd;
    Integer selected_radio_button;
    /**
     * Sets up the action bar, reads the user id and login name from private preferences, and wires
     * the receiver and the proceed button. It then fills the two labels from the extras cardName
     * and amount; cardid and type are also read from the intent.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_review);
        ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0c3c6d")));
        ab.setTitle("Entertainment Card");

        cd = new ConnectionDetector(this);
        gnfn = new GeneralFunctions(this);

        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // userId is declared further down the class; it is read here so that ccRequest can send it
        // later.
        userId = sharedPreferences.getString("user_id", "");
        mob=sharedPreferences.getString("USERNAME",null);

        text_card_name = (TextView)findViewById(R.id.text_card_name);
        text_card_price = (TextView)findViewById(R.id.text_card_price);
        // The receiver is only built here. It is registered in onResume and removed in onPause, so
        // these dialogs appear only while the activity is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");


                    // matches needs the whole title to fit the pattern, so only the exact title
                    // HIPAY gets here, and HIPAY-WALLET falls through to the next branch.
                    if(title.matches("HIPAY")){

                        showDialog2(message);


                    }
                    else if(title.matches("HIPAY-WALLET")){

                        // Kept in a field because OutwardSync sends it as id once the user accepts
                        // or rejects the request.
                        table_id=intent.getStringExtra("table_id");
                       showDialogWallet(message);

                    }
                }
            }
        };
        // The proceed listener reads cardName, amount and cardid only when tapped, which is after
        // onCreate has read them from the intent.
        button_proceed = (Button) findViewById(R.id.button_proceed);
        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before any dialog is shown, so an offline tap only shows
                // a toast and leaves the button enabled.
                if(!GlobalMethods.isNetworkAvailable(EntertainmentReviewActivity.this)){
                    GlobalMethods.showToast(EntertainmentReviewActivity.this, GlobalDeclarations.NO_INTERNET,Toast.LENGTH_SHORT);
                    return;
                }else {
                    prgDialog = new ProgressDialog(EntertainmentReviewActivity.this, R.style.CustomDialog);
                    prgDialog.setMessage("Please wait...");
                    prgDialog.setCancelable(false);
                    prgDialog.show();
                    // The button stays disabled until the purchase request fails, so a second tap
                    // cannot send another purchase while one is pending or after one has
                    // succeeded.
                    button_proceed.setEnabled(false);
                    ccRequest();
                }
            }
        });
        Intent intent = getIntent();
        cardName = intent.getStringExtra("cardName");
        amount = intent.getStringExtra("amount");
        cardid= intent.getStringExtra("cardid");
        card_type= intent.getStringExtra("type");

        text_card_name.setText(cardName);
        text_card_price.setText(amount);
    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onConnectionStarted() {

    }

    /**
     * On a success status it only sets the labels again from the stored fields. Any other status,
     * or any exception while reading the reply, shows a connection error toast.
     */
    @Override
    public void onCompleted(JSONObject result) {
        try{
            String status = result.optString("status");
            if(status.equals("success")){
                JSONObject resultData = result.optJSONObject("response");

                text_card_name.setText(cardName);
                text_card_price.setText(amount);

            }else{
                GlobalMethods.showToast(EntertainmentReviewActivity.this,"Connection Error",Toast.LENGTH_SHORT);
            }

        }catch(Exception e){
            GlobalMethods.showToast(EntertainmentReviewActivity.this,"Connection Error",Toast.LENGTH_SHORT);
        }
    }



    /**
     * The home arrow returns RESULT_OK with an empty intent and finishes, and the item is still
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private String userId;

    /**
     * The same receiver is registered under two separate filters, so onReceive must tell the two
     * actions apart itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clearing the notification tray
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    // unregistering the receivers
    @Override
    protected void onPause() {
        // A single unregister removes the receiver from both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    //First Popup to confirm the user
    public void showDialogConfirm(String text) {
        final AlertDialog alertDialog = new AlertDialog.Builder(EntertainmentReviewActivity.this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_number_confirm, null);

        Button close = (Button) dialogLayout.findViewById(R.id.close);
        Button proceed = (Button) dialogLayout.findViewById(R.id.proceed);

        TextView ticket = (TextView) dialogLayout.findViewById(R.id.ticket);

        ticket.setText(text);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the proceed button: show the progress dialog, disable the button, then
                // call ccRequest, whose callback dismisses prgDialog.
                if(cd.isConnectingToInternet()){
                    alertDialog.dismiss();
                    prgDialog = new ProgressDialog(EntertainmentReviewActivity.this, R.style.CustomDialog);
                    prgDialog.setMessage("Please wait...");
                    prgDialog.setCancelable(false);
                    prgDialog.show();
                    button_proceed.setEnabled(false);
                    ccRequest();

                }else{
                    Toast.makeText(EntertainmentReviewActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();

    }

    /**
     * Colours the message and enlarges the first keyword that matches, checked in the order shown.
     * For example, "Order failed, refund success" contains "success", which is checked before
     * "failed", so the text turns green and "success" is enlarged.
     */
    public void showDialog2(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_alert, null);
        Button later = (Button) dialogLayout.findViewById(R.id.later);

        final TextView des = (TextView)dialogLayout.findViewById(R.id.ticket);

        // contains is case-sensitive, which is why each spelling of success and failure has its
        // own branch.
        if(message.contains("complete")){
            des.setText(message);
            des.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(des,"complete" , "1");
        }
        else if(message.contains("success")){
            des.setText(message);
            des.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(des,"success" , "1");

        }
        else if(message.contains("SUCCESS")){
            des.setText(message);
            des.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(des,"SUCCESS" , "1");

        }

        else if(message.contains("failed")){
            des.setText(message);
            des.setTextColor(Color.RED);
            setHighLightedText(des,"failed" , "0");
        }

        else if(message.contains("FAILED")){
            des.setText(message);
            des.setTextColor(Color.RED);
            setHighLightedText(des,"FAILED" , "0");
        }
        else if(message.contains("Failed")){
            des.setText(message);
            des.setTextColor(Color.RED);
            setHighLightedText(des,"Failed" , "0");
        }
        else if(message.contains("failure")){
            des.setText(message);
            des.setTextColor(Color.RED);
            setHighLightedText(des,"failure" , "0");
        }
        else {
            des.setText(message);
        }

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();


            }
        });

        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();

    }
    /**
     * Sends the purchase as a POST. Precondition: the caller must already have shown prgDialog,
     * since both callback paths dismiss it. Both users_id and user_id carry the same userId, and
     * the card id goes in the text key.
     */
    private void ccRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("users_id", userId);
        params.put("card_name", cardName);
        params.put("text", cardid);
        params.put("amount", amount);
        params.put("user_id",userId);
        params.put("mobile", mob);
        params.put("access_token", sharedPreferences.getString("token", ""));
        params.put("device_id", gnfn.getDeviceID());

        Log.e("here_ok",""+params.keySet());


        HTTPRequest2 ob = new HTTPRequest2(this, params, null,
                HTTPRequest2.METHOD.POST, new HTTPCallback() {
            @Override
            public void onConnectionStarted() {

            }

            @Override
            public void onCompleted(JSONObject result) {
                 // The progress dialog is dismissed before the status check, so it closes whether
                 // the purchase succeeds or not.
                 prgDialog.dismiss();
                 String message = result.optString("message");

                // The status is compared ignoring case. On success the reply is kept in
                // result_print and drives the print, share and download dialog.
                if (result.optString("status").equalsIgnoreCase("success")) {
                    result_print=result;
                    Log.e("result here",""+result);
                    ShowPrintOption(result);
                }
                else {
                    button_proceed.setEnabled(true);
                }

                // The server's message is toasted for both outcomes, after the success dialog has
                // been shown.
                GlobalMethods.showToast(EntertainmentReviewActivity.this,result.optString("message"),Toast.LENGTH_SHORT);
            }

            // Re-enables proceed so the user can retry after a connection failure.
            @Override
            public void onConnectionFailed() {
                prgDialog.dismiss();
                button_proceed.setEnabled(true);
            }
        });
        ob.execute("https://payments.example/Hipay_api/purchase_redeemcodes_new");

    }

    /**
     * Offers accept or reject for a wallet request. type is always set to credit, accept sends
     * status 1 and reject sends status 2. The close icon only dismisses and sends nothing.
     */
    public void showDialogWallet(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_wallet_request, null);
        Button btn_accept = (Button) dialogLayout.findViewById(R.id.btn_accept);
        TextView des = (TextView)dialogLayout.findViewById(R.id.des);
        Button btn_reject = (Button)dialogLayout.findViewById(R.id.btn_reject);
        ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.close);

        des.setText(message);
        type ="credit";

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            alertDialog.dismiss();

            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cd.isConnectingToInternet()){

                    // Set before execute because OutwardSync reads this field from its background
                    // thread when it builds the request body.
                    wallet_request="1";
                    new OutwardSync().execute("https://payments.example/Hipay_api/alter_requests");
                    alertDialog.dismiss();

                }else{
                    Toast.makeText(EntertainmentReviewActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }





            }
        });

        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cd.isConnectingToInternet()){

                    wallet_request="2";
                    new OutwardSync().execute("https://payments.example/Hipay_api/alter_requests");
                    alertDialog.dismiss();

                }else{
                    Toast.makeText(EntertainmentReviewActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();

    }

    /**
     * Shown after the last footer has printed. Print runs findBT again, which reprints from the
     * same stored fields without dismissing this dialog. The other button leaves for
     * NavigationHome and finishes this activity.
     */
    public void ShowClose() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_print_close, null);
        Button btn_print = (Button) dialogLayout.findViewById(R.id.btn_print);
        TextView  des = (TextView)dialogLayout.findViewById(R.id.des);
        Button      btn_sms = (Button)dialogLayout.findViewById(R.id.btn_sms);

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBT();

            }
        });

        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(EntertainmentReviewActivity.this,NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();

    }

    /**
     * Enlarges and colours every occurrence of a word. For example, with "Payment success and
     * success" and "success", the first hit is at 8 and covers 8 to 15. The search resumes at 9
     * and finds 20, covering 20 to 27. It resumes at 21, finds nothing, and the loop stops.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String s) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);
        Spannable wordToSpan = new SpannableString(tv.getText());
        // ofe is found once before the loop so that text without the word skips it entirely. Each
        // pass searches from one past the last hit.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe + textToHighlight.length(), 0);
                // The flag must be exactly 0 to give red; any other value gives green.
                if(s.matches("0")) {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);

                }
                else {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0);

                }
                // The text is set again after each added span; the final call leaves all spans in
                // place.
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }
    /**
     * Width passed to the barcode writer; the height is fixed at 150 and the format is CODE_128.
     */
    public static final int QRcodeWidth = 400 ;
    /**
     * Renders the value as a black-on-white CODE_128 bitmap, or returns null when the writer
     * throws IllegalArgumentException. With a null result, sendDataFooter2 prints no barcode.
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

        // The pixels are laid out row by row. For a 400 by 150 matrix the array holds 60000
        // entries, and row y starts at y times 400.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // A set module becomes the black resource colour and an unset one the white, both
                // looked up for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black):getResources().getColor(R.color.white);
            }
        }
        // Uses ARGB_4444, which keeps 16 bits per pixel; that is enough for two colours.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
    /**
     * Offers print, share and download for a successful purchase. The close icon is hidden and the
     * dialog cannot be cancelled, so the user must pick one of the three buttons.
     */
    public void ShowPrintOption(final JSONObject resultData) {
        final AlertDialog alertDialog = new AlertDialog.Builder(EntertainmentReviewActivity.this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_print_option, null);
        final Button btn_print = (Button) dialogLayout.findViewById(R.id.btn_print);
        TextView  des = (TextView)dialogLayout.findViewById(R.id.des);
        Button      btn_sms = (Button)dialogLayout.findViewById(R.id.btn_sms);
        Button      btn_dwn = (Button)dialogLayout.findViewById(R.id.btn_dwn);
        ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.close);
        close.setVisibility(View.GONE);

        // Integer division drops the milliseconds; for example, 12345678 milliseconds gives a ts
        // of 12345.
        tsLong = System.currentTimeMillis()/1000;
        ts = tsLong.toString();


        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Every print field comes from the first element of the data array. If any key
                    // is missing, JSONException skips findBT and nothing prints, though the dialog
                    // stays open.
                    try {
                        receipt = resultData.getString("receipt");
                        header = resultData.getJSONArray("data").getJSONObject(0).getString("header");
                        body = resultData.getJSONArray("data").getJSONObject(0).getString("body");
                        footer1 = resultData.getJSONArray("data").getJSONObject(0).getString("footer1");
                        footer2 = resultData.getJSONArray("data").getJSONObject(0).getString("footer2");
                        // The Sl. No prefix is added here, and sendData prints the value on its
                        // own line after the body.
                        serial_no ="Sl. No : "+ resultData.getJSONArray("data").getJSONObject(0).getString("serial_no");



                        findBT();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        });

        // Copies the card, code, mobile and receipt into fields, then opens the number prompt. If
        // a key is missing, the fields read before it are kept and the prompt still opens.
        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frm="rechargecard";
                try {
                    crd_name = resultData.getString("card");
                    cde = resultData.getString("code");
                    mob = resultData.getString("mobile");
                    receipt = resultData.getString("receipt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShowNumber();
                alertDialog.dismiss();

            }
        });

        // The dialog is dismissed at once while the image loads in the background. DownloadImage
        // reopens it from result_print if saving fails.
        btn_dwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String imageUrl = resultData.getString("image");
                    getCard(imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();

    }
    /**
     * Loads the card image through Glide as a 420 by 203 bitmap without disk caching. Once the
     * bitmap is ready it is saved by DownloadImage on a background thread.
     */
    private void getCard(final String card) {

        Glide.with(this)
                .load(card)
                .asBitmap()
                .fitCenter()
                .thumbnail(0.5f)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .into(new SimpleTarget<Bitmap>(420,203) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        mBitmap = resource;
                        if (mBitmap != null) {
                            new DownloadImage(mBitmap).execute();


                        }
                    }
                });
    }
    /**
     * Asks for a phone number and opens a chat with the receipt converted from HTML to plain text.
     * Send keeps the dialog open so the user can send again; cancel goes to NavigationHome and
     * finishes this activity.
     */
    public void ShowNumber() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_number, null);
        Button btn_send = (Button) dialogLayout.findViewById(R.id.send);
        Button btn_cancel = (Button) dialogLayout.findViewById(R.id.cancel);
        final EditText number = (EditText) dialogLayout.findViewById(R.id.edt_count);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows an error on the input, and no chat is opened.
                if (number.getText().toString().isEmpty()) {
                    number.setError("Enter Number to share");
                } else {

                    openWhatsApp(number.getText().toString(),String.valueOf(Html.fromHtml(receipt)));

                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(EntertainmentReviewActivity.this,NavigationHome.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();

    }
    /**
     * Posts the stored card name, mobile, code and source tag as JSON to the SMS endpoint, then
     * leaves for NavigationHome when the reply parses.
     */
    private class OutwardSync2 extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Each task instance owns its own progress dialog, separate from the activity's prgDialog
         * field.
         */
        private ProgressDialog prgDialog = new ProgressDialog(EntertainmentReviewActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... uri) {
            JsonParser jParser = new JsonParser(EntertainmentReviewActivity.this);
            JSONObject obj = new JSONObject();
            try {
                // Here a missing user id is sent as null, while onCreate falls back to an empty
                // string.
                String user_id = sharedPreferences.getString("user_id", null);
                obj.put("card_name", crd_name);
                obj.put("mobile", mob);
                obj.put("code", cde);
                obj.put("user_id", user_id);
                obj.put("frm",frm);
                obj.put("access_token", sharedPreferences.getString("token", ""));
                obj.put("device_id", gnfn.getDeviceID());



            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://payments.example/Hipay_api/sendSMS";
            HashMap<String, String> result = jParser.OutwardSyncJSON(url, obj);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            String server_response;
            // A null map from OutwardSyncJSON means no usable reply, so a generic retry toast is
            // shown.
            if (result != null) {
                String status = result.get("Status");
                server_response = result.get("Result");

                // Status must hold the exact name of an APIResponse constant, since Enum.valueOf
                // accepts only exact names.
                APIResponse response = APIResponse.valueOf(status);
                switch (response) {
                    case HTTP_OK:
                        try {
                            Log.e("sms result",""+server_response);
                            // On HTTP_OK the body must be a JSON object with a message field. If
                            // parsing fails, the stack trace is printed and the user stays on this
                            // screen.
                            jsonResult = new JSONObject(server_response);
                            Toast.makeText(EntertainmentReviewActivity.this,jsonResult.getString("message"),Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(EntertainmentReviewActivity.this,NavigationHome.class);
                            startActivity(intent);
                            finish();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        Toast.makeText(EntertainmentReviewActivity.this, server_response, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(EntertainmentReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Opens the chat link with ACTION_VIEW. If no app can handle it, startActivity throws, and the
     * exception is only logged.
     */
    private void openWhatsApp(String number, String receipt){
        try{
            // The number and the receipt text are percent-encoded into the URL.
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone="+Uri.encode(number)+"&text="+Uri.encode(receipt));
Log.e("uri",""+uri);

            startActivity(new Intent(Intent.ACTION_VIEW,uri));

        } catch (Exception e) {
            Log.e("here",""+e);
        }

    }

    /**
     * Collects the names of bonded Bluetooth devices and shows the printer chooser. If Bluetooth
     * is off, it asks the user to enable it but does not wait for the answer. An empty bonded set
     * shows no chooser, and any exception here, including no adapter on the device, is only
     * printed.
     */
    void findBT() {

try{
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, 0);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            bt_list = new ArrayList<BTModel>();
            for (BluetoothDevice device : pairedDevices) {
                // A new BTModel is made on each pass, so each list entry is a separate object even
                // though the field is reused.
                model_bt = new BTModel();
                model_bt.setName(device.getName());
                bt_list.add(model_bt);

            }
            showDialogPrinter(bt_list);
        }}catch (Exception e){
    e.printStackTrace();
}
    }
    BTModel model_bt;
    /**
     * Lists the device names through BTAdapter. A tap looks up the bonded device with that name,
     * ignoring case, and prints to it on a new thread.
     */
    public void showDialogPrinter(ArrayList<BTModel> list) {
        Log.e("hereee", "2");
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.bt_list2, null);
        ListView lst_prt = (ListView) dialogLayout.findViewById(R.id.lst);

        try {

            adapter = new BTAdapter(EntertainmentReviewActivity.this, list);
            lst_prt.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("exccc",""+e);
        }

        lst_prt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                BTModel model = (BTModel) a.getItemAtPosition(position);
                bt_name = model.getName();
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        Log.e("device name", ""+device.getName());
                        // The first bonded device whose name matches wins, so two devices with the
                        // same name resolve to whichever the set yields first. With no match,
                        // mmDevice keeps the value from any earlier selection.
                        if (device.getName().equalsIgnoreCase(bt_name)) {
                            mmDevice = device;
                            break;
                        }
                    }
                }
                // openBT blocks while it connects and writes, so it runs off the main thread. It
                // receives the print fields as they are when the thread starts.
                new Thread(new Runnable() {
                    public void run() {
                try {
                    if (mmDevice != null) {
                        openBT(receipt, header, body,footer1,footer2);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                    }
                }).start();
                // Dismissed at once; openBT connects and prints on its own thread.
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        alertDialog.show();
    }
    /**
     * Connection state shared by openBT, the listener thread, the send methods and closeBT. Only
     * one printer connection is held at a time.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * readBuffer collects the incoming bytes of one line, and readBufferPosition is the next free
     * slot in it.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile because closeBT sets it on the printing thread while the listener thread reads it
     * in its loop.
     */
    volatile boolean stopWorker;
    /**
     * Set by whichever connect attempt succeeds; openBT sends data only when it is true.
     */
    boolean is_connect = false;
    /**
     * Three-byte mode sequences written between text runs; sendDataHeader switches among them
     * around the card title and number.
     */
    byte[] resetModeCommand = new byte[]{27, 33, 0};
    byte[] emphasizedModeCommand = new byte[]{27, 33, 8};
    byte[] doubleWidthCommand = new byte[]{27, 33, 32};
    byte[] doubleHeightCommand = new byte[]{27, 33, 16};
    /**
     * Connects to mmDevice and prints. The attempts run in order: an insecure socket by service
     * record; a reflected createRfcommSocket on channel 1; a second connect on that socket; a
     * reflected insecure socket on channel 1; and a secure socket by service record. Only when all
     * fail is a toast shown.
     */
    void openBT(String receipt,String header, String body, String footer1, String footer2) throws IOException {
        try {
            // Standard SerialPortService ID

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            // connect() blocks the calling thread, a background thread when this is called from
            // the printer list, until the attempt succeeds or fails.
            mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            // try several ways of opening the socket until one connects
            try {
                mmSocket.connect();
                is_connect = true;
            } catch (IOException exc) {
                try {
                    // The old socket is kept so that it can be closed after the replacement has
                    // been created.
                    BluetoothSocket failed = mmSocket;
                    // The socket is created through reflection with channel 1 as the only
                    // argument, and invoke's result is cast back to BluetoothSocket.
                    mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(mmDevice, 1);
                    failed.close();
                    mmSocket.connect();
                    is_connect = true;
                } catch (Exception exc1) {
                    try {
                        mmSocket.connect();
                        is_connect = true;
                    } catch (Exception exc2) {
                        try {
                            mmSocket.close();
                            mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createInsecureRfcommSocket",
                                    new Class[]{int.class}).invoke(mmDevice, 1);
                            mmSocket.connect();
                            is_connect = true;
                        } catch (Exception exc3) {
                            try {
                                mmSocket.close();
                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                                mmSocket.connect();
                                is_connect = true;
                            } catch (Exception exc4) {
                                is_connect = false;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(EntertainmentReviewActivity.this, "Could not connect to bluetooth device", Toast.LENGTH_LONG).show();
                                    }
                                });
                                mmSocket.close();
                            }
                        }
                    }
                }
            }



            // The order matters: sendDataHeader builds the barcode bitmap that sendDataFooter2
            // prints, and the listener starts before any writes. An empty footer is skipped, and
            // skipping footer2 also skips the ShowClose dialog it opens.
            if (is_connect) {
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                beginListenForData();
                sendDataHeader(header);
                sendData(body, "1");
                if(footer1.length()>0) {
                    sendDataFooter1(footer1);

                }
                if(footer2.length()>0) {
                    sendDataFooter2(footer2);
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(EntertainmentReviewActivity.this, "Could not connect to bluetooth device. please try again",Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("opn exc",""+e);
        } finally {
            // Runs after success, failure or an exception. closeBT catches its own exceptions, so
            // the socket is closed even when nothing was sent.
            closeBT();
        }
    }

    /**
     * Starts a thread that reads from the printer, collects bytes into lines, and posts each
     * finished line to the main looper. Any earlier worker is interrupted and the buffer is reset
     * first, so each connection starts with an empty line.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Each byte equal to this value ends a line, and the byte itself is not stored.
            final byte delimiter = 10;

            if (workerThread != null) workerThread.interrupt();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {



                    // The loop polls available() without sleeping. It ends when the thread is
                    // interrupted, when closeBT sets stopWorker, or when a read fails.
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
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        // The collected bytes are decoded as US-ASCII. For
                                        // example, the bytes O, K and then the delimiter give the
                                        // string OK, and the position goes back to zero.
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {

                                            }
                                        });

                                    } else {
                                        // Up to 1024 bytes are kept between delimiters, since
                                        // readBuffer is never enlarged.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // A failed read, for example on a stream closed by closeBT, stops the
                            // loop.
                            stopWorker = true;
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
     * Prints the body left-aligned and emphasized, after converting its HTML to plain text. When
     * serial_no is set, it follows on its own line. The text is encoded with the platform default
     * charset by getBytes.
     */
    void sendData(String body, String pay_vie) throws IOException {
        try {
            String msg = String.valueOf(Html.fromHtml(body));
            msg = msg + "\n";

            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(emphasizedModeCommand);
            mmOutputStream.write(msg.getBytes());
            if(serial_no!=null) {
                mmOutputStream.write(10);
                mmOutputStream.write(emphasizedModeCommand);
                mmOutputStream.write(serial_no.getBytes());
                mmOutputStream.write(10);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }


    /**
     * Splits the header into a title and a card number. For example, "Gift:50 SAR iTunes Card
     * Number 1234" splits at the colon, then at SAR, then at Number. That gives a title of "
     * iTunes Card Number" and a number of " 1234". Without a colon, "iTunes Card Number 1234"
     * gives "iTunes Card " and " 1234".
     */
    void sendDataHeader(String header) throws IOException {
        try {
            String full_name=null;
            String msg = String.valueOf(Html.fromHtml(header));
            // split the header into the card title and the card number
            if(msg.contains(":")) {
                Log.e("visakh","1");
                String[] parts = msg.split(":");
                String case1 = parts[0];
                String[] parts_nmbr = (parts[1]).split("SAR");
                String[] parts_name = parts_nmbr[1].split("Number");
                full_name = parts_name[0]+"Number";
                card_number = parts_name[1];
            }
            else{
                Log.e("visakh","2");
                String[] parts_name = msg.split("Number");

                full_name = parts_name[0];
                card_number = parts_name[1];
                Log.e("head3", "" + full_name);
                Log.e("helpppppp",""+card_number);
            }
            msg = msg + "\n";
            // The barcode of the card number goes into the field this.bitmap for sendDataFooter2.
            // The local bitmap declared next shadows it and holds only the logo.
            this.bitmap = TextToImageEncode(card_number);

            Bitmap bitmap = null;
            try {
                // The logo is chosen by a lowercase substring of cardName; for example, "Google
                // Play 50" picks the google drawable. A name matching none of them prints no logo.
                if (cardName.toLowerCase().contains("itunes")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.itunes);
                } else if (cardName.toLowerCase().contains("google")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.google);
                } else if (cardName.toLowerCase().contains("playstation")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playstation);
                }

                if (bitmap != null) {
                    // The logo is turned into printer bytes by Utils.decodeBitmap and written
                    // centered, ahead of the title.
                    final byte[] command = Utils.decodeBitmap(bitmap);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(command);
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }
            // Mode sequences and single bytes of 10 are written around the title in this exact
            // order. Changing the order changes the printed layout.
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(doubleHeightCommand);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleWidthCommand);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleHeightCommand);
            mmOutputStream.write(resetModeCommand);
            mmOutputStream.write(emphasizedModeCommand);

            mmOutputStream.write(full_name.getBytes());
            mmOutputStream.write(doubleHeightCommand);
            mmOutputStream.write(10);
            mmOutputStream.write(doubleWidthCommand);

            mmOutputStream.write(10) ;

            if( full_name.toLowerCase().contains("card")) {

                mmOutputStream.write(emphasizedModeCommand);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(doubleHeightCommand);
                mmOutputStream.write(10);
            }
            else {
                mmOutputStream.write(emphasizedModeCommand);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(doubleHeightCommand);
                mmOutputStream.write(10);
            }
            mmOutputStream.write(resetModeCommand);
            mmOutputStream.write(emphasizedModeCommand);
            mmOutputStream.write(10);

            // The card number is printed emphasized, with two more bytes of 10 after it before the
            // double-width sequence.
            mmOutputStream.write(card_number.getBytes());
            mmOutputStream.write(emphasizedModeCommand);
            mmOutputStream.write(10);
            mmOutputStream.write(10) ;
            mmOutputStream.write(doubleWidthCommand);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }
    /**
     * Prints a fixed Recharge Information heading and a dashed rule, then footer1 as plain text,
     * all left-aligned.
     */
    void sendDataFooter1(String footer1) throws IOException {
        try {

            String msg = String.valueOf(Html.fromHtml(footer1));
            msg = msg + "\n";

            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);


            mmOutputStream.write(emphasizedModeCommand);
            mmOutputStream.write("Recharge Information\n".getBytes());
            mmOutputStream.write("-----------------------\n".getBytes());

            mmOutputStream.write(msg.getBytes());


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }
    /**
     * Prints the barcode made by sendDataHeader, if any, and then footer2 centered. ShowClose is
     * posted to the UI thread because this runs on the printing thread.
     */
    void sendDataFooter2(String footer2) throws IOException {
        try {
            if (bitmap != null) {
                final byte[] command = Utils.decodeBitmap(bitmap);
                mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                mmOutputStream.write(command);
                mmOutputStream.write(10);
            }
            String msg = String.valueOf(Html.fromHtml(footer2));
            msg = msg + "\n";

            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(emphasizedModeCommand);
            mmOutputStream.write(msg.getBytes());
            mmOutputStream.write(10);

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
     * Setting stopWorker ends the listener loop. The three closes share one try, so an exception
     * from one skips the closes after it.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception",""+e);
        }
    }
    /**
     * Saves a card bitmap to a file off the main thread. Success returns to NavigationHome;
     * failure shows the print-option dialog again from result_print.
     */
    class DownloadImage extends AsyncTask<Void, Integer, File> {

        Bitmap bitmap;

        public DownloadImage( Bitmap bm) {
            bitmap = bm;
        }



        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected File doInBackground(Void... arg0) {
            File file =null;

            try {


                // The name joins cardImage and ts; for example, a ts of 12345 gives
                // cardImage12345. An IOException leaves file null, and that is the failure path.
                file = ImageUtils.getFileFromBitmap(bitmap,"cardImage"+ts);

            }catch (IOException e) {
                e.printStackTrace();
            }

            Log.e("file",""+file);
            return file ;
        }

        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if(file!=null){
                GlobalMethods.showToast(EntertainmentReviewActivity.this,"Card downloaded",Toast.LENGTH_SHORT);
                Intent intent = new Intent(EntertainmentReviewActivity.this,NavigationHome.class);
                startActivity(intent);
                finish();
            }
            else{
                GlobalMethods.showToast(EntertainmentReviewActivity.this,"Download failed",Toast.LENGTH_SHORT);
                ShowPrintOption(result_print);
            }

        }
    }
   /**
    * Posts the wallet decision to the alter-requests endpoint and toasts the server's message.
    * Unlike OutwardSync2, it stays on this screen afterwards.
    */
   private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog = new ProgressDialog(EntertainmentReviewActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... uri) {
            JsonParser jParser = new JsonParser(EntertainmentReviewActivity.this);
            JSONObject obj = new JSONObject();
            try {
                // status holds 1 for accept or 2 for reject, as set by the button in
                // showDialogWallet just before execute.
                obj.put("status", wallet_request);
                obj.put("type", type);
                obj.put("user_id", sharedPreferences.getString("user_id", null));
                obj.put("id", table_id);
                obj.put("access_token", sharedPreferences.getString("token", ""));
                obj.put("device_id", gnfn.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://payments.example/Hipay_api/alter_requests";
            HashMap<String, String> result = jParser.OutwardSyncJSON(url, obj);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            String server_response;
            if (result != null) {
                String status = result.get("Status");
                server_response = result.get("Result");

                // As in OutwardSync2, Status must name an APIResponse constant exactly; every
                // status other than HTTP_OK toasts the raw Result text.
                APIResponse response = APIResponse.valueOf(status);
                switch (response) {
                    case HTTP_OK:
                        try {
                            jsonResult = new JSONObject(server_response);
                            Toast.makeText(EntertainmentReviewActivity.this,jsonResult.getString("message"), Toast.LENGTH_SHORT).show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        Toast.makeText(EntertainmentReviewActivity.this, server_response, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(EntertainmentReviewActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
