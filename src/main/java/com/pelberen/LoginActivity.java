/*
 * Runs one login round trip. login() checks the fields and the connection, shows a non-cancelable
 * progress dialog and posts the form. HTTPRequest2 then calls onCompleted or onConnectionFailed,
 * and both dismiss the dialog. On success the server's fields go into the main prefs, the
 * remember-me choice is recorded, and this screen is replaced by NavigationHome. onCreate may call
 * login() itself, so the views, preferences and helpers must be set up before that branch runs.
 */
package com.pelberen;

import Adapter.GeneralFunctions;
import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. The mobile number and password are posted to the login API through HTTPRequest2;
 * on success the user's details are kept in GlobalDeclarations.MY_PREFERENCE for the other
 * screens, and NavigationHome is opened with the notification count and the due amount.
 * "Remember me" keeps the login in "loginPrefs" (saveLogin), so the next start logs in again.
 */
public class LoginActivity extends AppCompatActivity implements HTTPCallback {
    EditText username, password;
    CheckBox remember;
    Button login_button;
    TextView signup_link, products_link;
    /**
     * These are trimmed copies taken in login(); onCompleted saves them rather than rereading the
     * fields.
     */
    String s_username, s_password;

    ProgressDialog progressDialog;
    ConnectionDetector cd;
    GeneralFunctions gnfn;
    SharedPreferences sharedPreferences, loginPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        remember = (CheckBox) findViewById(R.id.remember);
        login_button = (Button) findViewById(R.id.btn_login);
        signup_link = (TextView) findViewById(R.id.link_signup);
        products_link = (TextView) findViewById(R.id.link_products);

        cd = new ConnectionDetector(this);
        gnfn = new GeneralFunctions(this);
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);

        progressDialog = new ProgressDialog(this, R.style.CustomDialog);
        progressDialog.setMessage("Logging in...");
        // Because the dialog can't be cancelled, the user can't dismiss it and start a second
        // request while one is pending. Only the two callbacks close it.
        progressDialog.setCancelable(false);

        signup_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                // The sign-up link finishes this screen and the products link does not, so back
                // from sign-up doesn't return here.
                finish();
            }
        });
        products_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Courosel_main.class));
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // A new sign-up arrives with its number, which is verified with the OTP first.
        String mobile = getIntent().getStringExtra("mobile");
        // The mobile branch takes precedence over a saved login. A fresh sign-up never logs in
        // automatically; it only prefills the number and opens OtpActivity on top of this screen.
        if (mobile != null) {
            username.setText(mobile);
            Intent otp = new Intent(LoginActivity.this, OtpActivity.class);
            otp.putExtra("mobile", mobile);
            startActivity(otp);
        } else if (loginPreferences.getBoolean("saveLogin", false)) {
            // Missing keys give empty strings. Without the version extra, saved credentials only
            // prefill the form.
            username.setText(loginPreferences.getString("username", ""));
            password.setText(loginPreferences.getString("password", ""));
            remember.setChecked(true);
            // Coming from the start (Splashscreen passes the version), the saved login is used.
            if (getIntent().hasExtra("version")) {
                login();
            }
        }
    }

    public void login() {
        s_username = username.getText().toString().trim();
        s_password = password.getText().toString().trim();
        // Validation (message 100) is checked before connectivity (message 101). An offline user
        // with empty fields therefore sees the validation message.
        if (!gnfn.validate(s_username, s_password)) {
            Toast.makeText(LoginActivity.this, gnfn.toastMessage(100), Toast.LENGTH_SHORT).show();
        } else if (!cd.isConnectingToInternet()) {
            Toast.makeText(LoginActivity.this, gnfn.toastMessage(101), Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("username", s_username);
            data.put("password", s_password);
            data.put("device_id", gnfn.getDeviceID());
            progressDialog.show();
            // The activity is both context and callback, so the result comes back to onCompleted
            // or onConnectionFailed.
            new HTTPRequest2(LoginActivity.this, data, null, HTTPRequest2.METHOD.POST, LoginActivity.this)
                    .execute("https://wallet-api.example/Hipay_api/login");
        }
    }

    @Override
    public void onConnectionStarted() {
    }

    @Override
    public void onConnectionFailed() {
        // Only the dialog closes; the form stays filled so login can be pressed again, and no
        // message is shown.
        progressDialog.dismiss();
    }

    @Override
    public void onCompleted(JSONObject jsonObject) {
        Log.e("login", "" + jsonObject);
        progressDialog.dismiss();
        try {
            // A missing status makes getString throw, and the catch below only logs it. The dialog
            // is already dismissed, so the screen stays usable.
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("USERNAME", s_username);
                editor.putString("PASSWORD", s_password);
                // All thirteen keys must be present. The first missing one throws before commit,
                // so nothing from this response is saved and NavigationHome doesn't open.
                String[] keys = {"user_id", "token", "name", "user_type", "BPNAME", "CURRENCY", "BILLING_PLAN",
                        "flash", "flash1", "surcharge", "sellprice", "ksebprice", "sar_value"};
                for (String key : keys) {
                    editor.putString(key, jsonObject.getString(key));
                }
                editor.putString(GlobalDeclarations.API_KEY, jsonObject.getString("api_key"));
                // commit writes synchronously, so the values are stored before the next screen
                // starts.
                editor.commit();

                SharedPreferences.Editor loginPrefsEditor = loginPreferences.edit();
                // When the box is unchecked, saveLogin becomes false and both stored strings are
                // blanked, so an earlier remembered login is forgotten.
                loginPrefsEditor.putBoolean("saveLogin", remember.isChecked());
                loginPrefsEditor.putString("username", remember.isChecked() ? s_username : "");
                loginPrefsEditor.putString("password", remember.isChecked() ? s_password : "");
                loginPrefsEditor.commit();

                Intent home = new Intent(LoginActivity.this, NavigationHome.class);
                // count_new and due are read after both commits. If either is missing, the login
                // is already saved but this screen stays open.
                home.putExtra("count_new", jsonObject.getString("count_new"));
                home.putExtra("due", jsonObject.getString("due"));
                startActivity(home);
                finish();
            } else {
                // Any status other than success shows the server's message. If message is absent,
                // getString throws and nothing is shown.
                Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
