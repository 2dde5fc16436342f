/*
 * Verifies a one-time code for the mobile number passed in the launching intent, and can fill that
 * code in from an incoming SMS. The verify button and the resend link both post through
 * HTTPRequest2 with this activity as the HTTPCallback. otp_type, set to "0" for verify and "1" for
 * resend before each request, tells onCompleted which reply it is handling. SMSReceiver is
 * registered in onResume and unregistered in onPause, so codes are read only while the screen is
 * in the foreground. A successful verification opens LoginActivity.
 */
package com.pelberen;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements  HTTPCallback {

    String pin,uid,user_id,mobile;
    Button ver;
    Intent intent_sign;
    ConnectionDetector cd;
    EditText otp_val;
    /**
     * otp_type is shared between the click handlers and onCompleted. otp2 is written both by the
     * verify click and by the SMS receiver.
     */
    String otp_final,url,url2,otp2,otp_type,st,msg,receiver_id,sender_id, sender_mobile,type= "0";
    View rootview;
    TextView resend;
    ProgressBar prgDialog;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    String otpRefNo;
    SMSReceiver smsReceiver;
    /**
     * Request codes compared in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private SharedPreferences sharedPreferences2;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        intent_sign = getIntent();
        // Sent unchanged in both the verify and resend requests; it is null if the extra is
        // absent.
        mobile = intent_sign.getStringExtra("mobile");
        cd = new ConnectionDetector(OtpActivity.this);
        uid = sharedPreferences.getString("uid",null);
        pin = sharedPreferences.getString("pin",null);

        // One dialog serves both requests: it is shown before each execute and dismissed in
        // onCompleted.
        progressDialog = new ProgressDialog(OtpActivity.this);
        progressDialog.setMessage("Collecting Data.....");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        url = "https://wallet-api.example/Hipay_api/verifyOTP";
        url2 = "https://wallet-api.example/Hipay_api/resendOTP";
        permissionStatus = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        prgDialog = (ProgressBar) findViewById(R.id.progressBar);
        otp_val = (EditText)findViewById(R.id.otp);
        ver = (Button) findViewById(R.id.ver);
        resend = (TextView) findViewById(R.id.resend);
        smsReceiver = new SMSReceiver();

        ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                otp2 = otp_val.getText().toString().trim();
                // Set before the request, so onCompleted reads it when the reply arrives.
                otp_type = "0";
                if (cd.isConnectingToInternet()) {
                    // validate only rejects an empty field; it does not check length or digits.
                    if (validate()) {
                        HashMap<String, String> values = new HashMap<String, String>();

                        values.put("otp", otp2);
                        values.put("mobile", mobile);
                        progressDialog.show();
                        // The activity serves as both the context and the callback, so the reply
                        // arrives in onCompleted.
                        HTTPRequest2 http = new HTTPRequest2(OtpActivity.this, values, null, HTTPRequest2.METHOD.POST, OtpActivity.this);
                        http.execute(url);
                    }
                } else {
                    Toast.makeText(OtpActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Resend posts only the mobile number.
                otp_type = "1";

                if (cd.isConnectingToInternet()) {

                    HashMap<String, String> values = new HashMap<String, String>();

                    values.put("mobile", mobile);
                    Log.e("data1", "" + values);
                    progressDialog.show();
                    HTTPRequest2 http = new HTTPRequest2(OtpActivity.this, values, null, HTTPRequest2.METHOD.POST, OtpActivity.this);
                    http.execute(url2);

                }else{
                    Toast.makeText(OtpActivity.this,"No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCompleted(JSONObject response) {
        Log.e("otp_result", "" + response);
        // Dismissed before the status check, so a reply without "status" still closes the spinner.
        progressDialog.dismiss();
        if (response.has("status")) {
            try {
                // In resend mode the confirmation toast shows whatever the status value is. In
                // verify mode the status must equal "true", ignoring case.
                if (otp_type.matches("1")) {
                    Toast.makeText(OtpActivity.this, "OTP sent to your number", Toast.LENGTH_SHORT).show();
                }else if (response.getString("status").equalsIgnoreCase("true")) {
                    Toast.makeText(OtpActivity.this, "Sender reistered successfully", Toast.LENGTH_SHORT).show();
                    // LoginActivity is started without finishing this activity.
                    Intent intent = new Intent(OtpActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(OtpActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }
    /**
     * Only shows a toast confirming the permission.
     */
    private void proceedAfterPermission() {
        //We've got the permission, now we can proceed further
        Toast.makeText(OtpActivity.this, "We got the read sms Permission", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled, and only the first result is checked.
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the settings screen returns, the storage permission is checked again before
        // proceeding.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    // Listen for incoming SMS so the OTP can be filled in automatically
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Paired with unregisterReceiver in onPause. Keeping the two balanced avoids unregistering
        // a receiver that was never registered, which throws.
        registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }
    private class SMSReceiver extends BroadcastReceiver
    {
        private Bundle bundle;
        private SmsMessage currentSMS;
        private String message;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every other action delivered to this receiver.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                bundle = intent.getExtras();
                if (bundle != null)
                {
                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // A bundle without "pdus" is ignored.
                    if (pdus != null) {
                        // The progress bar is hidden as soon as any SMS with PDUs arrives, whoever
                        // sent it.
                        prgDialog.setVisibility(View.GONE);

                        for (Object pdu : pdus) {
                            currentSMS = getIncomingMessage(pdu, bundle);
                            String senderNum = currentSMS.getDisplayOriginatingAddress();
                            message = currentSMS.getDisplayMessageBody();
                            // Both sides are lowercased, so the sender match ignores case;
                            // messages from other senders are skipped.
                            if (senderNum.toLowerCase().contains("Hi PAY".toLowerCase())) {
                                if (message.contains("Code")) {
                                    try {
                                        // For example, "Your Code: 1234 is valid" splits into
                                        // "Your " and " 1234 is valid"; trimming and taking four
                                        // characters gives "1234". Text with no "Code:" or fewer
                                        // than four characters after it throws, and the catch
                                        // below shows the manual-entry toast.
                                        String[] otp = message.split("Code:");
                                        otp2 = otp[1].trim().substring(0, 4);

                                        // Requires exactly four digits; "12a4" falls to the
                                        // manual-entry toast.
                                        if(otp2.matches("[0-9]+") && otp2.length() == 4){
                                            otp_final = otp2;
                                            // Only fills the field. The user still taps verify to
                                            // submit it.
                                            otp_val.setText(otp_final);
                                        }else{
                                            prgDialog.setVisibility(View.GONE);
                                            Toast.makeText(OtpActivity.this, "Couldn't fetch OTP. Please enter OTP", Toast.LENGTH_LONG).show();
                                        }
                                    }catch(Exception e){
                                        Toast.makeText(OtpActivity.this, "Couldn't fetch OTP. Please enter OTP", Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }

                        // Stops an ordered broadcast from passing on to receivers after this one.
                        abortBroadcast();
                    }
                }
            }
        }
    }
    @SuppressWarnings("deprecation")
    private SmsMessage getIncomingMessage(Object aObject, Bundle bundle) {
        SmsMessage currentSMS;
        // From API 23 the PDU format comes from the "format" extra; older versions use the
        // single-argument parser.
        if (Build.VERSION.SDK_INT >= 23) {
            String format = bundle.getString("format");
            currentSMS = SmsMessage.createFromPdu((byte[]) aObject,format);
        }
        else
        {
            currentSMS = SmsMessage.createFromPdu((byte[]) aObject);
        }
        return currentSMS;
    }
    /**
     * Marks the field with an error and returns false when the trimmed text is empty.
     */
    private boolean validate() {
        if (otp_val.getText().toString().trim().isEmpty()) {
            otp_val.setError("Enter OTP");
            return false;
        }
        return true;
    }

}
