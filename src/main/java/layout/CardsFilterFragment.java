/*
 * Lets the user choose a from date and a to date, then requests the data card report for that
 * range and opens the history screen with the reply. Six date-part labels share one date picker
 * dialog, and the cal field tells onDateSet which date to update. The report button copies the
 * chosen dates and starts the inner background task. That task posts a JSON body with the dates,
 * stored user id, token and device id. On a "success" status, it passes the raw response, flag
 * "11" and the dates to CardsHistoryFragment, which replaces the content container and joins the
 * back stack.
 */
package layout;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Service.APIResponse;
import Service.JsonParser;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.NavigationHome;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} for choosing a date range and requesting the data card report.
 * Use the {@link CardsFilterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CardsFilterFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";
    JSONArray data;
    JSONObject jsonResult;
    EditText date_picker;
    EditText date_picker2;


    ConnectionDetector cd;

    GeneralFunctions gnfn;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String username_shared;
    private String password_shared;
    private String product_name;
    String st;
    String message;
    String selected1;
    JSONObject user_data;
    String user_id;
    private String mParam1;
    private String mParam2;
    String flag;
    Spinner spnr;
    /**
     * Captured when the fragment object is built, so the start fields hold that day's date.
     * Calendar.MONTH is zero-based; for example, month index 2 is shown as 3.
     */
    Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int starthMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);

    int startYear2 = c.get(Calendar.YEAR);
    /**
     * Unlike starthMonth, this already holds the one-based month.
     */
    int starthMonth2 = c.get(Calendar.MONTH) + 1;
    int startDay2 = c.get(Calendar.DAY_OF_MONTH);

    String set_date;
    /**
     * "1" means the next date picked goes to the from date; any other value sends it to the to
     * date.
     */
    String cal = "1";
    String date;

    private RadioGroup radioGroup;
    Integer selected_radio_button;
    private SharedPreferences loginPreferences;

    Button rprt;


    String data_main;
    String url, url1, url2, url3, url4, url_kseb;

    private OnFragmentInteractionListener mListener;
    /**
     * onDateSet updates from_dt and to_dt. They are copied into from_date and to_date only when
     * the report button is pressed, and the background task reads those two.
     */
    String from_date, to_date, from_dt, to_dt;
    Fragment fragment = null;
    ImageButton cal1, cal2;
    TextView from_dd, to_dd, from_mm, to_mm, from_yy, to_yy;

    public CardsFilterFragment() {
        // Required empty public constructor
    }


    public static CardsFilterFragment newInstance(String param1, String param2) {
        CardsFilterFragment fragment = new CardsFilterFragment();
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
        View rootview = inflater.inflate(R.layout.fragment_cards_filter, container, false);

        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username_shared = sharedPreferences.getString("USERNAME", null);
        password_shared = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);
        user_id = sharedPreferences.getString("user_id", null);


        url1 = "http://recharge.example/Hipay_api/getIndianRechargeHistory";
        url2 = "http://recharge.example/Hipay_api/getInternationalRechargeHistory";
        url3 = "http://recharge.example/Hipay_api/getDthHistory";
        url4 = "http://recharge.example/Hipay_api/landline_history";
        url_kseb = "http://recharge.example/Hipay_api/electricity_history";

        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        // Produces year-month-day with no zero padding; for example, month index 2 and day 5 give
        // "…-3-5".
        set_date = String.valueOf(startYear) + "-" + String.valueOf(starthMonth + 1) + "-" + String.valueOf(startDay);

        // Both ends default to today, so a report can be requested without opening the picker.
        from_dt = set_date;
        to_dt = set_date;

        from_dd = (TextView) rootview.findViewById(R.id.f_d);
        from_mm = (TextView) rootview.findViewById(R.id.f_m);
        from_yy = (TextView) rootview.findViewById(R.id.f_y);

        to_dd = (TextView) rootview.findViewById(R.id.t_d);
        to_mm = (TextView) rootview.findViewById(R.id.t_m);
        to_yy = (TextView) rootview.findViewById(R.id.t_y);


        // Each date is shown as three separate labels for day, month and year.
        from_dd.setText(String.valueOf(startDay));
        from_mm.setText(String.valueOf(starthMonth + 1));
        from_yy.setText(String.valueOf(startYear));


        to_dd.setText(String.valueOf(startDay));
        to_mm.setText(String.valueOf(starthMonth + 1));
        to_yy.setText(String.valueOf(startYear));


        rprt = (Button) rootview.findViewById(R.id.getreport);
        rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Snapshots the current selection for the request, so later picks only affect the
                // next press.
                from_date = from_dt;
                to_date = to_dt;


                if (cd.isConnectingToInternet()) {
                    url = "https://recharge.example/Hipay_api/datacards_report";
                    // Sent on to the history fragment as its param2.
                    flag = "11";
                    new OutwardSync().execute(url);
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One dialog serves both dates, opened on today's date; this fragment, through its
        // OnDateSetListener, receives the chosen value.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this, startYear, starthMonth, startDay);


        from_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cal must be set before the dialog is shown; onDateSet reads it to pick the
                // target date.
                cal = "1";
                datePickerDialog.show();

            }
        });
        from_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cal = "1";
                datePickerDialog.show();

            }
        });
        from_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cal = "1";
                datePickerDialog.show();

            }
        });

        to_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cal = "2";
                datePickerDialog.show();


            }
        });
        to_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cal = "2";
                datePickerDialog.show();


            }
        });
        to_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cal = "2";
                datePickerDialog.show();


            }
        });


        return rootview;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, hence the + 1 for the string and the labels.
        date = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);

        // String.matches tests the whole string against the pattern, so only exactly "1" updates
        // the from date.
        if (cal.matches("1")) {
            from_dt = date;
            from_dd.setText(String.valueOf(dayOfMonth));
            from_mm.setText(String.valueOf(month + 1));
            from_yy.setText(String.valueOf(year));

        } else {
            to_dt = date;
            to_dd.setText(String.valueOf(dayOfMonth));
            to_mm.setText(String.valueOf(month + 1));
            to_yy.setText(String.valueOf(year));
        }

    }


    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Created when the task is constructed inside the button click, while the fragment is
         * attached.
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

            // Create an instance for JsonParser class
            JsonParser mJsonParser = new JsonParser(getContext());

            // Stops before any context access if the fragment has been detached. A null result
            // then leads onPostExecute to the generic error toast if the fragment is attached
            // again.
            if (!isAdded()) return null;
            loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            loginPreferences.getString("username", "");


            // JSON body for the report request; a missing stored token is sent as an empty string.
            JSONObject body = new JSONObject();
            try {
                body.put("from", from_date);
                body.put("to", to_date);
                body.put("user_id", user_id);
                body.put("access_token", sharedPreferences.getString("token", ""));
                body.put("device_id", gnfn.getDeviceID());


            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("url", url + "");

            // url was set to the report endpoint by the click handler before this task started.
            HashMap<String, String> result = mJsonParser.OutwardSyncJSON(url, body);

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            Log.e("result", result + "");
            // Checked after dismissing the dialog, because a detached fragment has no context or
            // fragment manager for the steps below.
            if (!isAdded()) return;
            if (result != null) {
                String httpString = result.get("Status");
                String autoRecievedJSON = result.get("Result");

                // Enum.valueOf throws for null or for any string that is not exactly an
                // APIResponse constant name.
                if (APIResponse.valueOf(httpString) == APIResponse.HTTP_OK) {

                    try {
                        jsonResult = new JSONObject(autoRecievedJSON);
                        st = jsonResult.getString("status");
                        message = jsonResult.getString("status");
                        // A missing "details" key throws and, through the catch, ends in "No Data
                        // Found". An empty array only shows a toast, and a "success" status still
                        // opens the history screen.
                        data = jsonResult.getJSONArray("details");


                        if (data.length() == 0) {
                            Toast.makeText(getContext(), "No Data Found.", Toast.LENGTH_SHORT).show();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Clearing st makes a failed parse never reuse a "success" left over from
                        // an earlier request.
                        st = null;
                    }
                    if ("success".equals(st)) {


                        fragment = new CardsHistoryFragment();

                        Bundle bundle = new Bundle();
                        // The whole raw response is passed as a string, along with the flag and
                        // the date range used.
                        bundle.putString("param1", autoRecievedJSON);
                        bundle.putString("param2", flag);
                        bundle.putString("from_date", from_date);
                        bundle.putString("to_date", to_date);

                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Unlike the plain replace elsewhere, this adds a back-stack entry, so
                        // Back returns to this filter screen.
                        fragmentTransaction.replace(R.id.content_navigation_home, fragment).addToBackStack(null);
                        // Assumes the host activity is NavigationHome and calls its
                        // setCount_back(0) before committing.
                        NavigationHome goback = (NavigationHome) getActivity();
                        goback.setCount_back(0);
                        // commitAllowingStateLoss lets the swap go through even if the activity
                        // has already saved its state.
                        fragmentTransaction.commitAllowingStateLoss();


                    } else {
                        Toast.makeText(getContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                    }


                } else {

                    // For a non-OK HTTP status, the raw "Result" text is shown as the toast.
                    Toast.makeText(getContext(), autoRecievedJSON, Toast.LENGTH_SHORT).show();


                }
            } else {
                // Reached when the parser returns null or doInBackground stopped early.
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }

        }


    }


    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host to receive the Uri that onButtonPressed forwards when a listener
         * is set.
         */
        void onFragmentInteraction(Uri uri);
    }
}
