/*
 * Shows the signed-in user's wallet requests in a list, with totals of approved amounts and of
 * approved amounts not yet paid. ApiCall posts the user's id, token and device id, turns each
 * returned entry whose is_add is "1" into a NotificationModel row and sums the totals. Tapping a
 * pending "others_request" row stores its id in shared fields and opens an accept/reject dialog.
 * That choice starts OutwardSync, which posts the decision from a background thread and, on an
 * HTTP_OK reply, clears the list and calls ApiCall again to reload it.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.NotificationAdapter;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.NotificationModel;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request fields (table_id, wallet_request, type) are written on the UI thread by the item
 * click and the dialog buttons, then read later by OutwardSync's doInBackground, so they must be
 * set before each task is started.
 */
public class Notif_userFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    View rootview;
    Button rprt;
    ConnectionDetector cd;
    Integer selected_radio_button;
    String wallet_request;
    String user_id;
    TextView total_paid, user_paid, user_due,  total_credit, total_rejected;
    private NotificationAdapter adapter;
    private ArrayList<NotificationModel> planList;
    ListView lv;
    String user_type;
    DBHelper dbhelper;
    NotificationModel model;
    JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * status_notfy, is_read and message are copied from the tapped row by the item click listener
     * before the dialog is shown.
     */
    String url, status_notfy,is_read, data_main, cal = "1";
    /**
     * table_id holds the tapped row's label, which ApiCall filled from the entry's "id", and
     * OutwardSync sends it as "id".
     */
    String firebaseid, st, type, table_id, message;
    GeneralFunctions gnfn;
    Fragment fragment = null;
    JSONObject ResultData, jsonResult;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    JSONObject user_data;
    /**
     * These running totals are reset to 0.0 at the start of every response, so each reload
     * recomputes them from that response alone.
     */
    Double t_paid = 0.0;
    Double t_credit = 0.0;
    Double t_reject = 0.0;
    Double u_reject = 0.0;
    Double u_paid = 0.0;
    JSONArray data;
    public Notif_userFragment() {
    }

    /**
     * Arguments go through the Bundle so that onCreate can read them back after the system
     * recreates the fragment.
     */
    public static Notif_userFragment newInstance(String param1, String param2) {
        Notif_userFragment fragment = new Notif_userFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * cd, gnfn, sharedPreferences and user_id must all be set before ApiCall runs, because the
     * request reads each of them. planList starts empty each time the view is built.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           rootview = inflater.inflate(R.layout.fragment_notif_user, container, false);
            lv = (ListView)rootview.findViewById(R.id.lst1);
           user_paid = (TextView)rootview.findViewById(R.id.u_appr);
           user_due = (TextView)rootview.findViewById(R.id.u_due);
           planList = new ArrayList<>();
           cd = new ConnectionDetector(getContext());
           gnfn = new GeneralFunctions(getContext());
           lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is whatever NotificationAdapter returns for that position, cast to the
            // model built in ApiCall.
            NotificationModel p = (NotificationModel)parent.getItemAtPosition(position);
            message = p.getMessage();
            is_read = p.getIsopen();
            table_id = p.getlabel();
            status_notfy = p.getStatus();
            // only pending requests from other users can be accepted or rejected
            if(p.getRequest().matches("others_request"))
            {
                // The status tested here was filled from the entry's "status" field, so approved
                // or rejected requests open no dialog.
                if(status_notfy.equalsIgnoreCase("pending"))
                {
                    showDialogWallet(message);
            }
            }
            }
           });
           dbhelper = new DBHelper(getContext());
           firebaseid = dbhelper.getFirebaseID();
           sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
           // user_id and user_type are null when the preference is absent, and user_id is then
           // sent as null in the request map.
           user_id = sharedPreferences.getString("user_id", null);
           user_type = sharedPreferences.getString("user_type", null);
           ApiCall();
            return rootview;
}

    public void onButtonPressed(Uri uri) {
        if(mListener != null) {
            mListener.onFragmentInteraction(uri);
        }

    }

    private void setAdapter() {
        adapter = new NotificationAdapter(getContext(), planList);
        lv.setAdapter(adapter);
    }

    /**
     * Shows a blocking spinner and posts the request asynchronously. The spinner is dismissed in
     * both onCompleted and onConnectionFailed. Without a connection, only a toast is shown and
     * nothing is sent.
     */
    public void ApiCall() {
        if(cd.isConnectingToInternet()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Wait Please.....");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", user_id);
            // A missing token is sent as an empty string rather than null.
            map.put("access_token", sharedPreferences.getString("token", ""));
            map.put("device_id", gnfn.getDeviceID());
            new HTTPRequest2(getContext(), map, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                public void onConnectionStarted() {
                }

                public void onCompleted(JSONObject result) {
                    progressDialog.dismiss();
                    Log.e("result", "" + result);
                    t_reject = 0.0;
                    t_paid = 0.0;
                    u_reject = 0.0;
                    u_paid = 0.0;
                    // A reply without "status", or with a status other than "error" or "success",
                    // changes nothing on screen.
                    if(result.has("status")) {
                        String status = result.optString("status");
                        if(status.equals("error")) {
                            Toast.makeText(getContext(), result.optString("response"), Toast.LENGTH_SHORT).show();
                        } else if(status.equalsIgnoreCase("success")) {
                            try {
                                jsonArray = result.getJSONArray("data");
                                // An empty "data" array leaves the adapter and both total labels
                                // as they were.
                                if(jsonArray.length() > 0 && jsonArray != null) {
                                    for(int i = 0; i < jsonArray.length(); ++i) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        // matches() needs the whole string to equal "1", so values
                                        // such as " 1" or "01" are skipped.
                                        if(jsonObject.optString("is_add").matches("1")) {
                                            model = new NotificationModel();
                                            model.setlabel(jsonObject.optString("id"));
                                            // Both rate and status hold the "status" field, and
                                            // answer and PAmount both hold "amount".
                                            model.setrate(jsonObject.optString("status"));
                                            model.setanswer(jsonObject.optString("amount"));
                                            model.setdate(jsonObject.optString("requested_date"));
                                            model.setMessage(jsonObject.optString("message"));
                                            model.setIsopen(jsonObject.optString("is_read"));
                                            model.setRequest(jsonObject.optString("type"));
                                            model.setStatus(jsonObject.optString("status"));
                                            model.setName(jsonObject.optString("name"));
                                            model.setPStatus(jsonObject.optString("is_paid"));
                                            model.setP_date(jsonObject.optString("paid_date"));
                                            model.setPAmount(jsonObject.optString("amount"));
                                            model.setPType(jsonObject.optString("payment_type"));
                                            model.setApDate(jsonObject.optString("approved_date"));
                                            if(jsonObject.optString("status").equalsIgnoreCase("approved")) {
                                                // Example: approved entries of 100 (paid) and 50
                                                // (is_paid "0") give u_paid 150.0 and u_reject 50.0.
                                                // A non-numeric or empty amount throws
                                                // NumberFormatException, which the JSONException
                                                // catch does not handle.
                                                u_paid = u_paid + Double.parseDouble(jsonObject.optString("amount"));
                                                // approved but not yet paid counts as due
                                                if(jsonObject.optString("is_paid").matches("0")) {
                                                    u_reject = u_reject + Double.parseDouble(jsonObject.optString("amount"));
                                                }
                                            }
                                            // Rows are appended to planList, so a reload shows
                                            // only the new rows if the list was cleared first, as
                                            // OutwardSync does.
                                            planList.add(model);
                                        }
                                    }
                                    // A new adapter is built over planList on every successful
                                    // response.
                                    setAdapter();
                                    // The Double is concatenated directly, so 150 shows as
                                    // "150.0".
                                    user_paid.setText("Total User Approved Amount SAR : "+u_paid);
                                    user_due.setText("Total User Due Amount SAR : "+u_reject);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // On failure, the list and totals keep their previous contents.
                public void onConnectionFailed() {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                }
            }).execute("https://wallet.example/Hipay_api/wallet_requests");
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a custom dialog from popup_wallet_request that shows the request message. Accept
     * sends status "1" and reject sends "2", both with type "credit", through OutwardSync. The
     * close button dismisses the dialog without sending anything.
     */
    public void showDialogWallet(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        // Not cancelable, so back or an outside tap does not dismiss it; only close, accept or
        // reject do.
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.popup_wallet_request, null);
        Button btn_accept = (Button)alertDialogView.findViewById(R.id.btn_accept);
        TextView des = (TextView)alertDialogView.findViewById(R.id.des);
        Button btn_reject = (Button)alertDialogView.findViewById(R.id.btn_reject);
        ImageButton close = (ImageButton)alertDialogView.findViewById(R.id.close);
        des.setText(message);
        type = "credit";
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btn_accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(cd.isConnectingToInternet()) {
                    // wallet_request must be assigned before execute, because doInBackground reads
                    // the field when it runs.
                    wallet_request = "1";
                    new OutwardSync().execute("https://wallet.example/Hipay_api/alter_requests");
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }

            }
        });
        btn_reject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(cd.isConnectingToInternet()) {
                    wallet_request = "2";
                    new OutwardSync().execute("https://wallet.example/Hipay_api/alter_requests");
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
        alertDialog.show();
    }


    /**
     * Sends the accept/reject decision off the UI thread. It reads wallet_request, type and
     * table_id from the fragment when doInBackground runs, not when the task is created.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {
        /**
         * The dialog is built when the task object is constructed, so the fragment must be
         * attached to a context at that point.
         */
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);

        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jsonParser = new JsonParser(getContext());
            JSONObject json = new JSONObject();

            try {
                json.put("status", wallet_request);
                json.put("type", type);
                // user_id is read again from preferences here, not taken from the user_id field.
                json.put("user_id", sharedPreferences.getString("user_id", null));
                json.put("id", table_id);
                json.put("access_token", sharedPreferences.getString("token", ""));
                json.put("device_id", gnfn.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The returned map carries "Status", an APIResponse constant name, and "Result", the
            // raw reply body; onPostExecute relies on both keys.
            HashMap<String, String> result = jsonParser.OutwardSyncJSON("https://wallet.example/Hipay_api/alter_requests", json);
            return result;
        }

        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            Log.e("result", "" + result);
            if(result != null) {
                String Status = result.get("Status");
                String Result = result.get("Result");
                // valueOf throws IllegalArgumentException if Status is not an APIResponse constant
                // name, and NullPointerException if it is null.
                APIResponse enumStatus = APIResponse.valueOf(Status);
                switch(enumStatus) {
                    case HTTP_OK:
                        try {
                            jsonResult = new JSONObject(Result);
                            // Clearing before ApiCall is needed because ApiCall appends to
                            // planList; notifying first empties the list on screen while the
                            // reload runs.
                            planList.clear();
                            adapter.notifyDataSetChanged();
                            ApiCall();
                            // The reload starts even when the server status is not "success"; in
                            // that case the server's message is also shown.
                            if(!jsonResult.optString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(getContext(), jsonResult.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Any non-OK status shows the raw Result text as a toast.
                        Toast.makeText(getContext(), Result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Host activities implement this to receive the Uri that onButtonPressed forwards when
     * mListener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
