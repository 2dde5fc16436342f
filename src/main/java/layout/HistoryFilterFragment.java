/*
 * Lets the user pick a from and to date and requests the transfer history for that range.
 * onCreateView reads the user data from preferences, sets both dates to today and wires the six
 * date fields to one shared DatePickerDialog. The cal flag records which range the picker is
 * editing, so onDateSet knows which to update. The report button copies the chosen dates into
 * from_date and to_date and runs OutwardSync. That task posts them with the user's credentials in
 * the background and, on a "success" reply, layers a transactionhist fragment over this one with
 * the raw reply as its argument.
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

public class HistoryFilterFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ConnectionDetector connectionDetector;
    private String username_shared;
    private String password_shared;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String mParam1;
    String user_id;

    String url;
    String from_date;
    String to_date;

    JSONObject jsonResult;
    String st;
    JSONArray data;
    String selected1;
    TextView from_dd;
    TextView from_mm;
    TextView from_yy;
    TextView to_dd;
    TextView to_mm;
    TextView to_yy;
    GeneralFunctions generalFunctions;
    String date;
    String set_date;
    /**
     * "1" means the picker edits the from date and "2" the to date. Each date field's click
     * listener sets it just before showing the shared dialog, and onDateSet reads it.
     */
    String cal="1";
    JSONObject user_data;
    String data_main;
    String to_dt,from_dt;
    ImageButton cal1,cal2;
    EditText date_picker,date_picker2;
    Spinner spnr;
    Button rprt;String message;
    Fragment fragment=null;
    /**
     * These fields are evaluated once, when the fragment object is constructed, so "today" is the
     * construction day rather than the day the view is shown.
     */
    Calendar c=Calendar.getInstance();
    int startYear=c.get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based, which is why displayed months and date strings add 1.
     */
    int starthMonth=c.get(Calendar.MONTH);
    int startDay=c.get(Calendar.DAY_OF_MONTH);
    int startYear2=c.get(Calendar.YEAR);
    int starthMonth2=(c.get(Calendar.MONTH))+1;
    int startDay2=c.get(Calendar.DAY_OF_MONTH);





    private String product_name;

    private String mParam2;

    /**
     * onButtonPressed forwards to this listener only when it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public HistoryFilterFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the argument bundle under ARG_PARAM1 and ARG_PARAM2, and onCreate reads
     * them back.
     */
    public static HistoryFilterFragment newInstance(String param1, String param2) {
        HistoryFilterFragment fragment = new HistoryFilterFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_history_filter, container, false);

        // Preferences are read on every view creation. Missing entries become null, so user_id may
        // be null in the request.
        sharedPreferences = this.getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username_shared = sharedPreferences.getString("USERNAME", null);
        user_id = sharedPreferences.getString("user_id", null);
        password_shared = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);
        connectionDetector=new ConnectionDetector(getContext());
        generalFunctions = new GeneralFunctions(getContext());
        // Dates are written as year-month-day without zero padding. For example, the fifth day of
        // the first month gives year + "-1-5".
        set_date=String.valueOf(startYear) + "-" + String.valueOf(starthMonth+1) + "-" + String.valueOf(startDay);
        from_dt=set_date;
        to_dt=set_date;
        from_dd = (TextView) v.findViewById(R.id.f_d);
        from_mm = (TextView) v.findViewById(R.id.f_m);
        from_yy = (TextView) v.findViewById(R.id.f_y);
        to_dd = (TextView) v.findViewById(R.id.t_d);
        to_mm = (TextView) v.findViewById(R.id.t_m);
        to_yy = (TextView) v.findViewById(R.id.t_y);
        from_dd.setText(String.valueOf(startDay));
        from_mm.setText(String.valueOf(starthMonth+1));
        from_yy.setText(String.valueOf(startYear));
        to_dd.setText(String.valueOf(startDay));
        to_mm.setText(String.valueOf(starthMonth+1));
        to_yy.setText(String.valueOf(startYear));
        rprt=(Button)v.findViewById(R.id.getreport);
        rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(connectionDetector.isConnectingToInternet()) {
                    // Snapshots the current picks into the fields that OutwardSync reads on its
                    // worker thread, so a later date change does not alter a request already under
                    // way.
                    from_date = from_dt;
                    to_date = to_dt;
                    url = "https://app.example/Hipay_api/pin_to_pin_transfer_history";

                    new OutwardSync().execute(url);
                }
                else
                {
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // One dialog serves all six fields. It opens on today's date, and the date fields only
        // differ in the cal value they set first.
        final DatePickerDialog datePickerDialog=new DatePickerDialog(getContext(),this,startYear,starthMonth,startDay);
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

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        month+=1;

        date=String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(dayOfMonth);
        // matches treats "1" as a regular expression that must match the whole string, so only
        // exactly "1" selects the from date. Any other value updates the to date.
        if(cal.matches("1")) {
            from_dt = date;
            from_dd.setText(String.valueOf(dayOfMonth));
            from_mm.setText(String.valueOf(month));
            from_yy.setText(String.valueOf(year));
        }
        else{
            to_dt = date;
            to_dd.setText(String.valueOf(dayOfMonth));
            to_mm.setText(String.valueOf(month));
            to_yy.setText(String.valueOf(year));
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Runs the history request off the main thread. onPreExecute and onPostExecute run on the UI
     * thread around the background call.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Created when the task object is constructed, which happens inside the click handler
         * while the fragment is attached.
         */
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user stays on this screen until onPostExecute
            // dismisses it.
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... urls) {
            JsonParser jParser = new JsonParser(getContext());
            HashMap<String, String> result = null;
            JSONObject postDataParams = new JSONObject();


            try {
                postDataParams.put("from",from_date);
                postDataParams.put("to", to_date);
                postDataParams.put("user_id",user_id);
                postDataParams.put("access_token", sharedPreferences.getString("token", ""));
                postDataParams.put("device_id", generalFunctions.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The parser returns a map whose "Status" entry names an APIResponse constant and
            // whose "Result" entry holds the response body or a message.
            result = jParser.OutwardSyncJSON(url, postDataParams);
            return result;
        }


        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            if (result != null) {
                String Status = result.get("Status");
                String Result = result.get("Result");

                // valueOf needs Status to be exactly the name of an APIResponse constant, or it
                // throws.
                APIResponse _response = APIResponse.valueOf(Status);
                Log.e("resp", "" + _response);

                switch (_response) {

                    case HTTP_OK:
                        try {
                            jsonResult = new JSONObject(Result);
                            Log.e("respose", "" + jsonResult);
                            st = jsonResult.getString("status");
                            message = jsonResult.getString("status");
                            data = jsonResult.getJSONArray("details");
                            // An empty "details" array shows this toast. If the status is still
                            // "success", the history screen opens as well.
                            if(data.length()==0){
                                Toast.makeText(getContext(),"No Data Found.",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            st = null;
                        }
                        // st is a field; a reply that fails to parse clears it, so it takes the
                        // no-data branch instead of what an earlier response set.
                        if ("success".equals(st)) {
                            // The unparsed Result string is passed on as the argument, so the next
                            // fragment does its own parsing.
                            fragment = new transactionhist();
                            Bundle args = new Bundle();
                            args.putString(ARG_PARAM1, Result);
                            fragment.setArguments(args);
                            FragmentManager frgmt = getFragmentManager();
                            FragmentTransaction transaction = frgmt.beginTransaction();
                            // Hiding this fragment and adding the new one on the back stack keeps
                            // the chosen dates, and pressing back brings this filter screen back.
                            transaction.hide(HistoryFilterFragment.this);
                            transaction.add(R.id.content_navigation_home, fragment).addToBackStack(null);
                            transaction.commit();

                        }
                        else{
                            Toast.makeText(getContext(),"No Data Found",Toast.LENGTH_SHORT).show();
                        }



                        break;
                    default:
                        // Any status other than HTTP_OK shows the Result text directly as the
                        // toast message.
                        Toast.makeText(getContext(), Result, Toast.LENGTH_SHORT).show();

                        break;
                }

            } else {

                // A null map from the parser means no status is available, so only a generic retry
                // message is shown.
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }


        }
    }
}
