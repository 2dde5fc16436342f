/*
 * Shows the signed-in user's unpaid credit requests from a server in a searchable list, and lets
 * the user accept one by entering a three-digit number. onCreateView reads the user id and token
 * from shared preferences and calls ApiCall. ApiCall posts them to the server and, on success,
 * fills planList and calls setAdapter. The search box narrows the list through MyAdapter.filter.
 * Tapping a row stores its id in table_id and opens showDialogWallet; accepting there opens
 * showDialogPassword, whose accept button starts OutwardSync with the entered number. A successful
 * OutwardSync, or closing either dialog, clears the list and calls ApiCall again.
 */
package layout;

import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.CreditModel;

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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CreditFragment extends Fragment {
    /**
     * Bundle keys that newInstance uses to store its two string arguments and that onCreate uses
     * to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Full copy of the last loaded rows, made in setAdapter. filter rebuilds the visible list from
     * this copy, so it has to keep every row while a search is typed.
     */
    private ArrayList<CreditModel> arraylist;
    private OnFragmentInteractionListener mListener;
    View rootview;
    GeneralFunctions gnfn;
    DBHelper dbhelper;
    ProgressDialog progressDialog;
    JSONArray data;
    JSONObject ResultData,jsonObject;
    ConnectionDetector cd;
    JSONArray jsonArray;
    ListView lv;
    String cal = "1";
    TextView txt1, txt2,nodata;
    MediaPlayer mp;
    Button rprt;
    private SharedPreferences sharedPreferences;
    String data_main, user_id, firebaseid, dscr, type, is_read;
    ActionBar ab;
    Fragment fragment = null;
    CreditModel model;
    EditText inputsearch;
    JSONObject user_data;
    JSONObject jsonResult;
    /**
     * Both are posted as paging values by ApiCall. Row clicks and every reload reset start to 0,
     * and nothing in this class changes end from 0.
     */
    int start = 0;
    int end = 0;
    /**
     * flag is "1" while an ApiCall request is pending and "0" once it completes or fails. table_id
     * holds the id of the row last tapped, and OutwardSync sends it to the server.
     */
    String flag = "0", table_id;
    int count = 0;
    int pos = 0;
    /**
     * The list MyAdapter draws. After setAdapter, creditList refers to this same object, so
     * filter's edits to creditList change what is shown.
     */
    private ArrayList<CreditModel> planList;
    private List<CreditModel> creditList = null;
    JSONObject todays_total;
    Integer selected_radio_button;
    Double t_paid = 0.0, t_credit = 0.0, t_reject = 0.0;
    /**
     * Row clicks set list_flag to "1" and store the text shown in the accept dialog in message.
     * wallet_request is set to "1" when a pin request is sent.
     */
    String list_flag = "0", message, url, wallet_request,requested_amount,accepted_amount,rejected_amt,st,status_notfy;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private String mParam1;
    private String mParam2;
    private MyAdapter adapter;

    public CreditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CreditFragment.
     */
    public static CreditFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle instead of the constructor, so onCreate can read them back
        // from getArguments.
        CreditFragment fragment = new CreditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor and no
        // arguments were set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_credit, container, false);

        ab = getActivity().getActionBar();
        lv = (ListView) rootview.findViewById(R.id.list);
        txt1 = (TextView) rootview.findViewById(R.id.txt1);
        txt2 = (TextView) rootview.findViewById(R.id.txt2);
        inputsearch = (EditText) rootview.findViewById(R.id.srch);

        // Starts with an empty list until ApiCall replaces it with the server rows.
        planList = new ArrayList<CreditModel>();
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        dbhelper = new DBHelper(getContext());
        firebaseid = dbhelper.getFirebaseID();
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // Stays null if no id was saved, and is then posted to the server as it is.
        user_id = sharedPreferences.getString("user_id", null);
        // Must run after cd, gnfn and sharedPreferences are assigned, because ApiCall reads all
        // three.
        ApiCall();

        inputsearch.addTextChangedListener(new TextWatcher() {
            private final long SEARCH_TRIGGER_DELAY_IN_MS = 300;
            private final int TRIGGER_SERACH = 1;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is assigned only after the first successful load. Until then this call
                // throws a NullPointerException that the empty catch swallows, so typing before
                // data arrives has no effect.
                try {
                    adapter.filter(s.toString());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only refreshes the list; onTextChanged has already done the filtering.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {

                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns MyAdapter.getItem, which reads planList. While a
                // search is active, position therefore indexes the filtered rows.
                CreditModel da = (CreditModel) parent.getItemAtPosition(position);
                table_id = da.getCreditId();
                // For a row with name N and amount 500, the dialog text becomes "N requested an
                // amount of 500".
                message = da.getName() + " requested an amount of " + da.getAmount();
                pos = position;
                list_flag = "1";
                start = 0;
                showDialogWallet(message);

            }
        });


        return rootview;
    }

    /**
     * Calls the host only when mListener is non-null; this class never assigns mListener itself.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void ApiCall() {
        Log.e("success", "1");
        // The body runs on the UI thread because it creates and shows a ProgressDialog and may
        // show Toasts.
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
                    // The field gets a fresh list, and MyAdapter reads the field on every call, so
                    // an existing adapter sees the new list at once.
                    planList = new ArrayList<CreditModel>();
                    HashMap<String, String> dta = new HashMap<String, String>();
                    dta.put("user_id", user_id);
                    dta.put("start", String.valueOf(start));
                    dta.put("end", String.valueOf(end));
                    // If no token is saved, an empty string is sent.
                    dta.put("access_token", sharedPreferences.getString("token", ""));
                    dta.put("device_id", gnfn.getDeviceID());
                    Log.e("dta", "" + dta);
                    HTTPRequest2 request = new HTTPRequest2(
                            getContext(), dta, null, HTTPRequest2.METHOD.POST,
                            new HTTPCallback() {
                                @Override
                                public void onConnectionStarted() {

                                }

                                @Override
                                public void onConnectionFailed() {
                                    // Dismisses the spinner and resets flag on failure as well, so
                                    // the dialog never stays on screen.
                                    progressDialog.dismiss();
                                    flag = "0";
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onCompleted(JSONObject result) {
                                    progressDialog.dismiss();
                                    flag = "0";
                                    Log.e("resultt", "" + result);

                                    // A response without "status", or with a status other than
                                    // "error" or "success", changes nothing on screen. An "error"
                                    // status shows the server's "response" text.
                                    if (result.has("status")) {
                                        String status = result.optString("status");
                                        if (status.equals("error")) {
                                            Toast.makeText(getContext(), result.optString("response"), Toast.LENGTH_SHORT).show();
                                        } else if (status.equalsIgnoreCase("success")) {
                                            try {

                                                jsonArray = result.getJSONArray("data");
                                                Log.e("array", "" + jsonArray);
                                                // An empty "data" array skips setAdapter, so the
                                                // view keeps whatever adapter it already had.
                                                if (jsonArray.length() > 0 && jsonArray != null) {
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        jsonObject = jsonArray.getJSONObject(i);
                                                        model = new CreditModel();
                                                        // optString returns "" for a missing key, so rows
                                                        // with absent fields show blanks and filter never
                                                        // gets a null name.
                                                        model.setCreditId(jsonObject.optString("id"));
                                                        model.setName(jsonObject.optString("name"));
                                                        model.setAmount(jsonObject.optString("amount"));
                                                        model.setdate(jsonObject.optString("added_date"));
                                                        planList.add(model);



                                                    }
                                                    // Runs only after every row is appended, so the
                                                    // snapshot taken in setAdapter holds the whole page.
                                                    setAdapter();
                                                }

                                            } catch (JSONException e) {
                                                // A missing or malformed "data" ends up here. Rows
                                                // parsed before the failure stay in planList, but
                                                // setAdapter is not called.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });

                    // Only starts the request; the callbacks above run later.
                    request.execute("https://api.example/Hipay_api/unpaid_requests");

                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * A new adapter is bound on each successful load. creditList is pointed at planList, and
     * arraylist gets a separate copy that filter can restore from.
     */
    private void setAdapter() {
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        creditList = planList;
        arraylist = new ArrayList<CreditModel>();
        arraylist.addAll(creditList);
    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
    }

    /**
     * Every method reads the outer planList field directly rather than a list it owns.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return planList.size();
        }

        @Override
        public Object getItem(int position) {
            return planList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers cannot use the id to tell rows apart.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final CreditModel credit = planList.get(position);

            // Inflates a row layout only when the list has none to recycle; recycled rows are
            // refilled below.
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.credit_list, null);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView amount = (TextView) convertView.findViewById(R.id.amount);
            date.setText(credit.getdate());
            name.setText(credit.getName());
            amount.setText(credit.getAmount());
            return convertView;
        }

        /**
         * Lower-cases both the query and each name with the default locale, so matching ignores
         * case. For example, with rows named "Alpha" and "Beta", the query "AL" becomes "al" and
         * keeps only "Alpha". An empty query restores every row from arraylist.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Because creditList is planList, this clear empties the list the adapter is showing.
            creditList.clear();
            if (charText.length() == 0) {
                creditList.addAll(arraylist);
            } else {
                for (CreditModel wp : arraylist) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        creditList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * The dialog cannot be cancelled with back or an outside touch, so the user leaves only
     * through the close or accept buttons.
     */
    public void showDialogWallet(final String msg) {
        final AlertDialog upiPin;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        upiPin = builder.create();
        upiPin.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        final View Viewlayout = inflater.inflate(R.layout.popup_credit_paid, null);

        final Button b1 = (Button) Viewlayout.findViewById(R.id.btn_accept);
        final TextView descrip = (TextView) Viewlayout.findViewById(R.id.des);
        ImageButton close = (ImageButton) Viewlayout.findViewById(R.id.close);
        // The message is rendered as HTML rather than plain text.
        descrip.setText(Html.fromHtml(msg));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                upiPin.dismiss();
                // Closing clears the rows and reloads from start 0, so the list is fetched again
                // even when nothing was accepted.
                planList.clear();
                adapter.notifyDataSetChanged();
                start=0;
                ApiCall();

            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pin dialog is opened first, and only then is this dialog dismissed.
                showDialogPassword("1234");
                upiPin.dismiss();
            }

        });

        upiPin.setView(Viewlayout, 0, 0, 0, 0);
        upiPin.show();
    }


    /**
     * The accept button checks the entry before anything is sent. Closing behaves as in
     * showDialogWallet and reloads the list.
     */
    public void showDialogPassword(final String msg) {
        final AlertDialog upiPin;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        upiPin = builder.create();
        upiPin.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        final View Viewlayout = inflater.inflate(R.layout.popup_credit_password, null);
        final Button b1 = (Button) Viewlayout.findViewById(R.id.btn_accept);
        final TextView descrip = (TextView) Viewlayout.findViewById(R.id.des);
        ImageButton close = (ImageButton) Viewlayout.findViewById(R.id.close);
        final EditText pin=(EditText) Viewlayout.findViewById(R.id.num);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                upiPin.dismiss();
                planList.clear();
                adapter.notifyDataSetChanged();
                start=0;
                ApiCall();
            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The entered number is sent with the request as "pin" for the server to check
                if (pin.getText().toString().isEmpty()) {
                    // An empty field only shows an error, and the dialog stays open.
                    pin.setError("Enter 3 digit number");
                } else {
                    pin.setError("");
                    // Only a length of exactly 3 passes. For example, "12" or "1234" gets "Invalid
                    // number", and the dialog stays open.
                    if (pin.getText().toString().length() == 3) {
                        if (cd.isConnectingToInternet()) {
                            wallet_request = "1";
                            // The second argument arrives in doInBackground as arg0[1] and is sent
                            // as "pin". The URL in arg0[0] is not read there.
                            new OutwardSync().execute("https://api.example/Hipay_api/alter_credit_list", pin.getText().toString());
                            upiPin.dismiss();

                        } else {
                            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            // Without a connection the dialog closes and the list is not reloaded.
                            upiPin.dismiss();
                        }

                    } else {
                        pin.setError("Invalid number");
                    }
                }
            }

        });

        upiPin.setView(Viewlayout, 0, 0, 0, 0);
        upiPin.show();
    }

    /**
     * Finds every occurrence of textToHighlight and shows it at double size, in red when flag is
     * exactly "0" and in the other color otherwise. For example, in "pay 50 and 50" with "50",
     * spans are set at 4–6 and 11–13.
     */
    public void setHighLightedText(TextView tv, String textToHighlight, String flag) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);
        Spannable wordToSpan = new SpannableString(tv.getText());
        // Each search restarts one character past the previous match start, so overlapping matches
        // are found too. For example, "aa" in "aaa" matches at 0 and at 1.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new RelativeSizeSpan(2), ofe, ofe + textToHighlight.length(), 0);
                if (flag.matches("0")) {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe, ofe + textToHighlight.length(), 0);
                } else {
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#189605")), ofe, ofe + textToHighlight.length(), 0);
                }
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }

        }
    }

    /**
     * Sends the selected row's id and the entered number to the server off the UI thread, then
     * reports the result and reloads the list on success.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Created when the task object is built, which happens in the pin dialog's click handler
         * on the UI thread.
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
        protected HashMap<String, String> doInBackground(Object... arg0) {
            JsonParser jsonParser = new JsonParser(getContext());

                JSONObject data = new JSONObject();
                try {
                    // The payload uses the stored user id as "employee" and table_id from the last
                    // row click, plus the same token and device id that ApiCall sends.
                    data.put("employee", sharedPreferences.getString("user_id", null));
                    data.put("id", table_id);
                    data.put("pin", arg0[1]);
                    data.put("access_token", sharedPreferences.getString("token", ""));
                    data.put("device_id", gnfn.getDeviceID());
                    Log.e("data", "" + data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

           // JsonParser returns a map whose "Status" and "Result" entries are read in
           // onPostExecute.
           return jsonParser.OutwardSyncJSON("https://api.example/Hipay_api/alter_credit_list", data);

        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            Log.e("result", "" + result);
            // A null map means no usable response, and only a generic error is shown.
            if (result != null) {
                String str_status = result.get("Status");
                String api_response = result.get("Result");

                if (APIResponse.valueOf(str_status) == APIResponse.HTTP_OK) {
                        try {
                            // The list is cleared and reloaded before the reply is parsed. The
                            // refresh therefore still happens if "message" is missing, in which
                            // case the JSONException is logged and no toast appears.
                            planList.clear();
                            start=0;
                            adapter.notifyDataSetChanged();
                            ApiCall();
                            jsonResult = new JSONObject(api_response);
                            Toast.makeText(getContext(),  jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                         catch (JSONException e) {
                            e.printStackTrace();
                        }
                } else {
                        // On a non-OK status, the raw "Result" text is shown as it is.
                        Toast.makeText(getContext(), api_response, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds nothing to the base behavior; the list loads only in onCreateView and after dialog
     * actions.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
