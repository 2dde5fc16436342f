/*
 * Lets a signed-in user change their password by entering the current one, a new one and a
 * confirmation. Pressing Enter moves focus from the current field to the new field and then to the
 * confirmation field. The button trims all three inputs into fields, checks connectivity, then
 * runs validate, which reads those fields, so they must be set first. A valid form shows a spinner
 * and sends an asynchronous POST carrying the old and new passwords, the stored user id, access
 * token and device id. A "success" status opens AdsActivity and finishes the current activity so
 * the user signs in again.
 */
package layout;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.AdsActivity;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View rootview;
    String s_cpswd, Product_key,userid,user_type;
    GeneralFunctions gnfn;
    TextView login_link;
    private SharedPreferences sharedPreferences,sharedPreferences2;
    private int selected_radio_button;
    ConnectionDetector cd;
    /**
     * Shared between the click handler that creates it and the request callbacks that dismiss it.
     */
    ProgressDialog progressDialog;
    Button signup, signup_button;
    EditText pswd, n_swd,c_pswd, cpswd;
    /**
     * Filled from the inputs on each click and read by validate, so validate reflects the latest
     * click only.
     */
    String  password, new_password, confirm_password;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChangePasswordFragment.
     */
    public static ChangePasswordFragment newInstance(String param1, String param2) {
        // Stores the two values under the "param1" and "param2" keys, which onCreate reads back
        // into mParam1 and mParam2.
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_change_password, container, false);
        signup_button = rootview.findViewById(R.id.change);
        pswd = rootview.findViewById(R.id.cur_pswd);
        n_swd = rootview.findViewById(R.id.new_pswd);
        c_pswd = rootview.findViewById(R.id.cfr_pswd);
        // The user id and token sent with the request both come from this preference file; if
        // either is missing, the user id becomes null and the token an empty string.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        sharedPreferences2 = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("user_id", null);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

      // Only the key-down of Enter is consumed, by returning true, so focus moves once per press;
      // all other keys return false and keep their normal typing behaviour.
      pswd.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View view, int keyCode, KeyEvent event) {
              if (event.getAction()==KeyEvent.ACTION_DOWN)
                  if (keyCode==KeyEvent.KEYCODE_ENTER)
                  {
                      pswd.clearFocus();
                      n_swd.requestFocus();
                      return true;
                  }
              return false;
          }
      });
        n_swd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction()==KeyEvent.ACTION_DOWN)
                    if (keyCode==KeyEvent.KEYCODE_ENTER)
                    {
                        n_swd.clearFocus();
                        c_pswd.requestFocus();
                        return true;
                    }
                return false;
            }
        });
        // On the last field Enter only drops focus; it does not submit the form.
        c_pswd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction()==KeyEvent.ACTION_DOWN)
                    if (keyCode==KeyEvent.KEYCODE_ENTER)
                    {
                        c_pswd.clearFocus();
                        return true;
                    }
                return false;
            }
        });
        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming means leading or trailing spaces are neither counted by validate nor
                // sent to the server.
                password = pswd.getText().toString().trim();
                new_password = n_swd.getText().toString().trim();
                confirm_password = c_pswd.getText().toString().trim();
                // Connectivity is checked before validation, so when offline the user gets only
                // the toast and no field errors.
                if (cd.isConnectingToInternet()) {

                    if (validate()) {
                        progressDialog = new ProgressDialog(v.getContext());
                        progressDialog.setMessage("Wait Please.....");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                        //Create Hash Map Parameters To Send With Request
                        HashMap<String, String> data = new HashMap<>();
                        // The confirmation value is used only locally by validate and is not sent.
                        data.put("old_password", password);
                        data.put("new_password", new_password);
                        data.put("user_id", userid);
                        data.put("access_token", sharedPreferences.getString("token",""));
                        // The device id is sent alongside the token.
                        data.put("device_id",gnfn.getDeviceID());
                        Log.e("data", "" + data.keySet());
                        // HTTPRequest2 runs asynchronously, so the click handler returns right
                        // away and all UI updates happen in the callbacks below.
                        HTTPRequest2 request = new HTTPRequest2(getContext(), data, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {

                            @Override
                            public void onConnectionFailed() {
                                // On a failed connection the spinner is closed and the same
                                // offline toast as the pre-check is shown.
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onConnectionStarted() {
                            }

                            @Override
                            public void onCompleted(JSONObject result) {
                                // Handle request results here
                                Log.e("result", "" + result);
                                // Only a response with a status key is handled; the server's
                                // message is shown whatever the status, and the spinner is closed.
                                if (result.has("status")) {
                                    try {
                                        String status = result.optString("status");
                                        Toast.makeText(getContext(), result.optString("message"),
                                                Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                        // The status comparison ignores case, so "Success" also
                                        // counts.
                                        if (status.equalsIgnoreCase("success")) {
                                            Intent login = new Intent(getContext(), AdsActivity.class);
                                            startActivity(login);
                                            Toast.makeText(getContext(), "Login with new password", Toast.LENGTH_LONG).show();
                                            // Finishing the hosting activity after starting
                                            // AdsActivity removes this screen, so Back does not
                                            // return to the password form.
                                            getActivity().finish();

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // Starts the POST; results arrive only through the callback above.
                        request.execute("https://mobilepay.example/api/change_password");

                    }
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Each check sets or clears an inline error on its field, and a later check on the same field
     * overwrites the earlier message. valid is only ever switched to false, so one failing check
     * makes the result false whatever follows.
     */
    public boolean validate() {
        boolean valid = true;

        if (password.isEmpty() ) {
            pswd.setError("at least 3 characters");
            valid = false;
        } else {
            pswd.setError(null);
        }
        // A new password must be 5 to 10 characters after trimming: "abcd" (4) fails here and
        // "abcdefghijk" (11) fails the check below.
        if (new_password.isEmpty() || new_password.length()<5) {
            n_swd.setError("at least 5 characters");
            valid = false;
        } else {
            n_swd.setError(null);
        }
        if (confirm_password.isEmpty() ) {
            c_pswd.setError("enter confirm password");
            valid = false;
        } else {
            c_pswd.setError(null);
        }
        if (new_password.length() > 10) {
            n_swd.setError("Maximum 10 characters");
            valid = false;
        } else {
            n_swd.setError(null);
        }

        // Repeats the length bounds and adds the match test, so the confirmation field shows the
        // mismatch message even when only the length is wrong. For example, new "abcdef" with
        // confirmation "abcdeg" passes both length checks but fails here and returns false.
        if (new_password.isEmpty() || new_password.length() < 5 || new_password.length() > 10 || !(confirm_password.equals(new_password))) {
            c_pswd.setError("password Do not match");
            valid = false;
        } else {
            c_pswd.setError(null);
        }
        return valid;
    }

    /**
     * Callback a host can implement to receive Uri events via onButtonPressed; without one that
     * method does nothing.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
