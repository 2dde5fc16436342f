/*
 * Shows a confirmation screen for a bill payment: the contact number, consumer number and amount
 * come from the launching intent, and the amount is also shown multiplied by a stored rate.
 * Tapping Proceed posts the payment through HTTPRequest2, which reports back to onCompleted; that
 * shows a toast and returns to NavigationHome. While the screen is resumed, a local broadcast
 * receiver turns push messages into either a result dialog or a wallet request dialog. The wallet
 * dialog's accept and reject buttons run OutwardSync, and the two share table_id, type and
 * wallet_request through fields that are set before the task starts.
 */
package com.pelberen;

import Adapter.GeneralFunctions;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NotificationUtils;

/**
 * Implements HTTPCallback so HTTPRequest2 can hand the payment response to onCompleted;
 * onConnectionStarted and onConnectionFailed are empty, so only a completed response changes the
 * screen.
 */
public class KsebConfirmActivity extends AppCompatActivity implements HTTPCallback{
    private Button buttonProceed;
    /**
     * Filled from the intent extras in getIntentData; amount is both sent to the server and parsed
     * for the converted value.
     */
    private String amount,number;
    private TextView textNumber;
    private TextView textOperator;
    private TextView textAmount;
    public String password,name,product_name;
    Context context;
    ConnectionDetector cd;
    String consumer_no;
    /**
     * Read from the payment response in onCompleted and used to pick the toast text.
     */
    String status_send,message;
    /**
     * Set from the push intent just before showDialogWallet runs, then sent as "id" by
     * OutwardSync.
     */
    String table_id;
    String status_message;
    String optional;
    GeneralFunctions gnfn;
    String post_pre;
    Integer selected_radio_button;
    /**
     * Holds "1" after accept or "2" after reject, and is read later by OutwardSync on its
     * background thread.
     */
    String wallet_request;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String user_id,convertion;
    String st;
    String url;
    private TextView aed_amount,txt1,txt2,txt3,txt4,txtaed;
    private Double Recharge_Amount_Conerted;
    BaseActivity activity;
    JSONObject jsonResult,user_data;
    JSONArray data;
    ActionBar ab;
    /**
     * type is set to "credit" by showDialogWallet, and dth is read from the intent but only
     * logged.
     */
    String  dth, url_recharge,url_dth,type;
    /**
     * Registered in onResume and unregistered in onPause, so push dialogs only open while this
     * screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kseb_confirm);



        // Runs before the views are filled, because it sets number, amount and consumer_no, which
        // are read below.
        getIntentData();
        ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Confirm Payment");
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009FE3")));


        cd=new ConnectionDetector(this);
        gnfn=new GeneralFunctions(this);
        textNumber = (TextView) findViewById(R.id.text_number);
        textOperator= (TextView) findViewById(R.id.text_operator);
        textAmount = (TextView) findViewById(R.id.text_amount);
        txt1= (TextView) findViewById(R.id.txt1);
        txt2= (TextView) findViewById(R.id.txt2);
        txt3= (TextView) findViewById(R.id.txt3);
        txt4= (TextView) findViewById(R.id.txt4);
        txtaed= (TextView) findViewById(R.id.txtaed);
        aed_amount= (TextView) findViewById(R.id.aed_amount);

        // The font is loaded from assets once and applied to every label below.
        Typeface icon = Typeface.createFromAsset(getAssets(), "Manjari-Bold.ttf");
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action strings must match the ones registered in onResume; an intent with
                // any other action is ignored.
                if (intent.getAction().equals("registrationComplete")) {

                    FirebaseMessaging.getInstance().subscribeToTopic("global");


                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    // matches treats the title as a regular expression over the whole string;
                    // these titles hold no special characters, so each test is an exact match and
                    // a title like "HIPAY-X" falls through all three.
                    if (title.matches("HIPAY")){
                        showDialog2(message);
                    }
                    else if (title.matches("HIPAY-WALLET")){
                        // Stored before the dialog opens so that a later accept or reject can send
                        // the id of this request.
                        table_id = intent.getStringExtra("table_id");
                        showDialogWallet(message);
                    }
                    else if (title.matches("HIPAY-WALLET-RESPONSE")){
                        Log.e("ok","3");
                        showDialog2(message);
                    }
                }
            }
        };
        txt1.setTypeface(icon);
        txt2.setTypeface(icon);
        txt3.setTypeface(icon);
        txt4.setTypeface(icon);
        textNumber.setTypeface(icon);
        textOperator.setTypeface(icon);
        textAmount.setTypeface(icon);
        txtaed.setTypeface(icon);
        aed_amount.setTypeface(icon);

        // Each key is read once per onCreate; user_id is sent in both requests, and ksebprice is
        // the rate used for the converted amount below.
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        name=sharedPreferences.getString("USERNAME",null);
        password=sharedPreferences.getString("PASSWORD",null);
        product_name=sharedPreferences.getString("BPNAME",null);
        user_id=sharedPreferences.getString("user_id",null);
        convertion=sharedPreferences.getString("ksebprice",null);
        textNumber.setText(number);
        // The operator label shows the consumer number, not an operator name.
        textOperator.setText(consumer_no);
        textAmount.setText(amount);
        // Example: amount "250" with ksebprice "0.05" gives 12.5, shown as "12.50". Both stored
        // strings must parse as numbers, or parseDouble throws and onCreate stops here.
        Double Recharge_Amount=Double.parseDouble(amount);
        Double Convertion=Double.parseDouble(convertion);
        Double Converted_Amount=Recharge_Amount*Convertion;
        // "%.2f" rounds to two decimals using the default locale, so 12.5 shows as "12.50".
        String s = String.format("%.2f", Converted_Amount);
        aed_amount.setText(s);


        buttonProceed = (Button) findViewById(R.id.button_proceed);
        context=this;
        // the button text tells which step the screen is in
        buttonProceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{
                    if(cd.isConnectingToInternet()) {
                        // After an exception the catch below relabels the button "Back", and the
                        // next tap takes the second branch.
                        if (buttonProceed.getText().equals("Proceed")) {


                            // Disabled so a second tap cannot send a duplicate request while the
                            // first is running.
                            buttonProceed.setEnabled(false);
                            buttonProceed.setText("Processing..");
                            try {
                                Log.e("here in try","1");
                                Integer userBalance = Integer.parseInt(sharedPreferences.getString("balance", null));
                                Integer sendAmount= Integer.parseInt(amount);
                            }
                            catch (Exception el){

                            }
                            // access_token falls back to an empty string when no token is stored.
                            HashMap<String ,String> hashMap=new HashMap<String, String>();
                            hashMap.put("contactmobile",number);
                            hashMap.put("amount", amount);
                            hashMap.put("user_id", user_id);
                            hashMap.put("consumerno",consumer_no);
                            hashMap.put("access_token",sharedPreferences.getString("token",""));
                            hashMap.put("device_id",gnfn.getDeviceID());
                            // The POST goes to GlobalDeclarations.KSEB, and the result arrives in
                            // onCompleted.
                            new HTTPRequest2(context,hashMap,null, HTTPRequest2.METHOD.POST, KsebConfirmActivity.this).execute(GlobalDeclarations.KSEB);

                        }
                        else if(buttonProceed.getText().equals("Back")){
                            Intent intentlog = new Intent(getApplicationContext(), NavigationHome.class);
                            startActivityForResult(intentlog, 0);
                            // finish removes this screen, so pressing back on NavigationHome does
                            // not return to the confirmation.
                            finish();
                            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        }


                    }

                    else{
                        Toast.makeText(KsebConfirmActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any exception in the click work leaves the button enabled with the label
                    // "Back", so the user can leave the screen.
                    buttonProceed.setEnabled(true);
                    buttonProceed.setText("Back");
                }


            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow returns RESULT_OK with an empty intent and closes the screen.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // One receiver is registered for both actions, and the single unregister call in onPause
        // removes it for both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Shown notifications are cleared each time the screen comes to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Shows a message in a dialog that cannot be cancelled, so only the "later" button closes it.
     * The first keyword found picks the colour: "complete", "success" and "SUCCESS" give green,
     * while "failed", "FAILED", "Failed" and "failure" give red. For example, "Payment failed"
     * turns red, and the word "failed" is drawn at double size.
     */
    public void showDialog2(String message){
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView=inflater.inflate(R.layout.popup_alert,null);
        Button later=(Button)dialogView.findViewById(R.id.later);
        TextView ticket=(TextView) dialogView.findViewById(R.id.ticket);
        // The order matters: a message holding both "success" and "failed" is coloured green,
        // because the success words are checked first.
        if (message.contains("complete")){
            ticket.setText(message);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket,"complete","1");
        }
        else if (message.contains("success")){
            ticket.setText(message);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket,"success","1");
        }else if (message.contains("SUCCESS")){
            ticket.setText(message);
            ticket.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(ticket,"SUCCESS","1");
        }
        else if (message.contains("failed")){
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"failed","0");
        }
        else if (message.contains("FAILED")){
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"FAILED","0");
        }
        else if (message.contains("Failed")){
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"Failed","0");
        }
        else if (message.contains("failure")){
            ticket.setText(message);
            ticket.setTextColor(Color.RED);
            setHighLightedText(ticket,"failure","0");
        }
        else {
            ticket.setText(message);

        }
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero padding lets the inflated layout fill the dialog edge to edge.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }

    private void getIntentData() {
        Bundle params = getIntent().getExtras();
        number = params.getString("number");
        amount = params.getString("amount");
        consumer_no = params.getString("consumer");
        dth= params.getString("dth");
        Log.e("dth here",""+dth);
    }
    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onCompleted(JSONObject response) {
        Log.e("here", "" + response);
        try {

            // If "status" is missing, getString throws, the catch only logs, and status_send keeps
            // its earlier value, which is null on the first call, so the first branch runs.
            status_send = response.getString("status");
            status_message = response.getString("message");

        } catch (JSONException e) {
            Log.e("here 4",""+e);
            e.printStackTrace();
        }
        // On "failed" or a missing status the server message is shown. Otherwise the status itself
        // is shown. Either way this screen closes and NavigationHome starts.
        if (status_send == null || status_send.equalsIgnoreCase("failed")) {

            Toast.makeText(KsebConfirmActivity.this, status_message, Toast.LENGTH_LONG).show();
            Intent intentlog = new Intent(getApplicationContext(), NavigationHome.class);
            startActivityForResult(intentlog,0);
            finish();
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
        else if ((!status_send.matches("") || (status_send != null))) {
            Toast.makeText(KsebConfirmActivity.this, status_send, Toast.LENGTH_LONG).show();
            Intent intentlog = new Intent(getApplicationContext(), NavigationHome.class);
            startActivityForResult(intentlog,0);
            finish();
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
    }
    @Override
    public void onConnectionFailed() {
    }

    /**
     * Shows a wallet request with accept, reject and close controls; the dialog cannot be
     * cancelled by touching outside it.
     */
    public void showDialogWallet(String message){
        Log.e("success","2");
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView=inflater.inflate(R.layout.popup_wallet_request,null);
        final Button accept=(Button)dialogView.findViewById(R.id.btn_accept);
        final TextView txt=(TextView)dialogView.findViewById(R.id.des);
        final Button reject=(Button)dialogView.findViewById(R.id.btn_reject);
        ImageButton close_dialog=(ImageButton)dialogView.findViewById(R.id.close);
        txt.setText(message);
        // Set here because OutwardSync sends it as "type" with the answer.
        type="credit";
        // Closing sends nothing to the server, so the request is left unanswered.
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    if (cd.isConnectingToInternet()){
                    // Accept is sent as status "1". The field must be set before execute, because
                    // doInBackground reads it on another thread.
                    wallet_request="1";
                    new OutwardSync().execute("https://api.example/Hipay_api/alter_requests");
                    // The dialog closes right away, and OutwardSync's progress dialog covers the
                    // screen until the reply comes.
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(KsebConfirmActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()){
                    // Reject is sent as status "2"; apart from that value, this path is the same
                    // as accept.
                    wallet_request="2";
                    new OutwardSync().execute("https://api.example/Hipay_api/alter_requests");
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(KsebConfirmActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Marks every occurrence of the word, case-sensitively, at double size: red when status is
     * "0", otherwise green. For example, with "success: payment success" and "success", the first
     * pass finds 0, the next search from 1 finds 17, and a search from 18 finds nothing. That
     * gives spans [0,7) and [17,24).
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String status) {

        String tvt = tv.getText().toString();

        // This first search only decides whether the loop runs at all; each pass then searches
        // again from ofs.
        int ofe = tvt.indexOf(textToHighlight, 0);
        Spannable wordToSpan = new SpannableString(tv.getText());
        // Each search starts one character after the last match, so overlapping matches are also
        // found.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new RelativeSizeSpan(2), ofe, ofe + textToHighlight.length(), 0);


                if (status.matches("0")) {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                } else {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0);
                }
            }
            // The spans build up on the same Spannable, so setting it again on each pass leaves
            // all earlier highlights in place.
            tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Sends the accept or reject answer for a wallet request off the main thread. A progress
     * dialog blocks the screen from onPreExecute to onPostExecute, and the reply is shown as a
     * toast.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {
        /**
         * Built when the task is constructed, which happens on the UI thread in the click
         * handlers.
         */
        private ProgressDialog prgDialog = new ProgressDialog(KsebConfirmActivity.this,R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... params) {
            // The request body is built from fields set by showDialogWallet and its buttons; if
            // put throws, the partly filled object is still sent.
            JsonParser jsonPar = new JsonParser(KsebConfirmActivity.this);
            JSONObject data = new JSONObject();
            try {
                data.put("status", wallet_request);
                data.put("type", type);

                data.put("user_id", sharedPreferences.getString("user_id", null));
                data.put("id",table_id);
                data.put("access_token",sharedPreferences.getString("token",""));
                data.put("device_id",gnfn.getDeviceID());
                Log.e("data", "status=" + wallet_request + ", type=" + type + ", id=" + table_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // JsonParser returns a map whose "Status" and "Result" entries are read in
            // onPostExecute, or null, which onPostExecute handles with a generic message.
            return jsonPar.OutwardSyncJSON("https://api.example/Hipay_api/alter_requests", data);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> resultData) {
            super.onPostExecute(resultData);
            prgDialog.dismiss();
            Log.e("result",""+resultData);
            if (resultData != null) {
                String status= resultData.get("Status");
                String json = resultData.get("Result");


                // valueOf needs status to be the exact name of an APIResponse constant; otherwise
                // it throws IllegalArgumentException.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                    try {
                        jsonResult = new JSONObject(json);
                        Log.e("response isss",""+jsonResult);
                        // On HTTP_OK the reply must be a JSON object with a "message" field, and
                        // that field is shown; a parse failure is only logged, so nothing is
                        // shown.
                        Toast.makeText(KsebConfirmActivity.this,jsonResult.getString("message"),Toast.LENGTH_SHORT).show();
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    // For any other status, the raw Result text is shown as it stands.
                    Toast.makeText(KsebConfirmActivity.this,json,Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(KsebConfirmActivity.this,"An error occured please try again .",Toast.LENGTH_SHORT).show();
            }
        }

    }

}
