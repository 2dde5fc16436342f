/*
 * Confirms an international mobile recharge and sends it to a transfer service. onCreate reads the
 * recharge details from the launching intent and shows them. It also fetches the account balance
 * into shared preferences and wires the Proceed button, which posts the transfer through
 * HTTPRequest2 with this activity as the callback. Push messages arrive through a local broadcast
 * receiver and open either a result dialog or a wallet accept/reject dialog. The dialogs and
 * onCompleted share the is_dismissed and is_complete flags to decide when to return RESULT_OK and
 * finish.
 */
package com.pelberen;

import Adapter.GeneralFunctions;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import helper.ConnectionDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NotificationUtils;

/**
 * Acts as its own HTTPCallback, so the transfer request started from the Proceed button reports
 * back through onConnectionStarted, onConnectionFailed and onCompleted below.
 */
public class InternationalConfirmationActivity extends BaseActivity implements HTTPCallback {
    private TextView textNumber, textOperator, textAmount, textCurrency,opr,circle;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SharedPreferences loginPreferences;
    /**
     * Filled from intent extras by getIntentData; a key missing from the extras leaves its field
     * null, except quick, which falls back to "0".
     */
    private String number, amount, accountNumber,
            valueOperator, keyOperator, valueCircle, keyCircle, dob, quick, data_int,
            tag, amount_usd, rechargeType;
    public String product_name, name, password;
    String txn_id,ref_no;
    private Button buttonProceed;
    JSONArray data;
    Context context;

    String iso_code, operator_name,send_status,country_code,plan,uae_type;

    Integer selected_radio_button;
    /**
     * Each user/password pair is copied into from_id and from_password of an outgoing request,
     * chosen by the stored product name.
     */
    String newdx_user = "YOUR_NEWDX_USER_ID";
    String newdx_password = "YOUR_NEWDX_PASSWORD";
    String mini_user = "YOUR_MINI_USER_ID";
    String mini_password = "YOUR_MINI_PASSWORD";
    String SkuCode;
    String send_value;
    String provider_code;
    String DefaultDisplayText;
    String currencyIso;
    String user_id;
    String receive_currencyIso;
    String table_id;
    String type;
    String wallet_request;
    String common_user="YOUR_COMMON_USER_ID";
    String common_password="YOUR_COMMON_PASSWORD";
    String message;
    String add_val,cur_val;
    String pin,st;
    String sts,status;
    /**
     * OutwardSync opens the PIN screen only when this equals 1; any other value sends the user to
     * the home screen instead.
     */
    Integer flag_pin=0;

    LinearLayout ly_2;

    private TextView txt1,txt2,txt3,txt4,txt_op,txt_cir;

    String user;

    BaseActivity activity;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    // notification flag
    boolean is_dismissed=false;
    /**
     * Parsed from send_value in onCreate; if parsing throws, the field stays null and is still
     * sent as amount_usd through String.valueOf.
     */
    private Double Recharge_Amount_Conerted;
    /**
     * Set once a transfer response arrives; the result dialog's OK button checks it to decide
     * whether to finish the activity.
     */
    boolean is_complete=false;

    ActionBar ab;
    ConnectionDetector cd;
    GeneralFunctions gnfn;
    String uid;

    /**
     * Shared parse targets; jsonResult is overwritten by whichever background task finishes last.
     */
    JSONObject jsonResult,txn_data,txn_data2,trnsfr,rslt,user_data,recharge_data;

    MediaPlayer mp;

