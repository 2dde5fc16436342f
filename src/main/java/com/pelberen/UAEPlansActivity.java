/*
 * Shows the web page named by the "url" intent extra in a WebView with JavaScript and zoom
 * enabled. While in the foreground it listens for local broadcasts. A "pushNotification" titled
 * HIPAY or HIPAY-WALLET-RESPONSE opens a status popup with its key word coloured and enlarged. One
 * titled HIPAY-WALLET opens an accept/reject dialog, which posts the choice to the server on a
 * background task. table_id, type and wallet_request are set by the UI handlers and read later by
 * that task's worker thread, so they carry state between the two.
 */
package com.pelberen;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Service.APIResponse;
import Service.JsonParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.NotificationUtils;

public class UAEPlansActivity extends AppCompatActivity {
    WebView wb;
    String url;
    ProgressBar prgs;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    Context context;
    Integer selected_radio_button;
    /**
     * Both are set when a wallet dialog is shown and read by OutwardSync's background thread as
     * the "type" and "id" fields.
     */
    String type,table_id;
    private SharedPreferences sharedPreferences;
    GeneralFunctions gnfn;
    ConnectionDetector cd;
    ActionBar ab;
    /**
     * "1" after accept, "2" after reject; it is set just before OutwardSync starts.
     */
    String wallet_request;
    JSONObject jsonResult;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaeplans);

        ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009FE3")));
        ab.setTitle("Plans");
        prgs=(ProgressBar)findViewById(R.id.progressBar1);

        prgs.setVisibility(View.VISIBLE);

        cd=new ConnectionDetector(UAEPlansActivity.this);
        gnfn = new GeneralFunctions(UAEPlansActivity.this);
        // Supplies user_id and token for the wallet request body.
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // A single receiver serves both filters registered in onResume and tells them apart by the
        // intent action.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration completed

                    // now subscribe to `global` topic to receive app wide notifications

                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    // String.matches needs the whole title to match. These patterns have no
                    // special regex characters ('-' is literal outside brackets), so each works as
                    // an exact comparison.
                    if(title.matches("HIPAY")) {

                        showDialog2(message);
                    }
                    else  if(title.matches("HIPAY-WALLET")) {

                        // Stored for the wallet request's "id" field. A later HIPAY-WALLET
                        // broadcast overwrites it, so the request sends the id of the most recent
                        // one.
                        table_id=intent.getStringExtra("table_id");
                        Log.e("success","1");
                        Log.e("success", "" + message);

                        showDialogWallet(message);
                    }
                    else  if(title.matches("HIPAY-WALLET-RESPONSE")) {
                        Log.e("ok","3");
                        showDialog2(message);
                    }

                }
            }
        };

        // The page is loaded only when connected. Otherwise the WebView is never set up and the
        // progress bar stays visible.
        if (cd.isConnectingToInternet())
        {


            url=getIntent().getStringExtra("url");

            wb=(WebView)findViewById(R.id.webView1);
            wb.getSettings().setJavaScriptEnabled(true);
            wb.getSettings().setLoadWithOverviewMode(true);
            wb.getSettings().setUseWideViewPort(true);
            wb.getSettings().setBuiltInZoomControls(true);
           wb.getSettings().setPluginState(WebSettings.PluginState.ON);
           // The custom client keeps link navigation inside this WebView.
           wb.setWebViewClient(new HelloWebViewClient());
            wb.loadUrl(url);
            // loadUrl starts loading asynchronously, so the bar is hidden as soon as the call
            // returns, not when the page finishes.
            prgs.setVisibility(View.GONE);
        }
        else
        {
            Toast.makeText(UAEPlansActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }

    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load each clicked link itself instead of passing it
            // to another app.
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Finishes with RESULT_OK and an empty intent, and still passes the item on to super.
        if(item.getItemId()==android.R.id.home)
        {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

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
        // Runs before super.onPause, so no broadcast opens a dialog while the activity is in the
        // background. This one call removes the receiver for both filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }

    /**
     * Looks for key words in a fixed order: complete, success, SUCCESS, failed, FAILED, Failed,
     * failure. The first match decides the colour: green (#189605) for the first three, red for
     * the rest, with that word enlarged by setHighLightedText. For example, "Recharge failed"
     * turns red with "failed" enlarged. The matching is case-sensitive, so "Success" matches
     * nothing, and such a message is shown plainly.
     */
    public void showDialog2(String m)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.popup_alert, null);

        Button ok = (Button) dialoglayout.findViewById(R.id.later);
        TextView msgN = (TextView) dialoglayout.findViewById(R.id.ticket);
        if((m.contains("complete"))) {
            msgN.setText(m);
            msgN.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(msgN,"complete","1");
        }
        else if((m.contains("success")))
        {
            msgN.setText(m);
            msgN.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(msgN,"success","1");

        }
        else if((m.contains("SUCCESS")))
        {
            msgN.setText(m);
            msgN.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(msgN,"SUCCESS","1");

        }
        else if((m.contains("failed")))
        {
            msgN.setText(m);
            msgN.setTextColor(Color.RED);
            setHighLightedText(msgN,"failed","0");


        }

        else if((m.contains("FAILED")))
        {
            msgN.setText(m);
            msgN.setTextColor(Color.RED);
            setHighLightedText(msgN,"FAILED","0");


        }
        else if((m.contains("Failed")))
        {
            msgN.setText(m);
            msgN.setTextColor(Color.RED);
            setHighLightedText(msgN,"Failed","0");


        }
        else if((m.contains("failure")))
        {
            msgN.setText(m);
            msgN.setTextColor(Color.RED);
            setHighLightedText(msgN,"failure","0");


        }


        else
        {
            msgN.setText(m);
        }
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });


        alertDialog.setView(dialoglayout, 0, 0, 0, 0);

        alertDialog.show();
    }
    /**
     * Builds a non-cancelable accept/reject dialog showing msg. Either button sends the decision
     * through OutwardSync if online and closes the dialog either way. The close button dismisses
     * it without sending.
     */
    public void showDialogWallet(String msg)
    {
        Log.e("success","2");
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.popup_wallet_request, null);

        Button ok = (Button) dialoglayout.findViewById(R.id.btn_accept);
        TextView des = (TextView) dialoglayout.findViewById(R.id.des);
        Button reject = (Button) dialoglayout.findViewById(R.id.btn_reject);
        ImageButton close=(ImageButton) dialoglayout.findViewById(R.id.close);


        des.setText(msg);
        // Every request from this dialog is sent with type "credit".
        type = "credit";
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

            }
        });


        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cd.isConnectingToInternet()) {
                    // Must be set before OutwardSync starts, because its worker thread reads this
                    // field when it builds the body.
                    wallet_request = "1";

                    new OutwardSync().execute("https://portal.example/mobile_api/alter_requests");
                    alertDialog.dismiss();


                }
                else
                {
                    Toast.makeText(UAEPlansActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();

                }


            }
        });


        reject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (cd.isConnectingToInternet()) {
                    wallet_request = "2";
                    new OutwardSync().execute("https://portal.example/mobile_api/alter_requests");
                    alertDialog.dismiss();

                } else {
                    Toast.makeText(UAEPlansActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();

                }
            }
        });



        alertDialog.setView(dialoglayout, 0, 0, 0, 0);

        alertDialog.show();
    }
    /**
     * Scans the TextView's current text for every occurrence of the word, left to right. Each hit
     * gets a 2x size span and a colour span: red when or is "0", green otherwise. Each search
     * resumes one character after the previous hit's start, so overlapping hits are found too; in
     * "failed, failed" the hits are at 0 and 8. If the word is absent, the first indexOf returns
     * -1 and the loop never runs.
     */
    public void setHighLightedText(TextView tv, String textToHighlight,String or) {

        String tvt = tv.getText().toString();

        int ofe = tvt.indexOf(textToHighlight, 0);

        Spannable wordToSpan = new SpannableString(tv.getText());
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);

            if (ofe == -1)
                break;
            else {
                //enlarge each occurrence
                wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe + textToHighlight.length(), 0);
                //red for "0", green otherwise
                if(or.matches("0"))
                {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                }
                else
                {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), ofe, ofe + textToHighlight.length(), 0);

                }
                //update the text
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }

    }

    /**
     * Posts the wallet decision on a background thread while a non-cancelable progress dialog
     * blocks the screen, then shows the server's reply as a toast.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Created when the task object is built in a click handler on the UI thread, before
         * onPreExecute shows it.
         */
        private ProgressDialog prgDialog = new ProgressDialog(UAEPlansActivity.this,R.style.CustomDialog);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        @Override
        protected HashMap<String, String> doInBackground(Object... params) {

            JsonParser jsonParser = new JsonParser(UAEPlansActivity.this);
            JSONObject jsonObj = new JSONObject();
            try
            {
                jsonObj.put("status",wallet_request);
                jsonObj.put("type",type);
                // user_id defaults to null and access_token to "" when the preference is missing.
                // JSONObject.put with a null value removes the key, so user_id is then left out of
                // the body.
                jsonObj.put("user_id",sharedPreferences.getString("user_id", null));
                jsonObj.put("id",table_id);
                jsonObj.put("access_token",sharedPreferences.getString("token",""));
                jsonObj.put("device_id",gnfn.getDeviceID());

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonParser.OutwardSyncJSON("https://portal.example/mobile_api/alter_requests", jsonObj);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            Log.e("result",""+result);

            // A null result shows a generic error. Otherwise the "Status" and "Result" entries
            // decide the message.
            if (result != null) {

                String Status=result.get("Status");
                String Result=result.get("Result");

                // Enum.valueOf throws IllegalArgumentException for a status that is not a constant
                // name, and NullPointerException when Status is null.
                if (APIResponse.valueOf(Status) == APIResponse.HTTP_OK)
                {
                    try
                    {
                        // On HTTP_OK the body must parse as JSON with a "message" key. Otherwise
                        // JSONException is logged and no toast appears.
                        jsonResult = new JSONObject(Result);
                        Log.e("response isss",""+jsonResult);
                        Toast.makeText(UAEPlansActivity.this,jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    // For any other status the raw Result string is shown as it is.
                    Toast.makeText(UAEPlansActivity.this, Result, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(UAEPlansActivity.this,"An error occured please try again .",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
