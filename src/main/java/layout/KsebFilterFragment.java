/*
 * Lets the user choose a from-date and a to-date, sends them with the stored user id, token and
 * device id to an electricity history endpoint, and opens a history screen with the reply.
 * onCreateView reads the session values from shared preferences and sets both range ends to today.
 * It wires the six date text views to one shared DatePickerDialog, and the cal field records which
 * end the next onDateSet call updates. The report button copies from_dt and to_dt into from_date
 * and to_date and starts OutwardSync. OutwardSync runs the request off the main thread, then
 * either replaces the current fragment with ksebHistoryFragment or shows a toast.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KsebFilterFragment extends Fragment implements DatePickerDialog.OnDateSetListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    Spinner spnr;
    private String password_shared,username_shared,product_name;
    private SharedPreferences.Editor editor;

    private SharedPreferences sharedPreferences;
    EditText date_picker,date_picker2;
    /**
     * These fields are filled from the calendar when the fragment is constructed; Calendar.MONTH
     * is zero-based, so every month shown to the user adds 1.
     */
    Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int starthMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);
int startYear2 = c.get(Calendar.YEAR);
    int starthMonth2 = c.get(Calendar.MONTH)+1;
    int startDay2 = c.get(Calendar.DAY_OF_MONTH);
    JSONObject jsonResult,user_data;
    JSONArray data;
    GeneralFunctions gnfn;
    /**
     * cal defaults to "1", so a date picked before any field is tapped updates the from-date.
     */
    String user_id,from_date,to_date,from_dt,to_dt,selected1,url, message,cal="1",date,data_main,set_date,st;
    ConnectionDetector cd;
    ImageButton cal1,cal2;
    TextView from_dd,from_mm,from_yy,to_dd,to_mm,to_yy;
    Fragment fragment = null;
    Button rprt;


    private OnFragmentInteractionListener mListener;

    public KsebFilterFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments go into a Bundle so the fragment manager can restore them when it recreates the
     * fragment; onCreate reads them back.
     */
    public static KsebFilterFragment newInstance(String param1, String param2) {
        KsebFilterFragment fragment = new KsebFilterFragment();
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
        View view = inflater.inflate(R.layout.fragment_kseb_filter, container, false);
        // Each value is null when its key is missing; user_id is sent in every report request.
        sharedPreferences= this.getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username_shared = sharedPreferences.getString("USERNAME", null);
        user_id = sharedPreferences.getString("user_id",null);
        password_shared = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);

        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
         // Builds today's date as year-month-day with no zero padding, e.g. month index 2 and day
         // 5 end in "-3-5", the same format onDateSet produces.
         set_date = String.valueOf(startYear) + "-"
                + String.valueOf(starthMonth+1) + "-"
                + String.valueOf(startDay);

        // Both range ends start at today, so pressing the button without picking anything sends a
        // one-day range; only the from text views are filled with today's parts here.
        from_dt=set_date;
        to_dt=set_date;
        from_dd=(TextView)view.findViewById(R.id.f_d);
        from_mm=(TextView)view.findViewById(R.id.f_m);
        from_yy=(TextView)view.findViewById(R.id.f_y);
        to_dd=(TextView)view.findViewById(R.id.t_d);
        to_mm=(TextView)view.findViewById(R.id.t_m);
        to_yy=(TextView)view.findViewById(R.id.t_y);
        from_dd.setText(String.valueOf(startDay));
        from_mm.setText(String.valueOf(starthMonth+1));
        from_yy.setText(String.valueOf(startYear));
        rprt=(Button)view.findViewById(R.id.getreport);

        rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet())
                {
                    // The pair is copied at click time and doInBackground reads these copies, so a
                    // later pick changes from_dt or to_dt without altering a request already
                    // running.
                    from_date=from_dt;
                    to_date=to_dt;
                    url="https://utility-portal.example/service_api/electricity_history";

                    // doInBackground reads the url field, not the argument passed to execute.
                    new KsebFilterFragment.OutwardSync().execute(url);
                }
                else
                {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One dialog, opened at today's date, serves both range ends; each tap sets cal before
        // showing it so onDateSet knows which end to update.
        final DatePickerDialog datePickerDialog=new DatePickerDialog(getContext(),this,startYear, starthMonth, startDay);

        // "1" selects the from-date, "2" the to-date for onDateSet
        from_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal="1";
                datePickerDialog.show();
            }
        });
        from_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal="1";
                datePickerDialog.show();
            }
        });
        from_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal="1";
                datePickerDialog.show();
            }
        });
        to_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal="2";
                datePickerDialog.show();
            }
        });
        to_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal="2";
                datePickerDialog.show();
            }
        });
        to_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal="2";
                datePickerDialog.show();
            }
        });
        return view;
    }


    /**
     * Forwards the uri to mListener when it is set; otherwise does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based as well, hence month+1; month index 11 and day 9 give a
        // string ending in "-12-9".
        date = String.valueOf(year) + "-"
                + String.valueOf(month+1) + "-"
                + String.valueOf(day);
        // matches("1") requires the whole string to equal "1"; any other value, including "2",
        // updates the to-date.
        if (cal.matches("1"))
        {
            from_dt=date;
            from_dd.setText(String.valueOf(day));
            from_mm.setText(String.valueOf(month+1));
            from_yy.setText(String.valueOf(year));
        }else {
            to_dt=date;
            to_dd.setText(String.valueOf(day));
            to_mm.setText(String.valueOf(month+ 1));
            to_yy.setText(String.valueOf(year));

        }
    }




    /**
     * The field initializer builds the ProgressDialog from the fragment's context when the task is
     * constructed; onPreExecute shows it as non-cancelable and onPostExecute dismisses it before
     * handling the reply.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String,String>> {
        private ProgressDialog prgDialog = new ProgressDialog(getContext(),R.style.CustomDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {
            // A JSONException while filling postdata leaves it partly filled, and it is still
            // sent; the token falls back to an empty string when not stored.
            JsonParser jsonParser = new JsonParser(getContext());
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("from", from_date);
                postdata.put("to", to_date);
                postdata.put("user_id",user_id);
                postdata.put("access_token", sharedPreferences.getString("token", ""));

                postdata.put("device_id",gnfn.getDeviceID());
                Log.e("postdata", "" + postdata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("postdata", "" + postdata);


            // onPostExecute expects this map to hold a "Status" entry naming an APIResponse
            // constant and a "Result" entry with the response body, or null when there is no
            // reply.
            return jsonParser.OutwardSyncJSON(url, (postdata));

        }
        @Override
        protected void onPostExecute(HashMap<String, String> resultJson)
        {
            super.onPostExecute(resultJson);
            prgDialog.dismiss();
            if (resultJson != null)

            {
                String resp = resultJson.get("Status");
                String result = resultJson.get("Result");
                // Enum valueOf needs resp to match a constant name exactly; an unmatched or null
                // status throws here instead of reaching any toast.
                APIResponse api = APIResponse.valueOf(resp);
                Log.e("resp",""+api);
                if (api == APIResponse.HTTP_OK)
                {
                    try {
                        // st is set before details is read, so if status parses but details is
                        // missing, the catch still resets st to "" and the not-found toast shows.
                        jsonResult = new JSONObject(result);
                        Log.e("respose", "" + jsonResult);
                        st = jsonResult.getString("status");
                        message = jsonResult.getString("status");
                        data = jsonResult.getJSONArray("details");
                        // An empty details array only shows a toast. A "success" status still
                        // opens the history screen below.
                        if (data.length() == 0) {
                            Toast.makeText(getContext(), "No Data Found.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        st = "";
                    }
                    // On success the raw response text, not the parsed object, is passed under
                    // "param1" along with both dates, and the new fragment replaces whatever fills
                    // content_navigation_home.
                    if (st.matches("success")) {

                        fragment = new ksebHistoryFragment();
                        Bundle args1 = new Bundle();
                        args1.putString(ARG_PARAM1, result);
                        args1.putString("from_date", from_date);
                        args1.putString("to_date", to_date);
                        fragment.setArguments(args1);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.content_navigation_home, fragment);
                        ft.commit();
                    } else {
                        Toast.makeText(getContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    // For any status other than HTTP_OK, the toast shows the Result text as it
                    // came back.
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                }
            }

            else
            {
                // A null map from the parser ends here with a generic error toast.
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Host activities implement this to receive uris passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
