/*
 * Shows a paged list of recharge history records for a date range. The records are fetched by POST
 * and appended to a list view as the user scrolls. onCreate takes the range from the arguments,
 * and onCreateView builds the views, reads the stored user id and triggers the first fetch through
 * ApiCall. Each response is parsed into AllModel rows in planList, which setAdapter binds to the
 * list before registering the fragment as scroll listener, so onScroll can request the next page.
 * A separate PIN dialog posts through OutwardSync; on success, it clears the list and reloads from
 * offset zero.
 */
package layout;

import Adapter.AllAdapter;
import Adapter.BTAdapter;
import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.AllModel;
import Model.BTModel;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.BluetoothConnector;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the recharge history for a date range.
 */
public class AllFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Bundle keys used by newInstance. onCreate reads the date range from separate frm_dt and
     * to_dt keys, so callers must put those into the arguments themselves.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final int QRcodeWidth = 400;
    private String mParam1;
    private String mParam2;
    MediaPlayer mp;
    String user_id;
    private SharedPreferences sharedPreferences;
    JSONObject jsonObject, jsonResult;
    private OnFragmentInteractionListener mListener;
    ConnectionDetector cd;
    DBHelper dbhelper;
    String to_dt, firebaseid,flag2;
    String footer1, footer2;
    String header;
    String body;
    String data_main;
    String st, frm, cde;
    JSONObject ResultData;
    JSONArray data, jsonArray;
    String is_read;
    String frm_dt;
    View rootview;
    Fragment fragment = null;
    BTModel model_bt;
    ActionBar ab;
    AllModel model;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String table_id, crd_name, mob, requested_amount, accepted_amount,
            rejected_amt, sales_name, paid_date, ap_date, req_date, status_notfy,
            card_number, wallet_request, print_amount, type,url,message;
    /**
     * start is the paging offset sent with each request; onScroll sets it to the list's current
     * item count, and it is reset to 0 before a full reload. end is sent as it is and stays 0 in
     * this code.
     */
    int start = 0;
    int end = 0;
    /**
     * "1" while a history request is in flight and "0" otherwise; onScroll fetches more only when
     * it is "0", which keeps repeated scroll events from sending overlapping requests.
     */
    String flag = "0";
    int count = 0;
    int pos = 0;
    /**
     * Accumulates the rows of every page received; each successful page appends to it, and it is
     * emptied only before a reload from offset 0.
     */
    private ArrayList<AllModel> planList;
    private ArrayList<BTModel> bt_list;
    Integer selected_radio_button;
    private AllAdapter adapter;
    private BTAdapter adapter2;
    private ListView listView;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    BluetoothConnector bc;
    Bitmap bitmap;
    String bt_name, merchant_name, dscr;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;
    ListView lv;
    boolean is_connect = false;
    String receipt;
    Button rprt;
    TextView txt1, txt2, txt3, txt4, nodata;
    Double t_paid = 0.0;
    Double t_credit = 0.0;
    Double t_reject = 0.0;
    JSONObject todays_total,user_data;
    LinearLayout ly_ttl, ly_num;

    /**
     * Set to "1" by a row tap so the next setAdapter keeps the list at the tapped row instead of
     * moving near the last page boundary; setAdapter resets it to "0".
     */
    String list_flag = "0";

    String cal = "1";

    ProgressDialog progressDialog;
    GeneralFunctions gnfn;

    // Printer print-mode commands (ESC ! n)
    byte[] normalMode = new byte[]{0x1B, 0x21, 0x00};

    byte[] emphasizedMode = new byte[]{0x1B, 0x21, 0x08};
    byte[] doubleWidthMode = new byte[]{0x1B, 0x21, 0x20};
    byte[] doubleHeightMode = new byte[]{0x1B, 0x21, 0x10};


    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment AllFragment.
     */
    public static AllFragment newInstance(String param1, String param2) {
        AllFragment fragment = new AllFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public AllFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them frm_dt, to_dt and flag2 stay null, so the range
        // label reads "From : null To : null" and the request carries null dates.
        if (getArguments() != null) {
            frm_dt = getArguments().getString("frm_dt");
            to_dt = getArguments().getString("to_dt");
            flag2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_all, container, false);
        ab = getActivity().getActionBar();

        lv = (ListView) rootview.findViewById(R.id.list);
        txt1 = (TextView) rootview.findViewById(R.id.txt1);

        txt2 = (TextView) rootview.findViewById(R.id.txt2);

        txt3 = (TextView) rootview.findViewById(R.id.txt3);

        txt4 = (TextView) rootview.findViewById(R.id.range);
        nodata = (TextView) rootview.findViewById(R.id.nodata);
        // The no-data message and totals panel start hidden; each ApiCall response decides whether
        // the no-data message appears.
        nodata.setVisibility(View.GONE);


        ly_ttl = (LinearLayout) rootview.findViewById(R.id.ly_totals);
        ly_ttl.setVisibility(View.GONE);

        txt4.setText("From : " + frm_dt + " To : " + to_dt);

        planList = new ArrayList<>();

        // cd, gnfn and dbhelper must exist before ApiCall runs, because it needs the connection
        // check and the device id.
        cd = new ConnectionDetector(getContext());
        gnfn=new GeneralFunctions(getContext());
        dbhelper = new DBHelper(getContext());
        firebaseid = dbhelper.getFirebaseID();

        // The same preferences also hold the access token, which ApiCall and OutwardSync read each
        // time they send.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        // user_id is sent as "user_id". It is null if nothing was saved.
        user_id = sharedPreferences.getString("user_id", null);

        // The first page is requested with start 0; the scroll listener is attached only later, in
        // setAdapter, once a non-empty page has arrived.
        ApiCall();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // Records the tapped position and marks list_flag so a later rebind returns to it,
                // resets the paging offset, and opens the detail dialog with that row's
                // commission, status and transaction id.
                AllModel obj = (AllModel) a.getItemAtPosition(position);

                paid_date = obj.getDate();
                pos = position;
                list_flag = "1";
                start = 0;

                ShowDetails(obj.getCommission(),obj.getStatus(),obj.getTrnId());
            }
        });

        return rootview;
    }

    /**
     * Passes the uri to the host's interaction listener when one has been set; otherwise it does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Builds and posts one page request on the UI thread. With no connection it only shows a toast
     * and leaves flag as it was. Otherwise it sets flag to "1", shows a spinner and sends the user
     * id, date range, start and end offsets, access token and device id.
     */
    public void ApiCall() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cd.isConnectingToInternet()) {
                    flag = "1";

                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Wait Please.....");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();

                    HashMap<String, String> data = new HashMap<>();

                    data.put("user_id", user_id);
                    data.put("from", frm_dt);
                    data.put("to", to_dt);
                    data.put("start", String.valueOf(start));
                    data.put("end",String.valueOf(end));
                    // Falls back to an empty token when none is stored, so the request is still
                    // sent.
                    data.put("access_token",sharedPreferences.getString("token",""));
                    data.put("device_id",gnfn.getDeviceID());
                    Log.e("dta",""+data);

                    HTTPRequest2 request = new HTTPRequest2(getContext(), data, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                        @Override
                        public void onConnectionStarted() {
                        }

                        @Override
                        public void onConnectionFailed() {
                            // Dismisses the spinner and clears flag so a later scroll can retry;
                            // the toast is run on the UI thread explicitly.
                            progressDialog.dismiss();
                            flag = "0";
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onCompleted(JSONObject json) {
                            progressDialog.dismiss();
                            // flag is cleared before the body is examined, so any outcome,
                            // including a failed status or a missing status key, lets the scroll
                            // listener request again.
                            flag = "0";

                            if (json.has("status")) {

                                String status = json.optString("status");
                                // A failed status is dropped without feedback: no rows are added
                                // and the no-data message keeps its state.
                                if (status.equals("failed")) {

                                } else if (status.equalsIgnoreCase("success")) {

                                    try {
                                        // getting JSON Array node

                                        jsonArray = json.getJSONArray("details");
                                        Log.e("got it", "" + jsonArray.length());
                                        if(jsonArray.length()>0 && jsonArray!=null) {
                                            nodata.setVisibility(View.GONE);
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                // Each row is copied field by field with optString,
                                                // so a missing key becomes an empty string rather
                                                // than throwing.
                                                jsonObject = jsonArray.getJSONObject(i);

                                                model = new AllModel();


                                                model.setDate(jsonObject.optString("date"));
                                                model.setCommission(jsonObject.optString("commission"));
                                                model.setStatus(jsonObject.optString("status"));
                                                model.setNumber(jsonObject.optString("number"));
                                                model.setAmount(jsonObject.optString("amount"));
                                                model.setTrnId(jsonObject.optString("tran_id"));
                                                model.setCircle(jsonObject.optString("circle"));
                                                model.setProvider(jsonObject.optString("provider"));


                                                planList.add(model);


                                            }
                                            // After each non-empty page a fresh adapter is built
                                            // over the whole planList, and setAdapter repositions
                                            // the list.
                                            setAdapter();
                                            adapter.notifyDataSetChanged();
                                        }
                                            else{
                                            // An empty page shows the no-data message only when
                                            // nothing has been loaded before; after earlier pages
                                            // the existing rows stay visible.
                                            if(planList.size()>0) {
                                                nodata.setVisibility(View.GONE);
                                            }
                                            else{
                                                nodata.setVisibility(View.VISIBLE);
                                            }

                                            }




                                    } catch (JSONException ex) {
                                        // A bad element ends parsing of this page; rows added
                                        // before it stay in planList, but setAdapter is skipped,
                                        // so they appear only when the adapter is next rebuilt.
                                        ex.printStackTrace();


                                    }

                                }
                            }
                        }

                    });
                    request.execute("https://recharge-backend.example/Hipay_api/rechargeHistory");

                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                }

            }
        });


    }

    /**
     * Replaces the adapter with a new one over planList and updates the no-data message. It then
     * positions the list and attaches this fragment as the scroll listener.
     */
    private void setAdapter() {

        adapter = new AllAdapter(getContext(), planList);
        Log.e("planlist size", "" + planList.size());

        if (planList.size() > 0) {
            nodata.setVisibility(View.GONE);
        }else{
            nodata.setVisibility(View.VISIBLE);
        }
        // Binding and selection are posted to the UI thread, whichever thread the response
        // callback arrives on.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // After a row tap pos keeps the tapped row; otherwise it becomes start - 1, the
                // last row before the new page. For example, start 20 selects row 19, so the view
                // stays where the user had scrolled.
                if (list_flag.matches("1")) {
                    pos = pos;
                } else {
                    pos = start - 1;
                }
                lv.setOnScrollListener(AllFragment.this);
                lv.setSelection(pos);
                list_flag = "0";
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // loadMore is true once the last item is on screen; for example, 12 first + 8 visible >=
        // 20 total. start is set to the item count on every scroll event, so the next request asks
        // for rows after those already shown.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        start = totalItemCount;
        if (loadMore && flag.matches("0")) {

            ApiCall();
        }

    }

    // Reads the Firebase reg id from shared preferences
    private void displayFirebaseRegId() {
        SharedPreferences pref = getContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

    }


    /**
     * Shows a non-cancelable PIN dialog. Closing it empties planList and resets start without
     * fetching again. Accepting a valid entry sends the entry through OutwardSync.
     */
    public void showDialogPassword(String message) {


        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(getContext())
                .create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.popup_credit_password, null);
        Button accept = (Button) dialogLayout.findViewById(R.id.btn_accept);
        TextView descrption = (TextView) dialogLayout.findViewById(R.id.des);
        ImageButton cls = (ImageButton) dialogLayout.findViewById(R.id.close);
        final EditText num = (EditText) dialogLayout.findViewById(R.id.num);
        cls.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                planList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                start = 0;
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty field and a wrong length get separate errors; only the length is
                // checked, so "12" shows Invalid number and any three characters are sent.
                if (num.getText().toString().isEmpty()) {
                    num.setError("Enter 3 digit number");
                } else {
                    num.setError("");
                    if (num.getText().toString().length() == 3) {

                        if (cd.isConnectingToInternet()) {

                            // doInBackground reads the PIN from params[1] and posts to its own
                            // fixed endpoint; the dialog is closed at once, without waiting for
                            // the response.
                            new OutwardSync().execute("https://recharge-backend.example/Hipay_api/employee_alter_requests", num.getText().toString());

                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    } else {
                        num.setError("Invalid number");
                    }
                }
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Shows the message as HTML in a dialog. The first matching word, checked in order complete,
     * success, SUCCESS, failed, FAILED, Failed, failure, picks green or red text and is enlarged.
     * Because success words are checked first, a message containing both "success" and "failed" is
     * shown green.
     */
    public void showDialog2(String message) {

        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(getContext())
                .create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.popup_alert, null);
        Button accept = (Button) dialogLayout.findViewById(R.id.later);
        TextView descrption = (TextView) dialogLayout.findViewById(R.id.ticket);

        if (message.contains("complete")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(descrption, "complete", "1");
        } else if (message.contains("success")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(descrption, "success", "1");
        } else if (message.contains("SUCCESS")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.parseColor("#189605"));
            setHighLightedText(descrption, "SUCCESS", "1");
        } else if (message.contains("failed")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.RED);
            setHighLightedText(descrption, "failed", "0");
        } else if (message.contains("FAILED")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.RED);
            setHighLightedText(descrption, "FAILED", "0");
        } else if (message.contains("Failed")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.RED);
            setHighLightedText(descrption, "Failed", "0");
        } else if (message.contains("failure")) {
            descrption.setText(Html.fromHtml(message));
            descrption.setTextColor(Color.RED);
            setHighLightedText(descrption, "failure", "0");
        } else {
            descrption.setText(Html.fromHtml(message));
        }


        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mp != null) mp.release();

                dialog.dismiss();
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();


    }

    /**
     * Marks every occurrence of textToHighlight at double size, red when flg is "0" and green
     * otherwise. tv.getText() keeps any spans from Html.fromHtml, and its toString offsets line up
     * with the Spannable built from it.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String flg) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);

        Spannable wordToSpan = new SpannableString(tv.getText());
        // The search resumes one character after each match, so overlapping matches count: "aa" in
        // "aaa" is marked at offsets 0 and 1, then indexOf from 2 returns -1 and the loop stops.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                // set color here
                wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe + textToHighlight.length(), 0);
                if (flg.matches("0")) {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                } else {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#189605")), ofe, ofe + textToHighlight.length(), 0);
                }
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }

    }

    /**
     * Shows one row's transaction id, commission and status in a dialog.
     */
    public void ShowDetails(String cmssn,String sts,String txn_id)  {

        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(getContext())
                .create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.popup_details, null);
        Button accept = (Button) dialogLayout.findViewById(R.id.button1);
        TextView txn = (TextView) dialogLayout.findViewById(R.id.txt1);
        TextView cmssn_tv = (TextView) dialogLayout.findViewById(R.id.txt2);
        TextView sts_tv = (TextView) dialogLayout.findViewById(R.id.txt3);
        ImageView cpy = (ImageView) dialogLayout.findViewById(R.id.cpy);
        txn.setText("Trn Id :"+txn_id);
        cmssn_tv.setText("Commission :"+cmssn+" SAR");
        // Status "0", "1" and "2" map to FAILED, SUCCESS and PENDING; any other value, including
        // the empty string left by a missing key, shows REVERSED.
        if (sts.matches("0")) {
            sts_tv.setText("FAILED");
            sts_tv.setTextColor(Color.RED);
        } else if (sts.matches("1")) {
            sts_tv.setText("SUCCESS");
            sts_tv.setTextColor(Color.GREEN);
        }else if (sts.matches("2")) {
            sts_tv.setText("PENDING");
            sts_tv.setTextColor(Color.YELLOW);
        }else {
            sts_tv.setText("REVERSED");
            sts_tv.setTextColor(Color.BLUE);
        }


        cpy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The raw transaction id is copied, without the "Trn Id :" label shown in the
                // dialog.
                ClipData clip = ClipData.newPlainText("Txn Id",txn_id );
                clipboard.setPrimaryClip(clip);
                showToast();
            }
        });


        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();


    }

    public void showToast(){
        Toast.makeText(getContext(),"Txn Id copied to clip board",Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs off the UI thread. It posts a change request built from table_id, wallet_request, type
     * and the entered PIN, then on an OK response clears the list and reloads the history from
     * offset 0.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog;

        OutwardSync() {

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
        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jParser = new JsonParser(getContext());
            JSONObject postData = new JSONObject();
            try {
                // With org.json, putting a null value removes the key, so any of these fields that
                // is null is left out of the body instead of being sent as null.
                postData.put("status", wallet_request);
                postData.put("type", type);
                postData.put("user_id", sharedPreferences.getString("user_id", null));
                postData.put("id", table_id);
                postData.put("pin", params[1]);
                postData.put("access_token", sharedPreferences.getString("token", ""));
                postData.put("device_id", gnfn.getDeviceID());

                Log.e("postdata", "" + postData);
            } catch (JSONException e) {
                // A JSONException is only logged, and whatever was already put into postData is
                // still posted.
                e.printStackTrace();
            }

            return jParser.OutwardSyncJSON("https://recharge-backend.example/Hipay_api/employee_alter_requests", postData);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            Log.e("heree", "1");

            // A null result means the call produced nothing usable, so a generic error toast is
            // shown.
            if (result != null) {


                // Status must hold the name of an APIResponse constant; valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // key is absent.
                String status = result.get("Status");
                String response_msg = result.get("Result");


                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {

                        // The list is emptied and reloaded before the response body is parsed, so
                        // the reload still happens when the body has no message; in that case only
                        // the toast is lost.
                        planList.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        start = 0;
                        Log.e("start",""+start);
                        ApiCall();
                        jsonResult = new JSONObject(response_msg);
                        Toast.makeText(getContext(),jsonResult.getString("message"),Toast.LENGTH_SHORT).show();

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else {


                    // For any status other than HTTP_OK, the raw Result text is shown as the
                    // toast.
                    Toast.makeText(getContext(), response_msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
