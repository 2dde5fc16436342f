/*
 * Collects a name, email and phone number from a sign-up form, checks them, and posts them with
 * the stored user id, access token and device id through HTTPRequest2, with this fragment as the
 * HTTPCallback. A tap on the sign-up button first checks connectivity, then calls validate(),
 * which also fills the s_name, s_mail and s_phone fields that the request reads. The server's
 * reply arrives in onCompleted, and a network failure arrives in onConnectionFailed. onCreateView
 * must run before any click or callback, because it creates the views, the dialog, the preferences
 * and the helpers they all use.
 */
package layout;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterFragment extends Fragment implements HTTPCallback{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    View rootview;
    private SharedPreferences sharedPreferences;
    EditText name, mail, phone,pswd,cpswd;

    Button signup ,signup_button;
    private int selected_radio_button;
    ConnectionDetector connectionDetector;
    String username_string;

    String Password1;
    String Password2,First_name,Last_name,Email_id,number;
    GeneralFunctions generalFunctions;
    String user_id;
    ProgressDialog progressDialog;
    String s_name, s_mail, s_phone,s_cpswd,Product_key,user_type;
    JSONObject Json_content = null;


    /**
     * The framework needs an empty public constructor to recreate the fragment, so arguments go
     * through newInstance rather than constructor parameters.
     */
    public UserRegisterFragment() {
    }

    /**
     * Puts both strings in the arguments bundle so they survive recreation; onCreate reads them
     * back under the same keys.
     */
    public static UserRegisterFragment newInstance(String param1, String param2) {
        UserRegisterFragment fragment = new UserRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the bare constructor was used, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview= inflater.inflate(R.layout.fragment_user_register, container, false);
        signup_button=(Button)rootview.findViewById(R.id.btn_signup);

        name = (EditText) rootview.findViewById(R.id.name);
        mail = (EditText) rootview.findViewById(R.id.email);
        phone = (EditText) rootview.findViewById(R.id.phone);

        progressDialog = new ProgressDialog(rootview.getContext());
        progressDialog.setMessage("Wait Please.....");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        generalFunctions=new GeneralFunctions(getContext());
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        // Read once per view creation; if the preference was never stored this is null, and that
        // null is put into postParams as it is.
        user_id = sharedPreferences.getString("user_id", null);


        // Tints the background of each of the three inputs with the same colour, so their
        // underlines match.
        name.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        mail.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        phone.getBackground().setColorFilter(Color.parseColor("#009FE3"), PorterDuff.Mode.SRC_ATOP);
        connectionDetector= new ConnectionDetector(getContext());

        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before validation, so no field errors appear while
                // offline, only the toast below.
                if(connectionDetector.isConnectingToInternet()){

                    // validate() must run before the map is built, since it is what fills s_mail,
                    // s_name and s_phone from the inputs.
                    if(validate()){

                        // The dialog is not cancelable; onCompleted and onConnectionFailed dismiss
                        // it.
                        progressDialog.show();
                        HashMap<String, String> postParams = new HashMap<String, String>();
                        postParams.put("email", s_mail);
                        postParams.put("name", s_name);
                        postParams.put("mobile", s_phone);
                        postParams.put("user_id", user_id);
                        // When no token was stored, an empty string is sent rather than null.
                        postParams.put("access_token", sharedPreferences.getString("token", ""));
                        postParams.put("device_id", generalFunctions.getDeviceID());
                        // Log the request without the access token
                        HashMap<String, String> loggedParams = new HashMap<String, String>(postParams);
                        loggedParams.remove("access_token");
                        Log.e("data",""+ loggedParams);
                        new HTTPRequest2(getContext(),postParams, null, HTTPRequest2.METHOD.POST,UserRegisterFragment.this).execute(
                                "https://payments.example/api/user_signup");

                    }

                }
                else {
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }

    /**
     * Checks every field without stopping at the first failure, so each bad field shows its own
     * error in one pass. For example, name "Al" (2 characters) fails, phone "12345" (5 characters)
     * passes and the email must match Patterns.EMAIL_ADDRESS. The fields are trimmed first, so
     * spaces alone count as empty.
     */
    public boolean validate() {
        boolean valid = true;

        s_name = name.getText().toString().trim();
        s_mail = mail.getText().toString().trim();
        s_phone = phone.getText().toString().trim();


        if (s_name.isEmpty() || s_name.length() < 3) {
            name.setError("at least 3 characters");
            valid = false;
        } else {
            // Clears any error left from an earlier failed attempt once the field passes.
            name.setError(null);
        }
        // The phone must be at least 4 characters after trimming; "123" fails.
        if (s_phone.isEmpty() || s_phone.length() < 4) {
            phone.setError("at least 3 characters");
            valid = false;
        } else {
            phone.setError(null);
        }

        if (s_mail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(s_mail).matches()) {
            mail.setError("enter a valid email address");
            valid = false;
        } else {
            mail.setError(null);
        }

        return valid;
    }
    /**
     * Does nothing unless a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onConnectionStarted() {

    }

    /**
     * Dismisses the spinner, then clears all three inputs whatever the outcome, then toasts the
     * server's "message" on success and on failure alike. If "status" or "message" is missing, the
     * JSONException is only printed: the inputs are already cleared but no toast appears.
     */
    @Override
    public void onCompleted(JSONObject result) {

        Log.e("result",""+result);
        progressDialog.dismiss();

        try {

            name.setText("");
            mail.setText("");
            phone.setText("");

            if (result.getString("status").equalsIgnoreCase("success"))
            {
                Toast.makeText(getContext(),result.getString("message"),Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getContext(),result.getString("message"),Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onConnectionFailed() {
        // Dismissing here keeps the non-cancelable spinner from blocking the screen after a failed
        // request.
        progressDialog.dismiss();
        Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
    }


    /**
     * The host implements this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
