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
 * Lists the user's wallet requests, shows the approved and due totals, and lets the user accept or
 * reject pending requests from others. Accept and reject are sent by OutwardSync, which then
 * reloads the list.
 */
public class Notif_userFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Notif_userFragment.OnFragmentInteractionListener mListener;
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
    String name,user_type;
    DBHelper dbhelper;
    NotificationModel model;
    JSONArray jsonArray;
    JSONObject jsonObject;
    String url, status_notfy,is_read, data_main, cal = "1";
    String firebaseid, st, type, table_id, message;
    GeneralFunctions gnfn;
    Fragment fragment = null;
    JSONObject ResultData, jsonResult;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    JSONObject user_data;
    Double t_paid = 0.0;
    Double t_credit = 0.0;
    Double t_reject = 0.0;
    Double u_reject = 0.0;
    Double u_paid = 0.0;
    JSONArray data;
    public Notif_userFragment() {
    }

    /**
     * The two strings go into the arguments Bundle and are read back in onCreate, so they survive
     * the fragment being recreated.
     */
    public static Notif_userFragment newInstance(String param1, String param2) {
        Notif_userFragment fragment = new Notif_userFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.mParam1 = this.getArguments().getString("param1");
            this.mParam2 = this.getArguments().getString("param2");
        }

    }

    /**
     * cd, gnfn, sharedPreferences and name must all be set before ApiCall runs, because the
     * request reads each of them. planList starts empty each time the view is built.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           rootview = inflater.inflate(R.layout.fragment_notif_user, container, false);
            lv = (ListView)this.rootview.findViewById(R.id.lst1);
           user_paid = (TextView)this.rootview.findViewById(R.id.u_appr);
           user_due = (TextView)this.rootview.findViewById(R.id.u_due);
           planList = new ArrayList();
           this.cd = new ConnectionDetector(this.getContext());
           this.gnfn = new GeneralFunctions(this.getContext());
           this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // These row values are kept on the fragment because the dialog and OutwardSync read
            // them later. table_id comes from the row label, which holds the server "id".
            NotificationModel p = (NotificationModel)parent.getItemAtPosition(position);
            Notif_userFragment.this.message = p.getMessage();
            Notif_userFragment.this.is_read = p.getIsopen();
            Notif_userFragment.this.table_id = p.getlabel();
            Notif_userFragment.this.status_notfy = p.getStatus();
            // only pending requests from other users can be accepted or rejected
            if(p.getRequest().matches("others_request"))
            {
                if(Notif_userFragment.this.status_notfy.equalsIgnoreCase("pending"))
                {
                    Notif_userFragment.this.showDialogWallet(Notif_userFragment.this.message);
            }
            }
            }
           });
           this.dbhelper = new DBHelper(this.getContext());
           this.firebaseid = this.dbhelper.getFirebaseID();
           this.sharedPreferences = this.getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, 0);
           // The "name" field holds the stored user_id, and ApiCall sends it as user_id.
           this.name = this.sharedPreferences.getString("user_id", (String)null);
           this.user_type = this.sharedPreferences.getString("user_type", (String)null);
           this.ApiCall();
            return this.rootview;
}

    public void onButtonPressed(Uri uri) {
        if(this.mListener != null) {
            this.mListener.onFragmentInteraction(uri);
        }

    }

    private void setAdapter() {
        adapter = new NotificationAdapter(this.getContext(), this.planList);
        this.lv.setAdapter(this.adapter);
    }

    /**
     * Posts user_id, token and device id, then rebuilds the list from the response. When offline,
     * only a toast is shown and the list is left as it was.
     */
    public void ApiCall() {
        if(this.cd.isConnectingToInternet()) {
            this.progressDialog = new ProgressDialog(this.getContext());
            this.progressDialog.setMessage("Wait Please.....");
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.show();
            HashMap map = new HashMap();
            map.put("user_id", this.name);
            map.put("access_token", this.sharedPreferences.getString("token", ""));
            map.put("device_id", this.gnfn.getDeviceID());
            (new HTTPRequest2(this.getContext(), map, (String)null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                public void onConnectionStarted() {
                }

                public void onCompleted(JSONObject result) {
                    Notif_userFragment.this.progressDialog.dismiss();
                    Log.e("result", "" + result);
                    // The totals are reset on every response, so a reload after accept or reject
                    // does not add to the previous sums.
                    Notif_userFragment.this.t_reject = Double.valueOf(0.0D);
                    Notif_userFragment.this.t_paid = Double.valueOf(0.0D);
                    Notif_userFragment.this.u_reject = Double.valueOf(0.0D);
                    Notif_userFragment.this.u_paid = Double.valueOf(0.0D);
                    // A response without "status", or with a status other than error or success,
                    // changes nothing on screen.
                    if(result.has("status")) {
                        String status = result.optString("status");
                        if(status.equals("error")) {
                            Toast.makeText(Notif_userFragment.this.getContext(), result.optString("response"), 0).show();
                        } else if(status.equalsIgnoreCase("success")) {
                            try {
                                Notif_userFragment.this.jsonArray = result.getJSONArray("data");
                                // An empty data array leaves the list, the adapter and both total
                                // labels as they were.
                                if(Notif_userFragment.this.jsonArray.length() > 0 && Notif_userFragment.this.jsonArray != null) {
                                    for(int i = 0; i < Notif_userFragment.this.jsonArray.length(); ++i) {
                                        Notif_userFragment.this.jsonObject = Notif_userFragment.this.jsonArray.getJSONObject(i);
                                        // matches() needs the whole string to match, so only an
                                        // is_add of exactly "1" makes a row. Other rows are
                                        // neither listed nor counted.
                                        if(Notif_userFragment.this.jsonObject.optString("is_add").matches("1")) {
                                            Notif_userFragment.this.model = new NotificationModel();
                                            Notif_userFragment.this.model.setlabel(Notif_userFragment.this.jsonObject.optString("id"));
                                            // The status is stored twice, as rate and as status,
                                            // and the amount twice, as answer and PAmount. The
                                            // adapter and the click handler may read either copy.
                                            Notif_userFragment.this.model.setrate(Notif_userFragment.this.jsonObject.optString("status"));
                                            Notif_userFragment.this.model.setanswer(Notif_userFragment.this.jsonObject.optString("amount"));
                                            Notif_userFragment.this.model.setdate(Notif_userFragment.this.jsonObject.optString("requested_date"));
                                            Notif_userFragment.this.model.setMessage(Notif_userFragment.this.jsonObject.optString("message"));
                                            Notif_userFragment.this.model.setIsopen(Notif_userFragment.this.jsonObject.optString("is_read"));
                                            Notif_userFragment.this.model.setRequest(Notif_userFragment.this.jsonObject.optString("type"));
                                            Notif_userFragment.this.model.setStatus(Notif_userFragment.this.jsonObject.optString("status"));
                                            Notif_userFragment.this.model.setName(Notif_userFragment.this.jsonObject.optString("name"));
                                            Notif_userFragment.this.model.setPStatus(Notif_userFragment.this.jsonObject.optString("is_paid"));
                                            Notif_userFragment.this.model.setP_date(Notif_userFragment.this.jsonObject.optString("paid_date"));
                                            Notif_userFragment.this.model.setPAmount(Notif_userFragment.this.jsonObject.optString("amount"));
                                            Notif_userFragment.this.model.setPType(Notif_userFragment.this.jsonObject.optString("payment_type"));
                                            Notif_userFragment.this.model.setApDate(Notif_userFragment.this.jsonObject.optString("approved_date"));
                                            if(Notif_userFragment.this.jsonObject.optString("status").equalsIgnoreCase("approved")) {
                                                // Approved amounts must be numeric text. parseDouble
                                                // throws NumberFormatException, which the
                                                // JSONException catch does not cover. Example:
                                                // approved 100 paid plus approved 50 with is_paid
                                                // "0" gives u_paid 150 and u_reject 50.
                                                Notif_userFragment.this.u_paid = Double.valueOf(Notif_userFragment.this.u_paid.doubleValue() + Double.parseDouble(Notif_userFragment.this.jsonObject.optString("amount")));
                                                // approved but not yet paid counts as due
                                                if(Notif_userFragment.this.jsonObject.optString("is_paid").matches("0")) {
                                                    Notif_userFragment.this.u_reject = Double.valueOf(Notif_userFragment.this.u_reject.doubleValue() + Double.parseDouble(Notif_userFragment.this.jsonObject.optString("amount")));
                                                }
                                            }
                                            // Every is_add row is listed whatever its status; only
                                            // approved rows feed the totals.
                                            Notif_userFragment.this.planList.add(Notif_userFragment.this.model);
                                        }
                                    }
                                    // A new adapter is built once, after the loop, over the whole
                                    // planList.
                                    Notif_userFragment.this.setAdapter();
                                    Notif_userFragment.this.user_paid.setText("Total User Approved Amount SAR : "+Notif_userFragment.this.u_paid);
                                    Notif_userFragment.this.user_due.setText("Total User Due Amount SAR : "+Notif_userFragment.this.u_reject);

                                }
                            } catch (JSONException e) {
                                // A bad item ends the loop early. Rows parsed so far stay in
                                // planList, but the adapter and labels are not updated.
                                e.printStackTrace();
                            }
                        }
                    }

                }

                public void onConnectionFailed() {
                    Notif_userFragment.this.progressDialog.dismiss();
                    Toast.makeText(Notif_userFragment.this.getContext(), "An error occured please try again .", 0).show();
                }
            })).execute(new String[]{"https://wallet.example/Hipay_api/wallet_requests"});
        } else {
            Toast.makeText(this.getContext(), "No Internet Connection", 0).show();
        }

    }

    /**
     * The dialog cannot be cancelled, so only close, accept or reject dismiss it. type is always
     * "credit" for these requests.
     */
    public void showDialogWallet(String message) {
        final AlertDialog alertDialog = (new android.support.v7.app.AlertDialog.Builder(this.getContext())).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.popup_wallet_request, (ViewGroup)null);
        Button btn_accept = (Button)alertDialogView.findViewById(R.id.btn_accept);
        TextView des = (TextView)alertDialogView.findViewById(R.id.des);
        Button btn_reject = (Button)alertDialogView.findViewById(R.id.btn_reject);
        ImageButton close = (ImageButton)alertDialogView.findViewById(R.id.close);
        des.setText(message);
        this.type = "credit";
        close.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btn_accept.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                if(Notif_userFragment.this.cd.isConnectingToInternet()) {
                    // "1" means accept and "2" means reject. The value is sent as "status" and
                    // must be set before execute, because doInBackground reads the field.
                    Notif_userFragment.this.wallet_request = "1";
                    (new Notif_userFragment.OutwardSync()).execute(new Object[]{"https://wallet.example/Hipay_api/alter_requests"});
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(Notif_userFragment.this.getContext(), "No Internet Connection", 0).show();
                    alertDialog.dismiss();
                }

            }
        });
        btn_reject.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                if(Notif_userFragment.this.cd.isConnectingToInternet()) {
                    Notif_userFragment.this.wallet_request = "2";
                    (new Notif_userFragment.OutwardSync()).execute(new Object[]{"https://wallet.example/Hipay_api/alter_requests"});
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(Notif_userFragment.this.getContext(), "No Internet Connection", 0).show();
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
        alertDialog.show();
    }


    /**
     * Sends the accept or reject decision for table_id. On an OK reply it reloads the list.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {
        /**
         * Built when the task is created, so the fragment must still be attached for getContext to
         * return a context.
         */
        private ProgressDialog prgDialog = new ProgressDialog(Notif_userFragment.this.getContext(), R.style.CustomDialog);

        private OutwardSync() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.prgDialog.setMessage("Please wait...");
            this.prgDialog.setCancelable(false);
            this.prgDialog.show();
        }

        /**
         * The body carries the decision, the type, the user, the request id and the device
         * credentials. A JSONException leaves out the remaining fields, and the post is still
         * sent.
         */
        protected HashMap<String, String> doInBackground(Object... params) {
            JsonParser jsonParser = new JsonParser(Notif_userFragment.this.getContext());
            JSONObject json = new JSONObject();

            try {
                json.put("status", Notif_userFragment.this.wallet_request);
                json.put("type", Notif_userFragment.this.type);
                json.put("user_id", Notif_userFragment.this.sharedPreferences.getString("user_id", (String)null));
                json.put("id", Notif_userFragment.this.table_id);
                json.put("access_token", Notif_userFragment.this.sharedPreferences.getString("token", ""));
                json.put("device_id", Notif_userFragment.this.gnfn.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap result = jsonParser.OutwardSyncJSON("https://wallet.example/Hipay_api/alter_requests", json);
            return result;
        }

        /**
         * The map is expected to hold "Status", the name of an APIResponse constant, and "Result",
         * the response body. valueOf throws on any other name.
         */
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            this.prgDialog.dismiss();
            Log.e("result", "" + result);
            if(result != null) {
                String Status = (String)result.get("Status");
                String Result = (String)result.get("Result");
                APIResponse enumStatus = APIResponse.valueOf(Status);
                switch(enumStatus) {
                    case HTTP_OK:
                        try {
                            Notif_userFragment.this.jsonResult = new JSONObject(Result);
                            // The list is cleared before ApiCall because onCompleted appends to
                            // planList. Without the clear, every reload would duplicate the rows.
                            Notif_userFragment.this.planList.clear();
                            Notif_userFragment.this.adapter.notifyDataSetChanged();
                            Notif_userFragment.this.ApiCall();
                            // The list is reloaded whether or not the server reports success. Only
                            // a failure shows the server's message.
                            if(Notif_userFragment.this.jsonResult.optString("status").equalsIgnoreCase("success")) {
                                ;
                            } else {
                                Toast.makeText(Notif_userFragment.this.getContext(), Notif_userFragment.this.jsonResult.optString("message"), 0).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Toast.makeText(Notif_userFragment.this.getContext(), Result, 0).show();
                }
            } else {
                Toast.makeText(Notif_userFragment.this.getContext(), "An error occured please try again .", 0).show();
            }

        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
