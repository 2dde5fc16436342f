/*
 * Sends a wallet-money request from a form. The button's listener checks that an amount was typed
 * and that a connection exists. sendRequest then posts the amount, the message, the stored user id
 * and token, and the device id, and blocks the screen with a progress dialog. The HTTPRequest2
 * callback removes that dialog and toasts the server's message; on a "success" status it replaces
 * the content area with HomeFragment. The preferences and helpers created in onCreateView must
 * exist before any click reaches sendRequest.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelberen.HomeFragment;
import com.pelberen.NavigationHome;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the user's distributor for wallet money. The request then shows, pending, in the
 * distributor's wallet requests until it is accepted or rejected there.
 */
public class WalletRequestFragment extends Fragment {
    private EditText amount, message;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    GeneralFunctions gnfn;
    ConnectionDetector cd;

    public WalletRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_wallet_request, container, false);
        amount = (EditText) rootview.findViewById(R.id.edit_amount);
        message = (EditText) rootview.findViewById(R.id.des);
        Button request = (Button) rootview.findViewById(R.id.button_request);
        // The stored "user_id" and "token" are read only when a request is sent, so they are
        // current at that moment rather than when the view was built.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the amount is checked, and only for being blank after trimming. Its text is
                // sent without any numeric check, and an empty message is allowed.
                if (amount.getText().toString().trim().isEmpty()) {
                    amount.setError("Provide an amount");
                } else if (cd.isConnectingToInternet()) {
                    sendRequest();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }

    private void sendRequest() {
        progressDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        progressDialog.setMessage("Please wait...");
        // The dialog can't be cancelled, so the form can't be submitted again until a callback
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap<String, String> data = new HashMap<>();
        // Missing preferences send empty strings rather than stopping the request here.
        data.put("user_id", sharedPreferences.getString("user_id", ""));
        data.put("amount", amount.getText().toString().trim());
        data.put("message", message.getText().toString().trim());
        data.put("access_token", sharedPreferences.getString("token", ""));
        data.put("device_id", gnfn.getDeviceID());

        new HTTPRequest2(getContext(), data, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
            @Override
            public void onConnectionStarted() {
            }

            @Override
            public void onConnectionFailed() {
                // A failed connection only closes the dialog; no message is shown and the form
                // keeps its input.
                progressDialog.dismiss();
            }

            @Override
            public void onCompleted(JSONObject result) {
                Log.e("wallet request", "" + result);
                progressDialog.dismiss();
                // The server's "message" is shown for every reply, success or not; a reply without
                // one gives an empty toast.
                Toast.makeText(getContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
                // A sent request returns to the home screen; a refused one keeps the form.
                if (result.optString("status").equalsIgnoreCase("success")) {
                    // HomeFragment gets an empty Bundle as its arguments.
                    Fragment fragment = new HomeFragment();
                    fragment.setArguments(new Bundle());
                    // getFragmentManager and getActivity are used inside the callback, so the
                    // fragment must still be attached when the reply arrives.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment);
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
            }
        }).execute("https://wallet-api.example/Hipay_api/wallet_request");
    }
}
