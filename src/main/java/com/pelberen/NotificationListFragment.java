/*
 * Shows the user's wallet requests from the server, totals the approved and still unpaid amounts,
 * and lets the user accept or reject pending requests made by others. onCreateView binds the views
 * and reads the user id and token from shared preferences, then calls ApiCall, whose HTTPRequest2
 * callback turns each response entry into a NotificationModel in planList and binds the list
 * through NotificationAdapter. Tapping a pending "others_request" row saves its id in table_id and
 * opens showDialogWallet. Its accept or reject button sets wallet_request and starts OutwardSync,
 * which posts those shared fields. On an HTTP_OK reply it clears planList and calls ApiCall again
 * to reload.
 */
package com.pelberen;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass listing wallet requests.
 * Use the {@link NotificationListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotificationListFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Backing rows for the list view. ApiCall only appends to it; OutwardSync's onPostExecute
     * clears it before reloading, so it holds one server snapshot at a time.
     */
    private ArrayList<NotificationModel> planList;
    private NotificationAdapter adapter;
    String user_id,user_type;
    View rootview;
    ConnectionDetector cd;
    DBHelper dbhelper;
    String firebaseid,type;
    GeneralFunctions gnfn;
    /**
     * Filled by the row click and the dialog buttons on the UI thread, then read by
     * OutwardSync.doInBackground, so the request always carries the values of the most recently
     * tapped row and button.
     */
    String table_id,wallet_request,status_notfy;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    JSONObject jsonObject,jsonResult;
    NotificationModel model;
    String message,is_read;
    Button rprt;
    Integer selected_radio_button;
    TextView total_credit,total_paid,user_paid,total_rejected,user_due;
   JSONArray jsonArray;
    public NotificationListFragment() {
        // Required empty public constructor
    }
    ListView lv;
    String cal= "1";
    Fragment fragment = null;
    /**
     * Running sums for the response being parsed: t_paid adds every approved amount, and t_reject
     * adds only the approved amounts whose is_paid is "0".
     */
    Double t_paid = 0.0,t_credit =0.0,t_reject =0.0,u_reject=0.0,u_paid=0.0;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotificationListFragment.
     */
    public static NotificationListFragment newInstance(String param1, String param2) {
        NotificationListFragment fragment = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_notification_list, container, false);
        lv = (ListView) rootview.findViewById(R.id.lst1);
        total_rejected = (TextView)rootview.findViewById(R.id.t_reject);
        total_credit = (TextView)rootview.findViewById(R.id.t_credit);
        total_paid = (TextView)rootview.findViewById(R.id.t_paid);
        planList = new ArrayList<>();
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's model supplies the message for the dialog and the id that
                // OutwardSync later posts as "id".
                NotificationModel reg= (NotificationModel) parent.getItemAtPosition(position);
                message = reg.getMessage();
                is_read = reg.getIsopen();
                table_id = reg.getlabel();
                status_notfy = reg.getStatus();

                // matches with a plain word needs the whole string to be equal, so the type must
                // be exactly "others_request"; the status check ignores case, so "Pending"
                // qualifies. Any other row does nothing when tapped.
                if (reg.getRequest().matches("others_request") && status_notfy.equalsIgnoreCase("pending")) {
                    showDialogWallet(message);
                }
            }

        });

        dbhelper = new DBHelper(getContext());
        firebaseid = dbhelper.getFirebaseID();
        // The user id and type default to null when missing; ApiCall reads the token from this
        // same preferences object, so it must be set before the load starts.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id",null);
        user_type =  sharedPreferences.getString("user_type",null);
        // The load must start after user_id, sharedPreferences and gnfn are set above, because
        // ApiCall reads all three to build the request.
        ApiCall();
        return rootview;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This interface allows an interaction in this fragment to be
     * communicated to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each call builds a new adapter over planList and replaces the old one. OutwardSync calls
     * adapter.notifyDataSetChanged, which needs a successful earlier load to have set it.
     */
    private void setAdapter() {
        adapter = new NotificationAdapter(getContext(), planList);
        lv.setAdapter(adapter);
    }

    /**
     * Runs only when ConnectionDetector reports a connection; otherwise it shows a toast and sends
     * nothing. It shows a spinner and posts user_id, the saved token (empty if none) and the
     * device id.
     */
    public void ApiCall(){
        if(cd.isConnectingToInternet()){
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Wait Please.....");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            HashMap<String, String> values = new HashMap<String, String>();

            values.put("user_id",user_id);
            values.put("access_token",sharedPreferences.getString("token",""));
            values.put("device_id",gnfn.getDeviceID());
            new HTTPRequest2(getContext(), values, null, HTTPRequest2.METHOD.POST,new HTTPCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    // Dismissed first, so the spinner closes whatever status comes back.
                    progressDialog.dismiss();
                    // The totals start from zero on every response, so a reload does not add to
                    // the previous sums. The list itself is not cleared here.
                    t_reject = 0.0;
                    t_paid = 0.0;
                    u_reject = 0.0;
                    u_paid = 0.0;
                    Log.e("result", "" + response);
                    if (response.has("status")) {
                        String status = response.optString("status");
                        // An "error" status shows the server's "response" text. Any other status,
                        // or a reply with no status, only closes the spinner.
                        if (status.equals("error")) {
                            Toast.makeText(getContext(), response.optString("response"), Toast.LENGTH_SHORT).show();
                        }else if (status.equalsIgnoreCase("success")) {
                            try{
                                jsonArray = response.getJSONArray("data");
                                // An empty "data" array leaves the adapter and the total labels as
                                // they were.
                                if(jsonArray.length() > 0 && jsonArray != null){
                                    for(int j = 0; j < jsonArray.length(); j++){
                                        jsonObject = jsonArray.getJSONObject(j);
                                        // Only entries whose is_add is exactly "0" become rows;
                                        // any other entry is skipped and left out of the totals.
                                        if (jsonObject.optString("is_add").matches("0")){
                                            model = new NotificationModel();
                                            model.setlabel(jsonObject.optString("id"));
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

                                            // For example, approved 100 with is_paid 1, approved
                                            // 50 with is_paid 0, and pending 30 give t_paid 150.0
                                            // and t_reject 50.0. Double.parseDouble needs the
                                            // amount to be numeric text.
                                            if(jsonObject.optString("status").equalsIgnoreCase("approved")){
                                                t_paid = t_paid+Double.parseDouble(jsonObject.optString("amount"));
                                                if(jsonObject.optString("is_paid").matches("0")){
                                                    t_reject = t_reject+Double.parseDouble(jsonObject.optString("amount"));
                                                }
                                            }

                                            planList.add(model);

                                        }

                                    }

                                    setAdapter();

                                    // Concatenating a Double prints its decimal form, so 150 shows
                                    // as "150.0".
                                    total_paid.setText("Total Approved Amount SAR : "+t_paid);
                                    total_rejected.setText("Total Due Amount SAR : "+t_reject);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        }

                }

                @Override
                public void onConnectionStarted() {
                }

                @Override
                public void onConnectionFailed() {
                }
            }).execute("https://wallet-api.example/Hipay_api/wallet_requests");
        }else{
            Toast.makeText(getContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a dialog from the popup layout that shows the request's message, with close, accept
     * and reject controls. The type sent is always "credit".
     */
    public  void showDialogWallet(String message){
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // Not cancelable, so the back key and outside taps do not close it; only the three
        // controls do.
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.popup_wallet_request, null);

        final Button accept = (Button)dialogView.findViewById(R.id.btn_accept);
        TextView Sdes = (TextView)dialogView.findViewById(R.id.des);
        Button rej = (Button)dialogView.findViewById(R.id.btn_reject);
        final ImageButton im = (ImageButton) dialogView.findViewById(R.id.close);

        Sdes.setText(message);

        // Read by OutwardSync and sent as the "type" field.
        type = "credit";

        im.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cd.isConnectingToInternet()){
                    // "1" marks acceptance; the reject button below sends "2". The dialog closes
                    // at once, and OutwardSync shows its own progress dialog.
                    wallet_request = "1";
                    OutwardSync sh = new OutwardSync();
                    String st ="https://wallet-api.example/Hipay_api/alter_requests";
                    sh.execute(st);
                    dialog.dismiss();
                }else{
                    Toast.makeText(getContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        rej.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cd.isConnectingToInternet()){
                    // Same path as accept, but with the rejection code.
                    wallet_request = "2";
                    OutwardSync sh = new OutwardSync();
                    String st ="https://wallet-api.example/Hipay_api/alter_requests";
                    sh.execute(st);
                    dialog.dismiss();
                }else{
                    Toast.makeText(getContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Posts the accept or reject decision in the background and refreshes the list when it
     * finishes. Its first execute argument is the endpoint URL; everything else comes from the
     * fragment's fields.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Built when the task is constructed on the UI thread, so each button press gets its own
         * dialog tied to the fragment's context.
         */
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... params) {
            // Only the first parameter is used, and it must be a String.
            String url = (String) params[0];
            JsonParser sh = new JsonParser(getContext());
            JSONObject data = new JSONObject();
            try {
                // The user id is read again from preferences here, not from the user_id field.
                data.put("status", wallet_request);
                data.put("type", type);
                data.put("user_id", sharedPreferences.getString("user_id",null));
                data.put("id", table_id);
                data.put("access_token", sharedPreferences.getString("token", ""));
                data.put("device_id", gnfn.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The map holds "Status", an APIResponse constant name, and "Result", the raw reply
            // body; onPostExecute reads both keys.
            HashMap<String, String> values =  sh.OutwardSyncJSON(url,data);
            return values;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            Log.e("result", "" + result);
            if(result != null) {
                // APIResponse.valueOf needs "Status" to be the exact name of a constant; a null or
                // unknown name throws.
                String jsonStatus = result.get("Status");
                String jsonString = result.get("Result");
                APIResponse apiResonse = APIResponse.valueOf(jsonStatus);
                if(apiResonse == APIResponse.HTTP_OK) {
                    try {
                        jsonResult = new JSONObject(jsonString);
                        // Clearing and notifying first removes the old rows, and ApiCall then
                        // appends the fresh ones and rebinds. The reload runs even when the
                        // server's status is not "success".
                        planList.clear();
                        adapter.notifyDataSetChanged();
                        ApiCall();
                        // A non-success reply shows the server's "message" in addition to the
                        // reload.
                        if (!jsonResult.optString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(getContext(), jsonResult.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A non-OK result shows the raw "Result" text.
                    Toast.makeText(getContext(), jsonString, Toast.LENGTH_SHORT).show();

                }
            } else {
                // A null map gets a generic error toast and no reload.
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