    /**
     * Intent data must be read before the views are filled, because the texts and the quick and
     * currency checks below all use those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation_international);



        getIntentData();
        ab = getSupportActionBar();


        // Enabling Up / Back navigation
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        // Setting Navigation Drawer Toggle Title

        ab.setTitle("Confirm Recharge");

        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#009FE3"));
        ab.setBackgroundDrawable(drawable);
        cd = new ConnectionDetector(this);
        gnfn=new GeneralFunctions(this);
        try
        {
           // send_value arrives as a string, for example "25.5", which becomes 25.5 and is shown
           // below as "25.50SAR".
           Recharge_Amount_Conerted=Double.parseDouble(send_value);
        }
        catch (Exception e)
        {

        }
        // One receiver handles both local actions; onResume registers it for each of them and
        // onPause removes it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    String title = intent.getStringExtra("title");

                    // String.matches needs the whole title to equal the pattern, so a title that
                    // only contains one of these words falls through to the log branch.
                    if (title.matches("HIPAY"))
                    {
                        showDialog2(message);
                    }
                    else if(title.matches("HIPAY-WALLET"))
                    {
                        // The wallet dialog's accept and reject handlers send table_id as "id", so
                        // it has to be stored before that dialog is shown.
                        table_id=intent.getStringExtra("table_id");
                        showDialogWallet(message);
                    }
                    else if(title.matches("HIPAY-WALLET-RESPONSE"))
                    {
                        showDialog2(message);
                    }
                    else
                    {
                        Log.e("robin","4");
                    }

                }
            }
        };

        textNumber = (TextView)findViewById(R.id.text_number);
        textOperator = (TextView)findViewById(R.id.text_operator);
        textAmount = (TextView)findViewById(R.id.text_amount);
        textCurrency=(TextView)findViewById(R.id.cur_val);
        buttonProceed = (Button)findViewById(R.id.button_proceed);
        ly_2 = (LinearLayout)findViewById(R.id.ly_2);

        txt1 = (TextView)findViewById(R.id.txt1);

        txt2 = (TextView)findViewById(R.id.txt2);
        txt3 =(TextView)findViewById(R.id.txt3);
        txt_op =(TextView)findViewById(R.id.txt_op);
        opr=(TextView)findViewById(R.id.operator);
        txt_cir =(TextView)findViewById(R.id.cir);
        circle= (TextView)findViewById(R.id.text_circle);


        Typeface tf = Typeface.createFromAsset(getAssets(),"Manjari-Bold.ttf");
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        txt3.setTypeface(tf);
        textNumber.setTypeface(tf);
        textAmount.setTypeface(tf);
        textOperator.setTypeface(tf);
        textCurrency.setTypeface(tf);
        txt_op.setTypeface(tf);
        opr.setTypeface(tf);
        txt_cir.setTypeface(tf);
        circle.setTypeface(tf);
        opr.setText(operator_name);
        circle.setText(plan);




        context=this;
        activity=this;

        // Credentials, product name, PIN and user id come from the private preferences that an
        // earlier screen wrote; keys that are absent read as null.
        sharedPreferences =getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        name = sharedPreferences.getString("USERNAME", null);
        password = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);
        uid = sharedPreferences.getString("uid", null);
        pin = sharedPreferences.getString("pin", null);
        user_id=sharedPreferences.getString("user_id", null);

        // Balance lookup uses the stored username as both subscriber and user id, with the stored
        // password.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actionId", "getBalanceWithPassword");
        params.put("subscriberId", name);
        params.put("Password", password);
        params.put("userId", name);
        params.put("Domain", "203.0.113.10");

        textNumber.setText(number);
        // The %.2f format always prints two decimals, so 25.5 shows as "25.50" followed by the
        // fixed "SAR" suffix.
        textAmount.setText(String.format("%.2f", Recharge_Amount_Conerted)+"SAR");
        textCurrency.setText(receive_currencyIso+" value");
        textOperator.setText(amount);
        Log.e("amount",""+amount);



                    // For AED recipients the operator amount and currency label keep their layout
                    // visibility; otherwise quick mode ("1") hides them and any other value shows
                    // them.
                    if (receive_currencyIso.equalsIgnoreCase("aed"))
                    {

                    }else
                    {
                        if(quick.matches("1"))
                        {
                            textOperator.setVisibility(View.GONE);
                            textCurrency.setVisibility(View.GONE);
                        }else
                        {
                            textOperator.setVisibility(View.VISIBLE);
                            textCurrency.setVisibility(View.VISIBLE);
                            textOperator.setText(amount);
                        }
                    }




         // The balance fetch runs on every open of the screen, only when a connection is reported,
         // and its result is stored rather than shown.
         if (cd.isConnectingToInternet()) {

             new HTTPRequest(context, params, null, HTTPRequest.METHOD.POST, new HTTPCallback() {
                 public void onConnectionStarted() {

                 }

                 public void onConnectionFailed() {

                 }

                 // An "error" status shows the server's response text; a "success" status stores
                 // the Balance field under "balance"; any other status or a missing status does
                 // nothing.
                 public void onCompleted(JSONObject response) {
                     if(response.has("status"))
                     {
                         String status= response.optString("status");
                         if(status.equals("error"))
                         {
                             Toast.makeText(activity,response.optString("response"),Toast.LENGTH_SHORT).show();
                         }else if(status.equals("success"))
                         {


                             try {
                                 JSONObject mainObject = response.optJSONObject("response");
                                 // Balance and CurrencyType are read from the top level of the
                                 // response, not from the nested response object.
                                 String balance= response.optString("Balance");
                                 String Currency= response.optString("CurrencyType");
                                 editor.putString("balance", balance);
                                 editor.commit();


                             } catch (Exception e) {
                                 e.printStackTrace();
                             }




                         }
                     }

                 }
             }).execute(GlobalDeclarations.GET_BALANCE);
         }else
         {
             Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
         }

        // The button text doubles as state: "Proceed" starts the transfer, "Back" returns home,
        // and "Processing.." or "Completed" make a click do nothing.
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Disabling the button and changing its text first keeps a second tap from
                    // posting the same transfer twice.
                    if (buttonProceed.getText().equals("Proceed")) {
                        buttonProceed.setEnabled(false);
                        buttonProceed.setText("Processing..");
                        try {
                            Integer balance_amt = Integer.parseInt(sharedPreferences.getString("balance", null));
                            Integer recharge_amt = Integer.parseInt(amount);

                        } catch (Exception e) {

                        }

                        // Request fields come from the intent extras, the stored login and the
                        // converted amount; the token falls back to an empty string when none is
                        // stored.
                        if(cd.isConnectingToInternet())
                        {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("SkuCode", SkuCode);
                            params.put("SendValue", send_value);
                            params.put("SendCurrencyIso", currencyIso);
                            params.put("AccountNumber", number);
                            params.put("DefaultDisplayText", DefaultDisplayText);
                            params.put("country", iso_code);
                            params.put("provider", provider_code);
                            params.put("user_id", user_id);
                            params.put("to", name);
                            params.put("topassword", password);
                            params.put("amount_usd", String.valueOf(Recharge_Amount_Conerted));
                            params.put("access_token", sharedPreferences.getString("token", ""));
                            params.put("device_id", gnfn.getDeviceID());
                            // Product names are compared without regard to case, so "NEWDX" and
                            // "newdx" pick the same pair, and any unmatched or empty name uses the
                            // common pair.
                            if(product_name.equalsIgnoreCase("newdx"))
                            {
                                params.put("from_id", newdx_user);
                                params.put("from_password", newdx_password);
                            }
                            else if(product_name.equalsIgnoreCase("MINI10"))
                            {
                                params.put("from_id", mini_user);
                                params.put("from_password", mini_password);
                            }
                            else
                            {
                                params.put("from_id", common_user);
                                params.put("from_password", common_password);
                            }

                            // The request is started asynchronously and the activity does not wait
                            // for it: the result is set and finish() is called right after.
                            new HTTPRequest2(InternationalConfirmationActivity.this, params, null, HTTPRequest2.METHOD.POST, InternationalConfirmationActivity.this).execute(GlobalDeclarations.TRANSFER_AMOUNT);
                            // Returning uae_type lets the caller tell a started transfer apart
                            // from the home-button path, which returns type "back".
                            Intent sendBackResult = new Intent();
                            sendBackResult.putExtra("uae_type",uae_type);

                            setResult(Activity.RESULT_OK, sendBackResult);
                            finish();
                        }else
                        {
                            Toast.makeText(InternationalConfirmationActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }



                    } else if (buttonProceed.getText().equals("Back")) {
                        // "Back" is only reached after an exception in the Proceed path, and it
                        // opens the home screen instead of returning a result.
                        Intent i = new Intent(getApplicationContext(), NavigationHome.class);
                        startActivityForResult(i, 0);
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } catch (Exception e1) {
                    // Any exception while building or sending the request, including a null
                    // product name, re-enables the button and turns it into a "Back" button.
                    buttonProceed.setEnabled(true);
                    buttonProceed.setText("Back");
                }
            }
        });





    }

    /**
     * Only the action-bar home item is handled here; every item is still passed on to the
     * superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                Intent sendBackResult = new Intent();
                // The "back" marker tells the caller the user left without confirming.
                sendBackResult.putExtra("type","back");

                setResult(Activity.RESULT_OK, sendBackResult);
                finish();
                break;
        }
        // The superclass result is returned even after handling home, so the return value comes
        // from BaseActivity.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Registering the receiver on resume and removing it on pause means push messages are shown
     * only while this screen is in the foreground.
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

        // clearing the notification tray
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // LocalBroadcastManager removes every registration of this receiver in one call, which
        // covers both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // notification dialog

    public void showDialog2(String msg) {
        // Creating alert Dialog with one Button

        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        // Shows a push message in a dialog that cannot be cancelled, so the user has to press its
        // OK button.
        dialog.setCancelable(false);

        // A sound plays each time the dialog opens, before the layout is built.
        audioPlayer();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.popup_alert, null);

        Button btn_ok=(Button)dialoglayout.findViewById(R.id.later);

        TextView tick=(TextView)dialoglayout.findViewById(R.id.ticket);
        Log.e("robin",""+msg);
        // contains() is case-sensitive, so each spelling needs its own branch, and the first match
        // wins. For example, "Recharge complete: success" is handled by the "complete" branch and
        // only that word is highlighted. Success words are coloured green and failure words red; a
        // message with none of them is shown without any colour.
        if (msg.contains("complete"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(tick, "complete", "1");
        }
        else  if (msg.contains("success"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(tick, "success", "1");
        }
        else  if (msg.contains("SUCCESS"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(tick, "SUCCESS", "1");
        }
        else  if (msg.contains("failed"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.RED);
            setHighLightedText(tick, "failed", "0");
        }
        else if(msg.contains("FAILED"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.RED);
            setHighLightedText(tick, "FAILED", "0");
        }
        else if(msg.contains("Failed"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.RED);
            setHighLightedText(tick, "Failed", "0");
        }
        else if(msg.contains("failure"))
        {
            tick.setText(msg);
            tick.setTextColor(Color.RED);
            setHighLightedText(tick, "failure", "0");
        }
        else  {
            tick.setText(msg);

        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Marking the dialog as dismissed lets a response that arrives later finish the
                // activity in onCompleted.
                is_dismissed = true;
                dialog.dismiss();
                // The activity finishes here only if the transfer response has already arrived;
                // otherwise onCompleted finishes it once it arrives.
                if (is_complete) {
                    Intent sendBackResult = new Intent();

                    setResult(Activity.RESULT_OK, sendBackResult);
                    finish();
                }

            }
        });


        dialog.setView(dialoglayout,0,0,0,0);

        dialog.show();
    }


    // Audio

    public void audioPlayer(){
        //set up MediaPlayer

        Log.e("success","1");
        // Plays the bundled notification sound at full volume on both channels; any failure is
        // only logged, so the dialog still appears without sound.
        try {
            mp = new MediaPlayer();
            mp.reset();

            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The player built above is replaced by the one that create() returns already
            // prepared, so start() can be called without prepare().
            mp =MediaPlayer.create(this, R.raw.finalplay);
            mp.setVolume(1f, 1f);
            mp.start();

        } catch (Exception e) {
            Log.e("except",""+e);
        }
    }




    /**
     * Copies all recharge details from the launching intent into fields, then onCreate and the
     * request builders read them.
     */
    private void getIntentData()
    {

        Bundle extras = getIntent().getExtras();


        Log.e("heree 1","1");


        number = extras.getString("number");
        amount = extras.getString("amount");
        SkuCode = extras.getString("sk");
        Log.e("sku_intl",""+SkuCode);
        Log.e("amount here",""+amount);
        send_value = extras.getString("send_value");
        currencyIso = extras.getString("currency");
        receive_currencyIso = extras.getString("ciso");
        DefaultDisplayText = extras.getString("DefaultDisplayText");
        country_code=extras.getString("country_code");
        iso_code=extras.getString("iso_code");
        provider_code=extras.getString("provider_code");
        operator_name=extras.getString("operator_name");
        plan=extras.getString("plan");
        uae_type=extras.getString("uae_type");
        // A missing "quick" key defaults to "0", which onCreate treats as normal mode and keeps
        // the amount rows visible.
        if(extras.containsKey("quick"))
        {
            quick=extras.getString("quick");
        }else
        {
            quick="0";
        }

        Log.e("uae type heree",""+uae_type);
    }

