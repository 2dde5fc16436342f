/*
 * Collects a new account's name, email, phone and password, checks them on the device and posts
 * them to the sign-up endpoint. The same activity receives the reply through its HTTPCallback
 * methods. The sign-up button and the dialog built by showDialog2 follow the same order: check
 * connectivity, call validate(), then build the request map. validate() copies the trimmed field
 * text into the s_ strings that the map reads, so it must run before the map is filled. On a
 * "success" status onCompleted moves on to LoginActivity with the phone number; any other status
 * only shows the server's message.
 */
package com.pelberen;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own HTTPCallback, so each request built here reports back into
 * onConnectionStarted, onConnectionFailed and onCompleted below.
 */
public class SignupActivity extends AppCompatActivity implements HTTPCallback {
    TextView login_link;
        EditText name,mail,phone,pswd,cpswd;

    Button signup,signup_button;
    String Email_id, First_name, Last_name, Password1, Password2, Product_key,number,user_type,username_string;
        /**
         * Trimmed copies of the inputs, taken by validate(). The request map and the "mobile"
         * extra passed to LoginActivity both read these, so they hold whatever the most recent
         * validate() call saw.
         */
        String s_name, s_mail, s_phone, s_pswd,s_cpswd;

    ProgressDialog progressDialog;
    ConnectionDetector cd;
    /**
     * Holds the radio id that was checked when showDialog2 built its dialog.
     */
    private int selected_radio_button;
    JSONObject Json_content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        signup_button = (Button) findViewById(R.id.btn_signup);
        login_link = (TextView) findViewById(R.id.link_login);
        name = (EditText) findViewById(R.id.name);
        mail = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        pswd= (EditText) findViewById(R.id.pswd);
        cpswd= (EditText) findViewById(R.id.cpswd);

