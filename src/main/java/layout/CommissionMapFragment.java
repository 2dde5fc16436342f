/*
 * Fetches a user list with commission figures from a commission-mapping endpoint and shows it in a
 * searchable list under a running total. Tapping a row opens a dialog where a commission package
 * can be assigned to that user. onCreateView reads user_id from shared preferences and calls
 * ApiCall, which posts the credentials with HTTPRequest2 and fills planList (the users) and
 * jsonArray2 (the packages). A row tap stores usr_id and opens showDialogWallet, whose spinner is
 * built from jsonArray2 and stores package_id. Accept runs OutwardSync, which posts both fields
 * and, on success, clears the list and calls ApiCall again.
 */
package layout;

import Adapter.EmployeeAdapter;
import Adapter.EmployeeAdapter2;
import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.EmployeeModel;
import Model.EmployeeModel2;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionMapFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ConnectionDetector cd;
    ActionBar ab;
    /**
     * jsonObject is reused for each object parsed, both in the ApiCall loop and in the dialog's
     * package loop, so it only holds the last object read.
     */
    JSONObject jsonObject,user_data,jsonResult;
    /**
     * jsonArray holds the "users" array and jsonArray2 the "commission_package" array of the last
     * successful load. The dialog and spinner code read jsonArray2, and a row can only be tapped
     * after such a load has set it.
     */
    JSONArray jsonArray,jsonArray2;
    Button rprt;
    /**
     * Written by the spinner's selection listener and read by OutwardSync when the save request is
     * built.
     */
    String package_id;
    Integer selected_radio_button;
    GeneralFunctions gnfn;
    TextView text_com;
    DBHelper dbhelper;
    JSONArray data;
    JSONObject ResultData;
    String firebaseid,total_commission;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Fragment fragment = null;
    /**
     * start is reset to 0 before each reload, and setAdapter derives pos from it.
     */
    int start=0,end=0;
    int count = 0;
    /**
     * flag is "1" while an ApiCall request is in flight and goes back to "0" when it completes or
     * fails.
     */
    String flag="0",dscr,employee_id;
    String data_main,type,is_read,message;
    String user_id;
    String table_id;
    EditText inputsearch;
    ListView lv;
    String url;
    private EmployeeAdapter adapter;
    private EmployeeAdapter2 adapter2;
    /**
     * ApiCall only appends to planList. Each reload path clears the list first so the same rows
     * are not added twice.
     */
    private ArrayList<EmployeeModel> planList;
    private ArrayList<EmployeeModel2> planList2;
    EmployeeModel model;
    EmployeeModel2 model2;
    String st;
    String cal = "1";
    private SharedPreferences sharedPreferences;
    Spinner spinnerPlan;
    MediaPlayer mp;
    /**
     * usr_id holds the user id of the last tapped row, and OutwardSync posts it as commi_user_id.
     */
    String usr_id,status_notfy;
    private OnFragmentInteractionListener mListener;
    ProgressDialog progressDialog;
    int pos = 0;
    String wallet_request;
    /**
     * The sum of every row's commission_gained. It is reset to 0 at the start of each successful
     * parse, so totals from earlier loads do not accumulate.
     */
    Double ttl_com = 0.0;
    Double t_paid = 0.0;
    Double t_credit = 0.0;
    Double t_reject = 0.0;
    String list_flag="0";
    View rootview;
    public CommissionMapFragment() {
        // Required empty public constructor
    }

    private String mParam1;
    private String mParam2;
    /**
     * The two strings are stored in the arguments Bundle so they survive fragment recreation.
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static CommissionMapFragment newInstance(String param1, String param2) {
        CommissionMapFragment fragment = new CommissionMapFragment();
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
        rootview = inflater.inflate(R.layout.fragment_commission_map, container, false);
        lv = (ListView) rootview.findViewById(R.id.list);
        inputsearch = (EditText) rootview.findViewById(R.id.srch);
        text_com = (TextView) rootview.findViewById(R.id.text_com);
        planList = new ArrayList<>();
        planList2 = new ArrayList<>();

        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        dbhelper = new DBHelper(getContext());
        firebaseid =  dbhelper.getFirebaseID();
        sharedPreferences=getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // This is null when no user_id was saved, and it goes into the request map unchanged.
        user_id=(sharedPreferences.getString("user_id", null));
        ApiCall();

        inputsearch.addTextChangedListener(new TextWatcher() {
            private final long SEARCH_TRIGGER_DELAY_IN_MS = 300;
            private final int TRIGGER_SERACH = 1;
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The adapter only exists after the first successful load, so typing before that
                // has no effect.
                if (adapter == null) return;
                // Narrows the rows with EmployeeAdapter.filter using the full current text, then
                // the list is redrawn on the UI thread.
                adapter.filter(cs.toString());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                if (adapter == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,long arg) {
                // Items are EmployeeModel objects because the list's adapter is the
                // EmployeeAdapter built over planList.
                EmployeeModel mp1 = (EmployeeModel) adapter.getItemAtPosition(position);
                // Kept in a field rather than passed on, because OutwardSync reads usr_id when
                // Accept is pressed in the dialog.
                usr_id = mp1.getUser();
                String name = mp1.getName();
                String phone = mp1.getPhone();
                String balance = mp1.getBalance();
                String otp_status = mp1.getOtp_status();
                showDialogWallet(usr_id,name,phone,balance,otp_status);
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
     * Runs on the UI thread because it shows a progress dialog and toasts, and it is also called
     * from click handlers and task callbacks.
     */
    public  void ApiCall(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When offline, only a toast is shown and no request or progress dialog is
                // started.
                if (cd.isConnectingToInternet()) {
                    flag ="1";
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Wait Please.....");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    // The request body has user_id, the saved token as access_token (an empty
                    // string when none is saved) and the device id.
                    final HashMap<String, String> dta = new HashMap<String, String>();
                    dta.put("user_id", user_id);
                    dta.put("access_token", sharedPreferences.getString("token", ""));
                    dta.put("device_id", gnfn.getDeviceID());

                    // the access token is left out of the log
                    Log.e("dta", "user_id=" + user_id);
                    new HTTPRequest2(getContext(), dta, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {

                        @Override
                        public void onConnectionFailed() {
                            // On failure the progress dialog is dismissed, and the toast is shown
                            // only while the fragment is still attached, since it needs a context.
                            flag="0";
                            progressDialog.dismiss();
                            if (isAdded()) {
                                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onConnectionStarted() {

                        }

                        @Override
                        public void onCompleted(JSONObject result) {

                            // The dialog is dismissed before the isAdded check, so it closes even
                            // when the fragment has been detached in the meantime.
                            progressDialog.dismiss();
                            flag="0";
                            Log.e("result data",""+result);
                            if (!isAdded()) return;
                            // A response without a "status" key is ignored, and the list is left
                            // as it was.
                            if (result.has("status")) {
                                String status = result.optString("status");
                                // "error" must match exactly, and then the server's "response"
                                // text is shown. "success" is matched ignoring case.
                                if (status.equals("error")) {
                                    Toast.makeText(getContext(), result.optString("response"), Toast.LENGTH_SHORT).show();

                                } else if (status.equalsIgnoreCase("success")) {

                                    try {
                                        // getJSONArray throws when either key is missing, and the
                                        // catch below then leaves the list, adapter and total
                                        // unchanged.
                                        jsonArray = result.getJSONArray("users");
                                        jsonArray2 = result.getJSONArray("commission_package");
                                        Log.e("data is ", "" + jsonArray);
                                        ttl_com = 0.0;

                                        // An empty users array also leaves the adapter and the
                                        // total text untouched.
                                        if (jsonArray.length() > 0 && jsonArray != null) {

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                jsonObject = jsonArray.getJSONObject(i);
                                                model = new EmployeeModel();
                                                model.setName(jsonObject.optString("name"));
                                                model.setPhone(jsonObject.optString("phone"));
                                                model.setUser(jsonObject.optString("user_id"));
                                                model.setCommission(jsonObject.optString("commission_gained"));
                                                model.setCommissionPackage(jsonObject.optString("commission_package"));
                                                // A row whose commission_gained is empty, missing or
                                                // not a number adds 0 to the total. For example,
                                                // "12.50" and "7.25" give 19.75, shown as
                                                // "Total Commission : 19.75 SAR".
                                                ttl_com +=  jsonObject.optDouble("commission_gained", 0);
                                                model.setOtp_status(jsonObject.optString("otp_status"));
                                                model.setBalance(jsonObject.optString("wallet"));
                                                planList.add(model);

                                            }
                                            // Each successful load builds a new EmployeeAdapter
                                            // over planList, which replaces any filter state from
                                            // earlier typing.
                                            setAdapter();
                                            // %.2f rounds to two decimals using the device's
                                            // default locale, so 19.749 shows as "19.75".
                                            text_com.setText("Total Commission : " + String.format("%.2f", ttl_com).toString() + " SAR");
                                            adapter.notifyDataSetChanged();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute("https://payments.example/api/commission_mapping");
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Creates the list adapter over the shared planList and attaches it on the UI thread, so the
     * search watcher's adapter reference points to the newest one.
     */
    private void setAdapter() {
        adapter = new EmployeeAdapter(getContext(), planList);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // With list_flag "1" pos stays as it is. Otherwise pos becomes start - 1, which is
                // -1 after a reload because the reload paths set start to 0. list_flag is then
                // reset to "0" either way.
                if(list_flag.matches("1"))
                {
                    pos=pos;
                }
                else {
                    pos = start - 1;
                }
                list_flag="0";
            }
        });
    }


    /**
     * Builds and shows the assignment dialog for one tapped user. The user details come from the
     * tapped row, and the package choices come from jsonArray2.
     */
    public void showDialogWallet(final String usrId, final String name, String phone, String balance, String otp_status) {


        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();

        // Back presses and outside taps do not close the dialog; only the close, reject and accept
        // buttons do.
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_employee_map, null);

        final Button btnAccept = (Button) dialogLayout.findViewById(R.id.btn_accept);
        TextView usr = (TextView) dialogLayout.findViewById(R.id.usr);
        TextView name2 = (TextView) dialogLayout.findViewById(R.id.name);
        TextView phone2 = (TextView) dialogLayout.findViewById(R.id.phone);
        TextView balance2 = (TextView) dialogLayout.findViewById(R.id.balance);
        TextView otp_status2 = (TextView) dialogLayout.findViewById(R.id.otp_status);
        spinnerPlan = (Spinner) dialogLayout.findViewById(R.id.spinner_plan);
        final Button btnReject = (Button) dialogLayout.findViewById(R.id.btn_reject);
        final ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.close);

        for (int i = 0; i < jsonArray2.length(); i++) {

            model2 = new EmployeeModel2();
            try {
                jsonObject = jsonArray2.getJSONObject(i);
                model2.setUser(jsonObject.getString("id"));
                model2.setName(jsonObject.getString("package_name"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            planList2.add(model2);

        }
        // Fills the spinner with a fresh package list from jsonArray2. Setting the adapter makes
        // the spinner report its first package to the listener below.
        setOperatorSpinnerAdapter(spinnerPlan, "");


        name2.setText(name);
        phone2.setText(phone);
        balance2.setText("Wallet Balance : "+balance);
        // matches("0") is an exact match against "0". Any other status keeps the layout's default
        // text and colour.
        if(otp_status.matches("0")) {
            otp_status2.setText("OTP not varified");
            otp_status2.setTextColor(Color.RED);

        }

        // Closing reloads the whole list. It clears planList and resets start before ApiCall so
        // the reload starts from an empty list.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                planList.clear();
                start=0;
                ApiCall();
            }
        });
        spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final EmployeeModel2 model4 = (EmployeeModel2) arg0.getItemAtPosition(arg2);
                // pos takes the spinner position here, the same field setAdapter later sets from
                // list_flag and start.
                pos = arg2;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter2.notifyDataSetChanged();
                    }
                });

                try {
                    // The selected package id is kept in package_id and sent under that key when the
                    // mapping is saved. The spinner reports its first item once the adapter is
                    // set, so a package is chosen even without a user selection.
                    package_id = model4.getUser();

                } catch (Exception e) {
                    Log.e("exception", "" + e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Reject only dismisses the dialog: no request is sent and the list is not reloaded.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is started before the dialog is dismissed. It reads usr_id and
                // package_id from the fields, which still hold this dialog's row and selection.
                if (cd.isConnectingToInternet()) {
                    wallet_request="1";
                    OutwardSync o = new OutwardSync();
                    o.execute("https://payments.example/api/alter_commission_mapping");
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        // Zero spacing lets the custom layout fill the dialog without extra padding.
        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }


    /**
     * Replaces planList2 with a new list built from jsonArray2 and sets a new EmployeeAdapter2 on
     * the given spinner. If an entry lacks "id" or "package_name", getString throws and the loop
     * stops, and the spinner shows only the entries read before it.
     */
    private void setOperatorSpinnerAdapter(Spinner spinnerOperator, String selection) {
        planList2 = new ArrayList<>();

        try {
            Log.e("here success", "" + jsonArray2);

            for (int i = 0; i < jsonArray2.length(); i++) {

                JSONObject existingPassAsObject = jsonArray2.getJSONObject(i);
                model2 = new EmployeeModel2();

                model2.setUser(existingPassAsObject.getString("id"));
                model2.setName(existingPassAsObject.getString("package_name"));

                planList2.add(model2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //set operator adapter to spinner
         adapter2 = new EmployeeAdapter2(getActivity(), planList2);
        spinnerOperator.setAdapter(adapter2);
    }

    /**
     * Posts the chosen mapping off the UI thread. onPreExecute shows a blocking dialog,
     * doInBackground sends the JSON through JsonParser.OutwardSyncJSON, and onPostExecute reports
     * the result and reloads the list.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {
        private ProgressDialog prgDialog;

        public OutwardSync() {
            super();

            // The progress dialog is built in the constructor, so the task must be created while
            // the fragment still has a context.
            prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        @Override
        protected HashMap<String, String> doInBackground(Object... param) {
            JsonParser jsonParser = new JsonParser(getContext());
            JSONObject obj = new JSONObject();
            try {

                // usr_id and package_id are read from the fields when the task runs. They hold the
                // last tapped list row and the last spinner selection.
                obj.put("commi_user_id",usr_id);
                obj.put("package_id",package_id);
                obj.put("access_token", sharedPreferences.getString("token", ""));
                obj.put("device_id", gnfn.getDeviceID());
                // the access token is left out of the log
                Log.e("postdata","commi_user_id="+usr_id+", package_id="+package_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The returned map is read below by its "Status" and "Result" keys. A null map takes
            // the generic error path.
            HashMap<String, String> result = jsonParser.OutwardSyncJSON("https://payments.example/api/alter_commission_mapping", obj);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();

            Log.e("resulllt",""+result);
            // The progress dialog is closed first, but the toasts and reload run only while the
            // fragment is attached.
            if (!isAdded()) return;


            if (result != null) {
                String status = result.get("Status");
                String response = result.get("Result");

                // valueOf needs status to be exactly the name of an APIResponse constant; any
                // other string throws IllegalArgumentException here.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                    try {

                        // The reload starts before the response is parsed. If "Result" is not JSON
                        // or has no "message", the reload still runs and no toast appears.
                        planList.clear();
                        adapter.notifyDataSetChanged();
                        start=0;
                        ApiCall();
                        jsonResult = new JSONObject(response);
                        Toast.makeText(getContext(), jsonResult.getString("message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Request fail: Invalid request
                else {
                    // A status other than HTTP_OK shows the raw Result text as the toast.
                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();


            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri, and only while a listener is set.
         */
        void onFragmentInteraction(Uri uri);
    }
}
