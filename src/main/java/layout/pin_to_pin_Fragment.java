/*
 * Sends an amount from the logged-in user to a receiver given by mobile number. The form is
 * checked by validate and for connectivity, and then showDialogConfirm displays the values. Only
 * the dialog's proceed button posts user_id, amount, receiver_mobile, access_token and device_id
 * through HTTPRequest2 to GlobalDeclarations.PIN_TO_PIN, and the server's message is shown in a
 * toast. The sender id and token come from SharedPreferences.
 */
package layout;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

public class pin_to_pin_Fragment extends Fragment {
    private Button buttonProceed;
    private EditText username_field,amount,password,to_pswd;
    private String Username_value,Amount_value,password_shared,to_password,Password_value,username_shared,product_name;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    private SharedPreferences.Editor editor;
    GeneralFunctions gnfn;
    ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View v = View.inflate(getActivity(), R.layout.fragment_menu__pin_to_pin, null);


        buttonProceed = (Button)v.findViewById(R.id.button_proceed_recharge);
        username_field =(EditText)v.findViewById(R.id.edit_account_number);
        amount = (EditText)v.findViewById(R.id.edit_amount);


        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The sender id is read once, when the view is created, and is reused for every request
        // made from this view.
        username_shared = sharedPreferences.getString("user_id",null);
        password_shared= sharedPreferences.getString("PASSWORD",null);
        product_name= sharedPreferences.getString("BPNAME",null);

        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        // Both checks must pass before the confirm dialog appears; with no connection only a toast
        // is shown.
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    if (cd.isConnectingToInternet()) {
                        showDialogConfirm(amount.getText().toString().trim(),username_field.getText().toString().trim());
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        return v;
    }

    /**
     * The dialog shows the text passed in, but the request is built from the edit fields when
     * proceed is tapped. Because the dialog is modal and cannot be cancelled, the fields cannot
     * change in between.
     */
    public void showDialogConfirm( final String amount_text,String account_number ){

        final AlertDialog m_Dialog = new AlertDialog.Builder(getContext()).create();
        m_Dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.popup_hipay_confirm, null);
        final Button close = (Button) dialogView.findViewById(R.id.close);
        final Button proceed = (Button) dialogView.findViewById(R.id.proceed);
        final TextView ticket = (TextView) dialogView.findViewById(R.id.ticket);
        final TextView number = (TextView) dialogView.findViewById(R.id.number);
        ticket.setText("Amount : " + amount_text);
        number.setText("Number : " + account_number);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_Dialog.dismiss();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirm dialog closes and a spinner stays up until one of the request
                // callbacks dismisses it.
                m_Dialog.dismiss();
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Wait Please.....");
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                Username_value = username_field.getText().toString().trim();
                Amount_value = amount.getText().toString().trim();
                // The fields are cleared after their values are read and before the request is
                // sent, so the form is empty whatever the outcome.
                username_field.setText("");
                amount.setText("");
                HashMap<String, String> loginMap = new HashMap<String, String>();
                loginMap.put("user_id", username_shared);
                loginMap.put("amount",Amount_value );
                loginMap.put("receiver_mobile",Username_value);
                // A missing token is sent as an empty string.
                loginMap.put("access_token", sharedPreferences.getString("token", ""));
                loginMap.put("device_id", gnfn.getDeviceID());

                HTTPRequest2 asyncReq = new HTTPRequest2(getContext(), loginMap, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                    @Override
                    public void onConnectionStarted() {

                    }
                    @Override
                    public void onConnectionFailed() {
                        // On a connection failure the spinner is closed and a generic message is
                        // shown.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "OOPS.. Something went wrong. please try again!", Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onCompleted(JSONObject jsonObj) {

                        Log.e("pin to in",""+jsonObj);
                        String statusValue="";

                        // Only the statuses "failed" and "success" are handled; each closes the
                        // spinner and shows the server's "message" text.
                        if (jsonObj.has("status")) {

                            statusValue = jsonObj.optString("status");

                            if (statusValue.equals("failed")) {

                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), jsonObj.optString("message"), Toast.LENGTH_SHORT).show();

                            }
                            else if (statusValue.equals("success")) {
                                progressDialog.dismiss();

                                Toast.makeText(getActivity(),jsonObj.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
                // The request runs asynchronously, so this call returns at once and the callbacks
                // above handle the reply.
                asyncReq.execute(GlobalDeclarations.PIN_TO_PIN);


            }
        });

        m_Dialog.setView(dialogView, 0, 0, 0, 0);
        m_Dialog.show();


    }

    /**
     * Checks the receiver field first and then the amount, so only the first empty field gets an
     * error. Only emptiness after trimming is tested, not whether the amount is a number.
     */
    private boolean validate() {

        if (username_field.getText().toString().trim().isEmpty()) {

            username_field.setError("Provide an User Id");
            return false;
        } else if (amount.getText().toString().trim().isEmpty()) {

            amount.setError("Provide an amount");
            return false;
        }
        return true;

    }


}