        Window window=this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SRC_ATOP keeps each field background's shape and alpha but paints it in this blue, so
        // all five underlines share one colour.
        name.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        mail.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        phone.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        pswd.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        cpswd.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);

        // Shared by both click handlers to check connectivity before any request is sent.
        cd = new ConnectionDetector(this);
        getIntent();

        login_link.setOnClickListener(new View.OnClickListener()
        {

            @Override

            public void onClick(View v)
            {

                Intent H2 = new Intent(getApplicationContext(), LoginActivity.class);

                // finish() follows straight away, so no result ever returns to this activity.
                // overridePendingTransition is called right after finish() so the slide animation
                // replaces the default close transition.
                startActivityForResult(H2,0);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });


        signup_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {

                        // Connectivity is checked before validation, so while offline the fields
                        // are not checked and their error marks stay as they were.
                        if (cd.isConnectingToInternet())
                        {
                            if(validate())
                            {
                                // On this path user_type is always "retailer"; only the dialog in
                                // showDialog2 sends the type the user picked.
                                final HashMap<String, String> data = new HashMap<String, String>();

                                data.put("email",s_mail);
                                data.put("password",s_pswd);
                                data.put("name", s_name);
                                data.put("mobile",s_phone);
                                data.put("user_type",  "retailer");
                                // The activity is passed twice: once as the context and once as
                                // the HTTPCallback that receives the reply.
                                HTTPRequest2 httpRequest = new HTTPRequest2(SignupActivity.this, data, null, HTTPRequest2.METHOD.POST, SignupActivity.this);
                                        httpRequest.execute(GlobalDeclarations.SIGNUP_URL);

                            }
                        }
                        else
                        {
                            Toast.makeText(SignupActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
        });

    }


    public void signup() {
    }
    /**
     * Builds a non-cancelable dialog from popup_selection in which the user picks distributer or
     * retailer before the same sign-up request is sent. user_type is first set from the radio
     * button checked when the dialog is built, and the change listener keeps it up to date. Any id
     * other than R.id.dis, including -1 when nothing is checked, gives "retailer".
     */
    public void showDialog2()
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.popup_selection, null);

        Button con = (Button) dialoglayout.findViewById(R.id.btn2);
        ImageButton cancel = (ImageButton) dialoglayout.findViewById(R.id.close);
        final RadioGroup group = (RadioGroup) dialoglayout.findViewById(R.id.rd_grp);

        RadioButton dis=(RadioButton) dialoglayout.findViewById(R.id.dis);
        RadioButton ret=(RadioButton) dialoglayout.findViewById(R.id.ret);

        selected_radio_button = group.getCheckedRadioButtonId();
        if(selected_radio_button==R.id.dis)
        {
            user_type="distributer";
        }
         else
        {
            user_type="retailer";
        }


        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.dis)
                {
                    user_type="distributer";
                }
                else
                {
                    user_type="retailer";
                }
            }
        });

        con.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

             if (cd.isConnectingToInternet())
                  {
                     // If validation fails the dialog stays open and the error marks land on the
                     // activity's fields behind it. The dialog is dismissed only once the request
                     // is about to start.
                     if(validate())
                      {
                        final HashMap<String, String> data = new HashMap<String, String>();

                        data.put("email",s_mail);
                        data.put("password",s_pswd);
                        data.put("name", s_name);
                        data.put("mobile",s_phone);
                         data.put("user_type",  user_type);
                         alertDialog.dismiss();
                        HTTPRequest2 httpRequest = new HTTPRequest2(SignupActivity.this, data, null, HTTPRequest2.METHOD.POST, SignupActivity.this);
                            httpRequest.execute(GlobalDeclarations.SIGNUP_URL);

                       }
                  }
                else
                  {
                   Toast.makeText(SignupActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                  }
            }

        });


        // Closes the dialog without sending anything. user_type keeps the last value the listener
        // set.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                alertDialog.dismiss();

            }
        });


        // Zero spacing on all four sides lets the inflated layout fill the dialog.
        alertDialog.setView(dialoglayout, 0, 0, 0, 0);

        alertDialog.show();
    }


        /**
         * Re-reads all five fields into the s_ strings and checks each one in turn, setting or
         * clearing that field's error. No check returns early, so every bad field is marked in one
         * pass. The method returns true only when all five checks pass.
         */
        public boolean validate()
        {
            boolean valid = true;


            s_name =  name.getText().toString().trim();
            s_mail = mail.getText().toString().trim();
            s_phone = phone.getText().toString().trim();
            s_pswd = pswd.getText().toString().trim();
            s_cpswd = cpswd.getText().toString().trim();

            // Example: "Al" (2 characters) fails and "Ali" passes. Only leading and trailing
            // spaces are trimmed, so inner spaces still count toward the length.
            if (s_name.isEmpty() || s_name.length() < 3) {
                name.setError("at least 3 characters");
                valid = false;
            } else {
                name.setError(null);
            }

            // The phone number needs at least 4 characters after trimming: "123" fails and "1234"
            // passes. Its digits or format are not checked.
            if (s_phone.isEmpty() || s_phone.length() < 4) {
                phone.setError("at least 3 characters");
                valid = false;
            } else {
                phone.setError(null);
            }

            // The address must fully match Android's EMAIL_ADDRESS pattern, not merely contain a
            // match.
            if (s_mail.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(s_mail).matches()) {
                mail.setError("enter a valid email address");
                valid = false;
            } else {
                mail.setError(null);
            }


            // Only the trimmed length is checked, from 4 to 10 inclusive. For example "abc" fails,
            // and so does an 11-character string.
            if (s_pswd.isEmpty() || s_pswd.length() < 4 || s_pswd.length() > 10) {
                pswd.setError("between 4 and 10 alphanumeric characters");
                valid = false;
            } else {
                pswd.setError(null);
            }

            // The confirmation must meet the same length range and equal the password exactly,
            // case included. A matching pair that is too short therefore marks both fields.
            if (s_cpswd.isEmpty() || s_cpswd.length() < 4 || s_cpswd.length() > 10|| !s_cpswd.equals(s_pswd)) {
                cpswd.setError("password Do not match");
                valid = false;
            } else {
                cpswd.setError(null);
            }



            return valid;
        }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * Reads "status" case-insensitively. On "success" it opens LoginActivity with the trimmed
     * phone as the "mobile" extra, shows the server's "message" and closes this screen. Any other
     * status only shows the message. A missing "status" or "message" key throws JSONException,
     * which is logged, and the screen stays as it is.
     */
    @Override
    public void onCompleted(JSONObject jsonObject) {

        Log.e("signup",""+jsonObject);
        try {
            String status=jsonObject.getString("status");
            if(status.equalsIgnoreCase("success"))
            {
                Intent signup=new Intent(SignupActivity.this,LoginActivity.class);
                signup.putExtra("mobile",s_phone);
                startActivity(signup);
                Toast.makeText(SignupActivity.this, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                finish();

            }
            else {
                Toast.makeText(SignupActivity.this, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the default back action. moveTaskToBack(false) sends the task to the background
     * only when this is the task's root activity. LoginActivity is then started and this screen
     * finished.
     */
    @Override
    public void onBackPressed()
    {
        moveTaskToBack(false);
        Intent startmain = new Intent(SignupActivity.this, LoginActivity.class);

        startActivityForResult(startmain,0);
        finish();
    }


}
