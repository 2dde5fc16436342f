/*
 * Collects a complaint message and posts it to the support service together with the stored
 * username, the app id from DBHelper, the token and the device id. onCreateView wires the views
 * and reads the username and app id once. The submit click first checks connectivity and then that
 * the text is non-empty before sending. When the request completes, the input is cleared and the
 * dialog dismissed; an "error" status shows the server's response in a toast, and a "true" status
 * shows the returned message in a popup through showDialog2.
 */
package layout;

import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

/**
 * Lets the user submit a complaint and shows the returned message in a popup.
 */
public class ComplaintFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    DBHelper dbhelper;
    Button submit;
    GeneralFunctions gnfn;
    EditText message;
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    /**
     * msg is re-read from the input on each click; name is taken from preferences once, when the
     * view is created.
     */
    String msg,name,firebaseid;
    View rootview;
    private SharedPreferences sharedPreferences;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ComplaintFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both parameters in the argument Bundle, which onCreate reads back when getArguments
     * is not null.
     */
    public static ComplaintFragment newInstance(String param1, String param2) {
        ComplaintFragment fragment = new ComplaintFragment();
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
        rootview =inflater.inflate(R.layout.fragment_complaint, container, false);
        dbhelper=new DBHelper(getContext());
        // The Firebase id is read once per view creation and later sent as app_id.
        firebaseid=dbhelper.getFirebaseID();
        Log.e("fireid complaint",""+firebaseid);
        submit=(Button)rootview.findViewById(R.id.complaint);
        message=(EditText)rootview.findViewById(R.id.des);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE,  getContext().MODE_PRIVATE);
        // Stays null when no username has been stored, and is then sent as a null value.
        name=sharedPreferences.getString("USERNAME",null);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is not trimmed, so input made only of spaces passes the length check
                // below.
                msg=message.getText().toString();

                    // Connectivity is checked before content, so an offline user gets the
                    // connection toast even when the field is empty.
                    if (cd.isConnectingToInternet()) {
                        if(msg.length()>0) {
                            // The dialog uses the clicked view's context; it is dismissed in both
                            // the failure and completion callbacks.
                            progressDialog = new ProgressDialog(view.getContext());
                            progressDialog.setMessage("Wait Please.....");
                            progressDialog.setIndeterminate(true);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();

                            HashMap<String, String> data = new HashMap<>();

                            data.put("message", msg);
                            data.put("username", name);
                            data.put("app_id", firebaseid);
                            data.put("access_token", sharedPreferences.getString("token", ""));
                            data.put("device_id", gnfn.getDeviceID());


                            // log the request without the access token
                            HashMap<String, String> logged = new HashMap<>(data);
                            logged.remove("access_token");
                            Log.e("data", "" + logged);

                            // The reply is handled in the callback below; only a response carrying
                            // a status key leads to a toast or a popup.
                            HTTPRequest request = new HTTPRequest(getContext(), data, null, HTTPRequest.METHOD.POST, new HTTPCallback() {

                                @Override
                                public void onConnectionStarted() {
                                    Log.d("INSIDE_STATUS012", "pass");
                                }

                                @Override
                                public void onConnectionFailed() {
                                    Log.d("INSIDE_STATUS03", "pass");
                                    Log.d("INSIDE_STATUS03", "pass");
                                    progressDialog.dismiss();
                                    Toast.makeText(getContext(), "NO internet Connection", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCompleted(JSONObject result) {
                                    // The input is cleared on every completed response, including
                                    // an error, before the status is checked.
                                    message.setText("");
                                    progressDialog.dismiss();

                                    if (result.has("status")) {
                                        String status = result.optString("status");
                                        if (status.equals("error")) {
                                            String message = result.optString("response");

                                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        } else if (status.equals("true")) {
                                            final String msg_stfy = result.optString("message");
                                            showDialog2(msg_stfy);

                                        }

                                    }



                                }
                            });

                            // Starts the POST with the collected fields; the click handler returns
                            // at once without waiting for a reply.
                            request.execute("https://support.example/index.php/SupportApi/complaint_registration");
                        }
                        else
                        {
                            Toast.makeText(getContext(), "Complaint field can not be empty", Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        Toast.makeText(getContext(), "NO internet Connection", Toast.LENGTH_SHORT).show();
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
     * Shows the server message in a popup built from the popup_alert layout, placing the text in
     * its ticket TextView.
     */
    public void showDialog2(String msg)
    {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // With cancelling turned off, the back key and outside touches do not close the popup;
        // only the later button does.
        dialog.setCancelable(false);


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogLayout = inflater.inflate(R.layout.popup_alert, null);
        Button later  = (Button) dialogLayout.findViewById(R.id.later);

        TextView tic=(TextView)dialogLayout.findViewById(R.id.ticket);

        tic.setText(msg);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero spacing lets the custom layout fill the dialog's content area.
        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Callback for hosts that want interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