    @Override
    public void onConnectionStarted() {
    }

    @Override
    public void onConnectionFailed() {

    }
    

    /**
     * Runs when HTTPRequest2 delivers the transfer response; the button is marked "Completed" so
     * later clicks do nothing.
     */
    @Override
    public void onCompleted(JSONObject response) {
        buttonProceed.setText("Completed");
        // Setting this first lets the result dialog's OK button finish the activity if the push
        // result comes after this response.
        is_complete=true;
        // UAE transfers report a plain status string; every other country is read from a
        // TransferRecord object or from a status and message pair.
        if(iso_code.equalsIgnoreCase("AE"))
        {
            // A "pending" status (in any case) only asks the user to wait, leaving the final
            // outcome to a push message.
            if (response.optString("status").equalsIgnoreCase("pending")) {
                Toast.makeText(this, "Please wait.Request in process", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, response.optString("status"), Toast.LENGTH_SHORT).show();

                // Finishing only after the result dialog was dismissed keeps the dialog on screen
                // until the user has read it.
                if (is_dismissed) {
                    Intent sendBackResult = new Intent();

                    setResult(Activity.RESULT_OK, sendBackResult);
                    finish();
                }
            }
            if (is_dismissed)
            {
                Intent sendBackResult = new Intent();

                setResult(Activity.RESULT_OK, sendBackResult);
                finish();
            }
        }else
        {
            // A TransferRecord's ProcessingState serves as both status and message; if the record
            // is missing, the top-level status and message are used instead.
            try {
                trnsfr = response.getJSONObject("TransferRecord");
                status = trnsfr.getString("ProcessingState");
                message = status;
            } catch (JSONException e) {
                // no transfer record: fall back to the plain status and message
                try {
                    status = response.getString("status");
                    message = response.getString("message");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

            // status and message are fields, so if both lookups fail they keep any earlier values,
            // and an empty status shows no toast.
            if (status != null && !status.matches("")) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                if (is_dismissed) {
                    Intent sendBackResult = new Intent();

                    setResult(Activity.RESULT_OK, sendBackResult);
                    finish();
                }

                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }

        }




    }


    /**
     * Only pops a fragment from the back stack; when the stack is empty the press is consumed and
     * the activity stays open.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack();
        }



    }
    /**
     * Shows a wallet request pushed to the device and lets the user accept or reject it through
     * OutwardSync2.
     */
    public void showDialogWallet(String msg) {
        // Creating alert Dialog with accept and reject buttons
        Log.e("success","2");
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.popup_wallet_request, null);

        Button btn_accept=(Button)dialoglayout.findViewById(R.id.btn_accept);

        TextView tv_des=(TextView)dialoglayout.findViewById(R.id.des);
        Button btn_reject=(Button)dialoglayout.findViewById(R.id.btn_reject);
        ImageButton close=(ImageButton)dialoglayout.findViewById(R.id.close);

        tv_des.setText(msg);

        // Every request answered from this dialog is sent with the type "credit".
        type="credit";



        // Closing the dialog leaves is_dismissed unchanged, unlike accepting or rejecting.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // OutwardSync2 reads wallet_request, type and table_id from fields on its background
        // thread, so they must be set before execute() is called.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cd.isConnectingToInternet())
                {
                    // "1" marks an accepted request; the reject handler sends "2".
                    wallet_request="1";
                    new OutwardSync2().execute("https://wallet.example/Hipay_api/alter_requests");
                    is_dismissed=true;
                    dialog.dismiss();
                }else
                {
                    is_dismissed=true;
                    Toast.makeText(InternationalConfirmationActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });


        // Rejecting works like accepting but sends status "2"; without a connection the dialog
        // still closes and counts as dismissed.
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cd.isConnectingToInternet())
                {
                    wallet_request="2";
                    new OutwardSync2().execute("https://wallet.example/Hipay_api/alter_requests");
                    is_dismissed=true;
                    dialog.dismiss();
                }else
                {
                    is_dismissed=true;
                    Toast.makeText(InternationalConfirmationActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }


            }
        });


        dialog.setView(dialoglayout,0,0,0,0);

        dialog.show();
    }

    /**
     * Makes every occurrence of a word twice as large and colours it. Check "0" gives red and
     * anything else gives green; matches() compares the whole string, so "00" also counts as
     * green.
     */
    public void setHighLightedText(TextView tv, String textToHighlight,String Check) {
        String tvt = tv.getText().toString();
        // The first lookup only decides whether the loop starts at all; when the word is absent
        // the text is left as it is.
        int ofe = tvt.indexOf(textToHighlight, 0);
        int ofs = 0;

        Spannable wordToSpan = new SpannableString(tv.getText());

        // Each pass searches from just after the previous match. Example: "Recharge success,
        // success" with "success" finds index 9 (span 9 to 16), then searches from 10 and finds 18
        // (span 18 to 25), then searches from 19, finds nothing and stops.
        for (; ofs < tvt.length() && ofe != -1; ofs = ofe + 1)
        {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
            {
                break;

            }
            else
            {
                // Span ends are exclusive, so ofe + length covers exactly the matched word.
                wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe + textToHighlight.length(), 0);

                if(Check.matches("0"))
                {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                }
                else
                {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0);
                }



                // The text is reset after each match with all spans so far, so the view always
                // shows the latest spanned copy.
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);

            }

        }

    }

    // saves the recharge details
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Created in the constructor, so the task must be built on a thread that can create UI
         * objects, as with the activity itself.
         */
        private ProgressDialog prgDialog;

        /**
         * Posts the finished recharge's details to a save endpoint and then routes the user by the
         * reply.
         */
        public OutwardSync() {

            prgDialog = new ProgressDialog(InternationalConfirmationActivity.this, R.style.CustomDialog);


        }





        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so it stays up until onPostExecute
            // dismisses it.
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        /**
         * Builds the JSON body from fields set on the main thread, including txn_id, ref_no and
         * send_status, then posts it with JsonParser on the background thread.
         */
        @Override
        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jsonParser = new JsonParser(InternationalConfirmationActivity.this);

             // The username is read into the shared user field, but the body uses name, which
             // onCreate loaded from the same preference key.
             user = sharedPreferences.getString("USERNAME", null);

            JSONObject postData = new JSONObject();
            Log.e("currency_iso",""+receive_currencyIso);
            try {
                postData.put("mobile",number);
                postData.put("amount",amount);
                postData.put("username", name);
                postData.put("SkuCode",SkuCode);
                postData.put("currencyIso",receive_currencyIso);
                postData.put("send_value",send_value);
                postData.put("txn_id",txn_id);
                postData.put("ref_no",ref_no);
                postData.put("status",send_status);
                postData.put("to", name);
                postData.put("topassword", password);
                postData.put("amount_usd", String.valueOf(Recharge_Amount_Conerted));
                postData.put("send_iso", currencyIso);
                postData.put("access_token",sharedPreferences.getString("token", ""));
                postData.put("device_id",gnfn.getDeviceID());

                // Uses the same case-insensitive product-name choice of from credentials as the
                // Proceed request.
                if(product_name.equalsIgnoreCase("newdx"))
                {
                    postData.put("from_id", newdx_user);
                    postData.put("from_password", newdx_password);
                }
                else if(product_name.equalsIgnoreCase("MINI10"))
                {
                    postData.put("from_id", mini_user);
                    postData.put("from_password", mini_password);
                }
                else
                {
                    postData.put("from_id", common_user );
                    postData.put("from_password", common_password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonParser.OutwardSyncJSON("https://testing.example/iGold/Api/saveRechargeDetails", postData);


        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(HashMap<String, String> resultMap) {
            super.onPostExecute(resultMap);
            prgDialog.dismiss();

            // A null map means the call produced no result at all; a non-null map carries an HTTP
            // status name under "Status" and the body under "Result".
            if (resultMap != null) {
                String status = resultMap.get("Status");
                String result = resultMap.get("Result");
                // APIResponse.valueOf needs the status text to match a constant name exactly, or
                // it throws.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                    try {
                        jsonResult = new JSONObject(result);
                        st=jsonResult.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The reply's "status" must be exactly "true" for the save to count as
                    // successful.
                    if (st.matches("true")) {
                        // With the PIN flag set, the raw data_int string is passed to the PIN
                        // screen and this activity stays open; otherwise the user goes home and
                        // this screen finishes.
                        if(flag_pin==1)
                        {
                            Intent i = new Intent(InternationalConfirmationActivity.this , InternationalPinActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", data_int);

                            i.putExtras(bundle);
                            startActivity(i);
                        }
                        else
                        {

                            Intent i = new Intent(getApplicationContext(), NavigationHome.class);
                            startActivityForResult(i, 0);
                            finish();
                            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        }



                    } else {
                        Toast.makeText(InternationalConfirmationActivity.this , "No Data Found", Toast.LENGTH_SHORT).show();


                    }
                } else {
                    Toast.makeText(InternationalConfirmationActivity.this, result, Toast.LENGTH_SHORT).show();

                }


            } else {
                Toast.makeText(InternationalConfirmationActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();


            }

        }
    }

    // accepts or rejects a wallet request
    private class OutwardSync2 extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Shown from onPreExecute and dismissed in onPostExecute, whatever the result.
         */
        private ProgressDialog prgDialog;

        public OutwardSync2() {

            prgDialog = new ProgressDialog(InternationalConfirmationActivity.this, R.style.CustomDialog);


        }





        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        /**
         * Sends the user's accept or reject choice for the wallet request identified by table_id.
         */
        @Override
        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jsonParser = new JsonParser(InternationalConfirmationActivity.this);


            JSONObject postData = new JSONObject();

            try {
                // wallet_request is "1" for accept or "2" for reject, as set by the dialog buttons
                // just before execute().
                postData.put("status",wallet_request);
                postData.put("type",type);

                // user_id is read from preferences again here, not taken from the field loaded in
                // onCreate.
                postData.put("user_id", sharedPreferences.getString("user_id", null));

                postData.put("id",table_id);
                postData.put("access_token",sharedPreferences.getString("token", ""));
                postData.put("device_id",gnfn.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // JsonParser returns a map with "Status" and "Result" keys, which onPostExecute reads.
            return jsonParser.OutwardSyncJSON("https://wallet.example/Hipay_api/alter_requests", postData);


        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(HashMap<String, String> resultMap) {
            // The progress dialog is dismissed first so that every outcome below leaves the screen
            // usable.
            super.onPostExecute(resultMap);
            prgDialog.dismiss();
            Log.e("result",""+resultMap);
            if (resultMap != null) {
                String status = resultMap.get("Status");
                String result = resultMap.get("Result");
                // On HTTP OK the server's "message" is shown; a body without that key only logs
                // the exception, and a non-OK status shows the raw result text.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                    try {
                        jsonResult = new JSONObject(result);
                        Log.e("response isss",""+jsonResult);

                        // The toast shows the server's own message rather than a fixed text.
                        Toast.makeText(InternationalConfirmationActivity.this, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(InternationalConfirmationActivity.this, result, Toast.LENGTH_SHORT).show();

                }


            } else {
                Toast.makeText(InternationalConfirmationActivity.this, "An error occured please try again .", Toast.LENGTH_SHORT).show();


            }

        }
    }




}
