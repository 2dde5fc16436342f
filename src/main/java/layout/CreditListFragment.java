/*
 * Lists the user's unpaid credit requests from a remote API and lets the user accept one.
 * onCreateView builds the list, reads user_id and calls ApiCall. ApiCall posts user_id, token and
 * device id, and on success turns each element of the response's data array into a CreditModel in
 * planList, then binds it through setAdapter. Tapping a row copies that row's name, id, status and
 * amount into fields and opens showDialogWallet. Its accept button runs OutwardSync with the
 * stored table_id, and a successful OutwardSync clears planList and calls ApiCall again, so the
 * list is rebuilt from the server rather than edited locally.
 */
package layout;

import Adapter.CreditAdapter;
import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.CreditModel;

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

public class CreditListFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards to this listener only when it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    View rootview;
    ListView lv;
    JSONArray jsonArray;
    JSONObject jsonResult;
    JSONObject jsonObject;
    CreditModel model;
    /**
     * Rows shown in lv. Each successful ApiCall appends one model per data element, and the list
     * is cleared only after a successful accept in OutwardSync.
     */
    private ArrayList<CreditModel> planList;
    private CreditAdapter adapter;
    private SharedPreferences sharedPreferences;
    GeneralFunctions gnfn;
    String firebaseid;
    DBHelper dbhelper;
    ProgressDialog progressDialog;
    String message;
    /**
     * Selection state set by the row click listener before showDialogWallet runs: credit_name and
     * credit_amount fill the dialog, and table_id is the id that OutwardSync sends.
     */
    String credit_amount, credit_name, table_id, status_notfy;
    ConnectionDetector cd;
    JSONObject ResultData;
    String type;
    Fragment fragment = null;
    JSONArray data;
    String data_main, wallet_request, url, st, user_id;
    String cal ="1";
    JSONObject user_data;
    Button rprt;
    Integer selected_radio_button;
    public CreditListFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the argument bundle, which Android keeps when it re-creates the
     * fragment, so onCreate can read them back.
     */
    public static CreditListFragment newInstance(String param1, String param2) {
        CreditListFragment fragment = new CreditListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootview = inflater.inflate(R.layout.fragment_credit_list, container, false);
        lv = (ListView) rootview.findViewById(R.id.lst1);

        // A fresh list is made for each new view, so a re-created view starts empty until ApiCall
        // refills it.
        planList = new ArrayList<CreditModel>();
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the list's adapter yields CreditModel items, as the
                // CreditAdapter built over planList does.
                CreditModel fullObject = (CreditModel) parent.getItemAtPosition(position);
                credit_name = fullObject.getName();
                table_id = fullObject.getCreditId();
                status_notfy = fullObject.getStatus();
                credit_amount = fullObject.getAmount();
                showDialogWallet();
            }
        });
        dbhelper = new DBHelper(getContext());
        firebaseid = dbhelper.getFirebaseID();

        sharedPreferences = this.getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // user_id is null if it was never saved, and it goes into the request map as is.
        user_id = sharedPreferences.getString("user_id", null);

        ApiCall();

        return rootview;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A new adapter is made on every call, replacing the previous one; OutwardSync later notifies
     * whichever adapter was set last.
     */
    private void setAdapter() {
        adapter = new CreditAdapter(getContext(), planList);
        lv.setAdapter(adapter);

    }

    public void ApiCall() {
        // When offline, only a toast is shown: no spinner, no request, and the list is left as it
        // is.
        if (cd.isConnectingToInternet()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Wait Please.....");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            // A missing token is sent as an empty string.
            map.put("access_token", sharedPreferences.getString("token", ""));
            map.put("device_id", gnfn.getDeviceID());

            Log.e("data", "" + map);

            HTTPRequest2 request = new HTTPRequest2(this.getContext(), map, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {

                @Override
                public void onConnectionStarted() {

                }

                @Override
                public void onCompleted(JSONObject result) {
                    // The spinner is dismissed before the result is inspected, so it goes away
                    // whatever the status.
                    progressDialog.dismiss();

                    Log.e("notification", "" + result);
                    // A response with no status, or with a status other than "error" or "success",
                    // is ignored once the spinner is gone.
                    if (result.has("status")) {
                        String status = result.optString("status");
                        // "error" is matched case-sensitively while "success" ignores case, so a
                        // status of "ERROR" matches neither branch and shows nothing.
                        if (status.equals("error")) {
                            Toast.makeText(getContext(), result.optString("response"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (status.equalsIgnoreCase("success")) {

                            try {


                                // getJSONArray throws if data is missing or is not an array; the
                                // catch only prints the trace and planList stays unchanged.
                                jsonArray = result.getJSONArray("data");
                                Log.e("success", "" + jsonArray.length());
                                if (jsonArray.length() > 0 && jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Fields are read with optString, so a missing key becomes
                                        // an empty string. No status is copied from the response
                                        // into the model.
                                        jsonObject = jsonArray.getJSONObject(i);
                                        model = new CreditModel();
                                        model.setCreditId(jsonObject.optString("id"));
                                        model.setName(jsonObject.optString("name"));
                                        model.setAmount(jsonObject.optString("amount"));
                                        model.setdate(jsonObject.optString("added_date"));
                                        planList.add(model);
                                    }
                                    // The adapter is bound once, after the whole array has been
                                    // added.
                                    setAdapter();
                                } else {
                                    Toast.makeText(getContext(), "No data", Toast.LENGTH_SHORT).show();
                                    // An empty array shows a toast and pops the back stack. For
                                    // example, if the reload after accepting the last request
                                    // returns no rows, the user is sent back.
                                    getFragmentManager().popBackStack();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onConnectionFailed() {
                    // The dismiss happens first, and the toast is then posted to the UI thread
                    // through the activity.
                    progressDialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            request.execute("https://api.example/app_api/unpaid_requests");
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialogWallet() {
        Log.e("success", "2");
        // Non-cancelable, so only the close button or the accept button dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog hosts the view.
        View yourCustomView = inflater.inflate(R.layout.popup_credit, null);
        final Button btn_accept = (Button) yourCustomView.findViewById(R.id.btn_accept);
        TextView des = (TextView) yourCustomView.findViewById(R.id.des);
        TextView amount = (TextView) yourCustomView.findViewById(R.id.amount);
        ImageButton close = (ImageButton) yourCustomView.findViewById(R.id.close);
        des.setText(credit_name);
        amount.setText(credit_amount);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is dismissed in both branches; only the online branch starts the
                // accept request.
                if (cd.isConnectingToInternet()) {
                    new OutwardSync().execute("https://api.example/app_api/alter_unpaid_requests");

                    alertDialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                    alertDialog.dismiss();
                }


            }

        });

        // Zero spacing lets the custom layout fill the dialog.
        alertDialog.setView(yourCustomView, 0, 0, 0, 0);

        alertDialog.show();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends the accept request for table_id off the main thread, shows a blocking dialog
     * meanwhile, and reloads the list when the server answers OK.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {
        /**
         * Created when the task object is constructed in the accept click handler, which runs on
         * the UI thread.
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
        protected HashMap<String, String> doInBackground(Object... Obj) {

            JsonParser jsonParser = new JsonParser(getContext());
            // JSON body sent by the worker thread, with "id" carrying the tapped row's table_id.
            JSONObject jObj = new JSONObject();
            try {
                // user_id is read from preferences again here, not from the user_id field. A missing
                // token is sent as "".
                jObj.put("user_id", sharedPreferences.getString("user_id",null));
                jObj.put("id", table_id);
                jObj.put("access_token", sharedPreferences.getString("token", ""));
                jObj.put("device_id", gnfn.getDeviceID());
                Log.e("data", "" + jObj);
            } catch (JSONException e) {
                // A failed put is only printed, and the request is still sent with whatever fields
                // were added.
                e.printStackTrace();
            }
            // The returned map is read in onPostExecute through its "Status" and "Result" keys.
            return jsonParser.OutwardSyncJSON("https://api.example/app_api/alter_unpaid_requests", jObj);

        }

        @Override
        protected void onPostExecute(HashMap<String, String> map) {
            super.onPostExecute(map);
            prgDialog.dismiss();
            Log.e("result", "" + map);
            // A null map gets the generic error toast.
            if (map != null) {


                String status = map.get("Status");
                String result = map.get("Result");

                // status must be the name of an APIResponse constant; only HTTP_OK leads to a
                // reload.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                    try {
                        // result is parsed only to confirm it is JSON. If parsing fails, the clear
                        // and the reload are both skipped.
                        jsonResult = new JSONObject(result);
                        Log.e("response isss", "" + jsonResult);
                        // Clearing is required because ApiCall appends. For example, with 3 rows,
                        // after one is accepted the server returns 2; without the clear the list
                        // would show 5.
                        planList.clear();
                        adapter.notifyDataSetChanged();
                        ApiCall();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // For a non-OK status, the raw Result text is shown as a toast.
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
