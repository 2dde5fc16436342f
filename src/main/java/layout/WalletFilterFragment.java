/*
 * Lets the user pick a start date and an end date with one shared DatePickerDialog, then fetches
 * wallet history for that range on a background AsyncTask. If the reply's status is "success", it
 * opens WalletHistoryFragment on top of this screen with the raw reply and both dates. Both dates
 * start as today, written as year-month-day without zero padding. The cal flag sends each
 * onDateSet call to the start fields or to the end fields. The report button copies the chosen
 * dates and sets the url before starting OutwardSync, which also relies on the preferences and
 * helpers set up in onCreateView. The picked dates are saved and restored through the
 * instance-state bundle.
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

public class WalletFilterFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    View rootview;
    ConnectionDetector connectionDetector;
    EditText date_picker,date_picker2;
    String from_date,to_date;
    String date;
    Button rprt;
    ImageButton cal1,cal2;
    Spinner spnr;
    private SharedPreferences sharedPreferences;
    Calendar calendar = Calendar.getInstance();

    private SharedPreferences.Editor editor;
    private String username_shared, password_shared, product_name;

    /**
     * Taken from the calendar when the fragment object is built. Calendar.MONTH is zero-based, so
     * the display code adds 1: month index 2 shows as "3".
     */
    int startYear = calendar.get(Calendar.YEAR);
    int starthMonth = calendar.get(Calendar.MONTH);
    int startDay = calendar.get(Calendar.DAY_OF_MONTH);

    int startYear2 = calendar.get(Calendar.YEAR);
    int starthMonth2 = calendar.get(Calendar.MONTH)+1;
    int startDay2 = calendar.get(Calendar.DAY_OF_MONTH);


    Fragment fragment = null;
    String st,selected1,message,url;
    GeneralFunctions generalFunctions;
    String user_id,set_date;
    JSONArray data = null;
    JSONObject jsonResult, user_data;
    String fd, fm ,fy ,from_dt;
    String td, tm ,ty ,to_dt;


    String data_main;
    TextView from_dd,from_mm,from_yy,to_dd,to_mm,to_yy;
    /**
     * Chooses which end of the range onDateSet updates: "1" means the start date, and any other
     * value means the end date.
     */
    String cal = "1";


    public WalletFilterFragment() {
        // Required empty public constructor
    }

    public static WalletFilterFragment newInstance(String param1, String param2) {
        WalletFilterFragment fragment = new WalletFilterFragment();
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
        if (rootview == null)
            rootview=inflater.inflate(R.layout.fragment_wallet_filter, container, false);

        // user_id and the token read here are what OutwardSync sends.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor= sharedPreferences.edit();

        username_shared = sharedPreferences.getString("USERNAME", null);
        user_id = sharedPreferences.getString("user_id", null);
        password_shared = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);

        connectionDetector=new ConnectionDetector(getContext());
        generalFunctions=new GeneralFunctions(getContext());


        // Today as year-month-day with unpadded parts: month index 2 and day 5 give "…-3-5". Both
        // range ends start with this value.
        set_date = String.valueOf(startYear)+"-"+String.valueOf(starthMonth+1)+"-"+String.valueOf(startDay);
        from_dt = set_date;
        to_dt = set_date;

        from_dd=(TextView) rootview.findViewById(R.id.f_d);
        from_mm=(TextView) rootview.findViewById(R.id.f_m);
        from_yy=(TextView) rootview.findViewById(R.id.f_y);

        to_dd=(TextView) rootview.findViewById(R.id.t_d);
        to_mm=(TextView) rootview.findViewById(R.id.t_m);
        to_yy=(TextView) rootview.findViewById(R.id.t_y);

        from_dd.setText(String.valueOf(startDay));
        from_mm.setText(String.valueOf(starthMonth+1));
        from_yy.setText(String.valueOf(startYear));

        to_dd.setText(String.valueOf(startDay));
        to_mm.setText(String.valueOf(starthMonth+1));
        to_yy.setText(String.valueOf(startYear));


        rprt=(Button)rootview.findViewById(R.id.getreport);
        rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()){

                    // Copies the picked dates into the fields the task sends and passes on, so a
                    // date picked after the tap does not change a request already under way.
                    from_date = from_dt;
                    to_date = to_dt;
                    url = "https://payments.example/api/wallet_history";

                    // doInBackground reads the url field rather than the value passed to execute,
                    // so the field must be set first, as it is just above.
                    new OutwardSync().execute(url);

                }
                else {
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // A single dialog serves all six date views and opens on today. Each click listener sets
        // cal before calling show() so onDateSet knows which end to update.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),WalletFilterFragment.this,startYear,starthMonth,startDay);

        // Tapping the day, month or year of the start date opens the picker for the start date.
        from_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Tapping the day, month or year of the end date opens the picker for the end date.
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
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear is zero-based: year Y, monthOfYear 11 and day 9 give "Y-12-9", and the
        // TextViews show 9, 12 and Y.
        date = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
        // matches("1") holds only for the exact string "1".
        if(cal.matches("1") ) {
            from_dt = date;
            fd = String.valueOf(dayOfMonth);
            fm = String.valueOf(monthOfYear+1);
            fy = String.valueOf(year);

            from_dd.setText(String.valueOf(dayOfMonth));
            from_mm.setText(String.valueOf(monthOfYear+1));
            from_yy.setText(String.valueOf(year));

        }else {
            to_dt= date;
            td = String.valueOf(dayOfMonth);
            tm = String.valueOf(monthOfYear+1);
            ty = String.valueOf(year);

            to_dd.setText(String.valueOf(dayOfMonth));
            to_mm.setText(String.valueOf(monthOfYear+1));
            to_yy.setText(String.valueOf(year));

        }

    }
    /**
     * Saves the displayed parts and the combined strings. fd to ty stay null until the user picks
     * that end's date, and null is stored as it is.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fd", fd);
        outState.putString("fm", fm);
        outState.putString("fy",fy);
        outState.putString("td",td);
        outState.putString("tm",tm);
        outState.putString("ty",ty);
        outState.putString("from_dt",from_dt);
        outState.putString("to_dt",to_dt);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getString with a default returns the default when the value is missing or null. A
        // part the user never picked therefore comes back as "0" and replaces the today text that
        // onCreateView displayed.
        if (savedInstanceState != null)
        {
            fd=savedInstanceState.getString("fd","0");
            fm=savedInstanceState.getString("fm", "0");
            fy=savedInstanceState.getString("fy", "0");
            td=savedInstanceState.getString("td","0");
            tm=savedInstanceState.getString("tm", "0");
            ty=savedInstanceState.getString("ty","0");
            from_dt=savedInstanceState.getString("from_dt",from_dt);
            to_dt=savedInstanceState.getString("to_dt",to_dt);

            from_dd.setText(fd);
            from_mm.setText(fm);
            from_yy.setText(fy);

            to_dd.setText(td);
            to_mm.setText(tm);
            to_yy.setText(ty);

        }
    }

    // Copy of the request body without the access token, for logging
    private static JSONObject withoutAccessToken(JSONObject body) {
        try {
            JSONObject copy = new JSONObject(body.toString());
            copy.remove("access_token");
            return copy;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The dialog is shown in onPreExecute, the request runs in doInBackground off the UI thread,
     * and onPostExecute handles the reply back on the UI thread.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        private ProgressDialog prgDialog;

        public OutwardSync() {
            // The dialog is built when the task object is created, using the fragment's context
            // and the CustomDialog style.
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
        protected HashMap<String, String> doInBackground(Object... strings) {

            // The body is built from the field values; if a put throws, the stack trace is printed
            // and the partly built body is still sent.
            JsonParser httpParser = new JsonParser(getContext());

            JSONObject jobject = new JSONObject();

            try
            {
                jobject.put("from", from_date);
                jobject.put("to", to_date);
                jobject.put("user_id", user_id);
                jobject.put("access_token", sharedPreferences.getString("token", ""));
                jobject.put("device_id", generalFunctions.getDeviceID());
                Log.e("postdata",""+withoutAccessToken(jobject));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("postdata",""+withoutAccessToken(jobject));
            // The returned map is read in onPostExecute under the keys "Status" and "Result".
            return httpParser.OutwardSyncJSON(url, jobject);

        }

        @Override
        protected void onPostExecute(HashMap<String, String> resultData) {
            super.onPostExecute(resultData);

            prgDialog.dismiss();

            //Checking if result exists
            Log.e("result",""+resultData);
            // A null map means no usable response, which gets the generic error toast.
            if (resultData != null) {

                //Fetch HTTP Response Code Status
                String respCodeStatus = resultData.get("Status");

                //Get the result
                String result = resultData.get("Result");
                // Status must be the exact name of an APIResponse constant; Enum.valueOf throws on
                // any other value and on null.
                APIResponse resp = APIResponse.valueOf(respCodeStatus);
                Log.e("resp",""+resp);
                switch (resp) {
                    case HTTP_OK:


                        try {
                            jsonResult = new JSONObject(result);
                            Log.e("respose",""+jsonResult);

                            st = jsonResult.getString("status");
                            message = jsonResult.getString("status");
                            data = jsonResult.getJSONArray("records");
                            // An empty records array only shows a toast; if the status is
                            // "success" the history screen still opens below.
                            if( data.length() == 0  ){
                                Toast.makeText(getContext(),"No Data Found.",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // st is a field that keeps the previous reply's status, so without
                            // this reset a failed parse would reuse the last result.
                            st = "";
                        }
                        // A reply that did not parse, or lacks status or records, has no status.
                        if(st.matches("success")) {


                            // The history fragment gets the raw reply string under "param1" plus
                            // both dates, so it can show the range without repeating the request.
                            fragment = new WalletHistoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("param1",result);
                            bundle.putString("from_date",from_date);
                            bundle.putString("to_date",to_date);
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Hiding instead of replacing keeps this view and its picked dates.
                            // Because the add is on the back stack, Back removes the history
                            // fragment and shows this one again.
                            transaction.hide(WalletFilterFragment.this);
                            transaction.add(R.id.content_navigation_home, fragment).addToBackStack(null);
                            transaction.commit();

                        }
                        else{
                            Toast.makeText(getContext(),"No Data Found",Toast.LENGTH_SHORT).show();
                        }

                        break;
                    default:

                        // For any status other than HTTP_OK, the raw Result text is shown as it
                        // is.
                        Toast.makeText(getContext(),result,Toast.LENGTH_SHORT).show();
                        break;

                }

            } else {
                //Show alert as an error occurred
                Toast.makeText(getContext(),"An error occured please try again .",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The host implements this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
