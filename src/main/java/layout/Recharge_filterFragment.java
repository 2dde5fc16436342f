/*
 * Lets a user pick a from and to date and a report type, then fetches the matching history from a
 * remote API and opens a fragment to show it. onCreateView reads stored values from the preference
 * file, fills both date rows with today's date and wires one shared DatePickerDialog, with the cal
 * field telling onDateSet which row to fill. The report button opens showDialog2, where the
 * checked radio button sets the url, flag and con fields. Its confirm button copies the chosen
 * dates into from_date and to_date and starts OutwardSync, which posts those fields as JSON on a
 * background thread. onPostExecute then picks a result fragment by flag and stacks it over this
 * one, while the all-report button skips the request and hands flag "10" and the raw dates to
 * AllFragment.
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
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HistoryFilterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Recharge_filterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
//This code is for filtering reports according to dates.
public class Recharge_filterFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Key under which the chosen flag is handed to every fragment opened from here, while
     * ARG_PARAM1 carries the raw response body in the three result branches.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the app preference file in onCreateView; of these values, only user_id and the
     * stored token are sent with the report request.
     */
    private String product_name;
    private SharedPreferences sharedPreferences;
    private String username_shared;
    private String password_shared;
    private SharedPreferences.Editor editor;
    private SharedPreferences loginPreferences;
    JSONObject user_data;

    private String mParam1;
    private String mParam2;
    private HistoryFilterFragment.OnFragmentInteractionListener mListener;

    ConnectionDetector cd;
    EditText date_picker, date_picker2;

    //Views
    Button rprt,all_report;

    //Id of the radio button checked in the radio group
    Integer selected_radio_button;

    //Spinner
    Spinner spnr;
    GeneralFunctions gnfn;


    JSONArray data;
    JSONObject jsonResult;

    /**
     * Report type code set by showDialog2 or the all-report button; onPostExecute uses it to
     * choose the result fragment and passes it on under ARG_PARAM2.
     */
    String flag;

    /**
     * Sent as the country parameter; it holds "UAE" only for the uae radio choice and "0" for
     * every other choice.
     */
    String con; //String to store which transaction is selected, International or UAE recharge.
    String st;
    String message;

    Fragment fragment = null;
    String data_main;
    /**
     * Date range as year-month-day strings without zero padding, built the same way in
     * onCreateView and onDateSet; both ends start as today.
     */
    String from_dt,to_dt,set_date;

    /**
     * Today's date, taken when the fragment object is built; starthMonth keeps Calendar's
     * zero-based month, so every place that shows or sends it adds one.
     */
    Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int starthMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);

    int startYear2 = c.get(Calendar.YEAR);
    int starthMonth2 = c.get(Calendar.MONTH)+1;
    int startDay2 = c.get(Calendar.DAY_OF_MONTH);

    TextView from_dd,from_mm,from_yy,to_dd,to_mm,to_yy;

    /**
     * Chooses which row onDateSet fills: "1" means the from row and any other value the to row;
     * each date text view sets it before showing the picker.
     */
    String cal = "1";


    /**
     * url holds the endpoint chosen in showDialog2 and is read by OutwardSync; the other fields
     * are fixed endpoints assigned in onCreateView.
     */
    String url,url1,url2,url3,url4;
    String url_kseb,url_voip,url_recharge_card,url_data,url_entertainment,url_calling;

    /**
     * from_date and to_date are a snapshot taken when the dialog's confirm button is pressed, so
     * the request and the forwarded arguments use the range from that moment.
     */
    String from_date, to_date, user_id;
    String date;
    public Recharge_filterFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Recharge_filterFragment.
     */
    public static Recharge_filterFragment newInstance(String param1, String param2) {
        // Storing the values as arguments lets them be read back in onCreate, including when the
        // system re-creates the fragment.
        Recharge_filterFragment fragment = new Recharge_filterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_recharge_filter, container, false);

        // Each getString falls back to null when its key is missing, so user_id can be null here.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username_shared = sharedPreferences.getString("USERNAME", null);
        password_shared = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);
        user_id = sharedPreferences.getString("user_id", null);

        //Urls for calling service to get history
        url1 = "https://recharge.example/api/getIndianRechargeHistory";
        url2 = "https://recharge.example/api/getInternationalRechargeHistory";
        url3 = "https://recharge.example/api/getDthHistory";
        url4 = "https://recharge.example/api/landline_history";
        url_kseb = "https://recharge.example/api/electricity_history";
        // url_voip and url_data hold the same endpoint, so flags "7" and "11" request the same
        // report and differ only in the flag passed on.
        url_voip = "https://recharge.example/api/datacards_report";
        url_recharge_card = "https://recharge.example/api/rechargecards_report";
        url_entertainment = "https://recharge.example/api/redeemcodes_report";
        url_calling = "https://recharge.example/api/callingcards_report";
        url_data = "https://recharge.example/api/datacards_report";

        cd = new ConnectionDetector(getContext()); //Check internet connection
        gnfn = new GeneralFunctions(getContext());//Getdeviceid

        //for setting current date as default
        set_date=String.valueOf(startYear) + "-" + String.valueOf(starthMonth+1) + "-" + String.valueOf(startDay);
        // Both ends default to today, so pressing either button without picking dates sends today
        // as both from and to.
        from_dt = set_date;
        to_dt = set_date;

        //Initialising elements
        from_dd = (TextView) v.findViewById(R.id.f_d);
        from_mm = (TextView) v.findViewById(R.id.f_m);
        from_yy = (TextView) v.findViewById(R.id.f_y);
        to_dd = (TextView) v.findViewById(R.id.t_d);
        to_mm = (TextView) v.findViewById(R.id.t_m);
        to_yy = (TextView) v.findViewById(R.id.t_y);

        // Each date is split over three views showing day, month and year; the month is shifted by
        // one to display Calendar's zero-based value as one-based.
        from_dd.setText(String.valueOf(startDay));
        from_mm.setText(String.valueOf(starthMonth+1));
        from_yy.setText(String.valueOf(startYear));
        to_dd.setText(String.valueOf(startDay));
        to_mm.setText(String.valueOf(starthMonth+1));
        to_yy.setText(String.valueOf(startYear));


        rprt = (Button) v.findViewById(R.id.getreport);
        all_report = (Button) v.findViewById(R.id.allreport);


        // Makes no request: it opens AllFragment with flag "10" and the dates under the keys
        // "frm_dt" and "to_dt", which differ from the "from_date" and "to_date" keys that the
        // result fragments receive.
        all_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = "10";

                // Navigation happens only while connected; otherwise a toast is shown and this
                // fragment stays on screen.
                if(cd.isConnectingToInternet()){

                    fragment = new AllFragment();


                    Bundle args = new Bundle();
                    args.putString(ARG_PARAM2, flag);
                    args.putString("frm_dt", from_dt);
                    args.putString("to_dt", to_dt);

                    fragment.setArguments(args);
                    // Hiding instead of replacing keeps this fragment's views and chosen dates
                    // alive, and the back stack entry lets Back remove the added fragment and show
                    // this one again. The cast on the next line requires the host activity to be
                    // NavigationHome.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.hide(Recharge_filterFragment.this);
                    ft.add(R.id.content_navigation_home, fragment).addToBackStack(null);
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();

                }
                else {
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();

                }
            }
        });


        rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here before the dialog opens, and checked again when its
                // confirm button is pressed.
                if(cd.isConnectingToInternet()){
                    showDialog2();
                }
                else {
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Init date picker on clicking the text view
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this, startYear, starthMonth, startDay);
        // All six date views share the single dialog created above, which starts on today's date;
        // each view sets cal first so onDateSet knows which row to update.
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

    /**
     * Forwards uri to the listener only when one is set; while mListener is null this does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, so picking month index 2 and day 5 builds year +
        // "-3-5", with no zero padding on month or day.
        date = String.valueOf(year) + "-" + String.valueOf(month+1) + "-" + String.valueOf(dayOfMonth);

        //Determine whether to set date picker in from date or to date picker view.

        if (cal.matches("1")){
            from_dt = date;
            from_dd.setText(String.valueOf(dayOfMonth));
            from_mm.setText(String.valueOf(month+1));
            from_yy.setText(String.valueOf(year));
        }
        else{
            // Any cal value other than "1" lands here; in the shown code the only such value is
            // "2", set by the to row.
            to_dt = date;
            to_dd.setText(String.valueOf(dayOfMonth));
            to_mm.setText(String.valueOf(month+1));
            to_yy.setText(String.valueOf(year));
        }
    }



    public void showDialog2(){
        // The dialog cannot be cancelled by Back or an outside tap, so it closes only through the
        // close button or the confirm button.
        AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
        final AlertDialog dialog = builder2.create();
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_history_selection, null);

        Button btn1 = (Button) view.findViewById(R.id.btn2);
        ImageButton close = (ImageButton) view.findViewById(R.id.close);
        RadioGroup rdgrp = (RadioGroup) view.findViewById(R.id.rd_grp);

        RadioButton radioButton0 = (RadioButton) view.findViewById(R.id.india);
        RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.international);
        RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.dth);
        RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.land);
        RadioButton radioButton4 = (RadioButton) view.findViewById(R.id.kseb);
        RadioButton radioButton5 = (RadioButton) view.findViewById(R.id.voip);
        RadioButton radioButton6 = (RadioButton) view.findViewById(R.id.rcard);
        RadioButton radioButton7 = (RadioButton) view.findViewById(R.id.ecard);
        RadioButton radioButton8 = (RadioButton) view.findViewById(R.id.calling);
        RadioButton radioButton9 = (RadioButton) view.findViewById(R.id.data);

        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // final else branch and selects url3 with flag "2".
        selected_radio_button = rdgrp.getCheckedRadioButtonId();

        // Fixed mapping from button to flag: india 0, international 1, land 3, uae 5 with con
        // "UAE" and the international endpoint, kseb 6, voip 7, rcard 8, ecard 9, calling 10, data
        // 11, and anything else 2.
        if(selected_radio_button == R.id.india){
            url = url1;
            flag = "0";
            con = "0";
        }else if(selected_radio_button == R.id.international){
            url = url2;
            flag = "1";
            con = "0";

        }else if(selected_radio_button == R.id.calling){
            url = url_calling;
            flag = "10";
            con = "0";
        }else if(selected_radio_button == R.id.data){
            url = url_data;
            flag = "11";
            con = "0";
        }else if(selected_radio_button == R.id.land){
            url = url4;
            flag = "3";
            con = "0";
        }else if(selected_radio_button == R.id.uae){
            url = url2;
            flag = "5";
            con = "UAE";
        }else if(selected_radio_button == R.id.kseb){
            url = url_kseb;
            flag = "6";
            con = "0";
        }else if(selected_radio_button == R.id.voip){
            url = url_voip;
            flag = "7";
            con = "0";
        }else if(selected_radio_button == R.id.rcard){
            url = url_recharge_card;
            flag = "8";
            con = "0";
        }else if(selected_radio_button == R.id.ecard){
            url = url_entertainment;
            flag = "9";
            con = "0";
        }else{
            url = url3;
            flag = "2";
            con = "0";
        }


        // Repeats the same mapping for each change of selection, so url, flag and con always
        // follow the latest checked button, while the block above covers the state before any
        // change.
        rdgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.india){
                    url = url1;
                    flag = "0";
                    con = "0";
                }else if(checkedId == R.id.international){
                    url = url2;
                    flag = "1";
                    con = "0";
                }else if(checkedId == R.id.land){
                    url = url4;
                    flag = "3";
                    con = "0";
                }else if(checkedId == R.id.uae){
                    url = url2;
                    flag = "5";
                    con = "UAE";
                }else if(checkedId == R.id.kseb){
                    url = url_kseb;
                    flag = "6";
                    con = "0";
                }else if(checkedId == R.id.voip){
                    url = url_voip;
                    flag = "7";
                    con = "0";
                }else if(checkedId == R.id.rcard){
                    url = url_recharge_card;
                    flag = "8";
                    con = "0";
                }else if(checkedId == R.id.ecard){
                    url = url_entertainment;
                    flag = "9";
                    con = "0";
                }else if(checkedId == R.id.calling){
                    url = url_calling;
                    flag = "10";
                    con = "0";
                }else if(checkedId == R.id.data){
                    url = url_data;
                    flag = "11";
                    con = "0";
                }


                else{
                    url = url3;
                    flag = "2";
                    con = "0";
                }
            }
        });



        // Closing only dismisses the dialog; the url, flag and con values set while it was open
        // stay in the fields.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
            }
        });


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cd.isConnectingToInternet()){


                // Copies the picker values at confirm time, so later date changes do not alter a
                // request already under way or the arguments it forwards.
                from_date = from_dt;
                to_date = to_dt;

                    // The url passed to execute is not read by doInBackground, which uses the url
                    // field instead.
                    new OutwardSync().execute(url);

                    // The selection dialog is dismissed at once, and the task's progress dialog
                    // takes over until the response arrives.
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        });


        //Setting custom view
        dialog.setView(view,0,0,0,0);


        // The dialog is created before its view so the listeners above can capture it and dismiss
        // it, and the custom view is attached with zero spacing just before show.
        dialog.show();
    }

    /**
     * As an inner class, the task reads and writes the fragment's fields directly: it reads url,
     * from_date, to_date, con and user_id, and writes the jsonResult, data, st, message and
     * fragment fields.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * Built when the task object is created, using the fragment's context at that point, with
         * the CustomDialog style.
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
            loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            loginPreferences.getString("username", "");

            // With org.json, putting a null value removes the key, so a missing user_id in the
            // preferences leaves that key out of the request instead of sending null.
            JSONObject params = new JSONObject();
            try {
                //Adding parameters to json object.
                params.put("from",from_date);
                params.put("to",to_date);
                params.put("user_id",user_id);
                params.put("country",con);
                params.put("access_token",sharedPreferences.getString("token",""));

                params.put("device_id",gnfn.getDeviceID());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Calling service to get report

            Log.e("url",""+url);

            // The returned map is read in onPostExecute through its "Status" and "Result" keys.
            return jsonParser.OutwardSyncJSON(url, params);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any branch runs, so every outcome removes
            // it.
            prgDialog.dismiss();

            Log.e("result",""+result);


            // A null map leads only to a generic toast, with no navigation.
            if (result != null) {
                String res = result.get("Status");
                //Handling results.
                String response_data = result.get("Result");
                // Enum.valueOf requires Status to be the exact name of an APIResponse constant;
                // only HTTP_OK parses the body, and every other constant shows the body as a
                // toast.
                APIResponse byCode = APIResponse.valueOf(res);
                switch (byCode) {
                    case HTTP_OK:
                        try {
                            // The body must be a JSON object with "status" and "details" keys; a
                            // missing key or malformed body throws JSONException, which is
                            // printed, with no toast and no navigation.
                            jsonResult = new JSONObject(response_data);

                            st = jsonResult.getString("status");
                            message = jsonResult.getString("status");


                            data = jsonResult.getJSONArray("details");


                            // An empty details array only shows a toast; a non-empty one is
                            // navigated to only when status is "success", and any other status
                            // does nothing.
                            if (data.length() == 0){

                                Toast.makeText(getContext(),"No Data Found.",Toast.LENGTH_SHORT).show();
                            }




                            else{


                                if (st.matches("success")) {

                                    // String.matches tests the whole string against a pattern with
                                    // no special characters here, so each check acts as exact
                                    // equality; for example "10" matches "10" but not "1".
                                    if (flag.matches("6")) {
                                        fragment = new ksebHistoryFragment();

                                        Bundle args = new Bundle();
                                        // The result fragment receives the full response body, not
                                        // the parsed details array, together with the flag and the
                                        // dates used for the request.
                                        args.putString(ARG_PARAM1, response_data);
                                        args.putString(ARG_PARAM2, flag);
                                        args.putString("from_date", from_date);
                                        args.putString("to_date", to_date);


                                        fragment.setArguments(args);
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        ft.hide(Recharge_filterFragment.this);
                                        ft.add(R.id.content_navigation_home, fragment).addToBackStack(null);
                                        ((NavigationHome) getActivity()).setCount_back(0);
                                        ft.commit();


                                    } else if (flag.matches("7") || flag.matches("8") || flag.matches("9") || flag.matches("10") || flag.matches("11")) {
                                        // Flags "7" to "11" (voip, recharge card, entertainment,
                                        // calling and data) all use CardsHistoryFragment, which
                                        // tells them apart by the flag it receives.
                                        fragment = new CardsHistoryFragment();

                                        Bundle args = new Bundle();
                                        args.putString(ARG_PARAM1, response_data);
                                        args.putString(ARG_PARAM2, flag);
                                        args.putString("from_date", from_date);
                                        args.putString("to_date", to_date);
                                        fragment.setArguments(args);
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        ft.hide(Recharge_filterFragment.this);
                                        ft.add(R.id.content_navigation_home, fragment).addToBackStack(null);
                                        ((NavigationHome) getActivity()).setCount_back(0);
                                        ft.commit();


                                    } else {
                                        // The remaining flags "0", "1", "2", "3" and "5" reach
                                        // Recharge_historyFragment, which is stacked the same way
                                        // as the other two result fragments.
                                        fragment = new Recharge_historyFragment();

                                        Bundle args = new Bundle();
                                        args.putString(ARG_PARAM1, response_data);
                                        args.putString(ARG_PARAM2, flag);
                                        args.putString("from_date", from_date);
                                        args.putString("to_date", to_date);
                                        fragment.setArguments(args);
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        ft.hide(Recharge_filterFragment.this);
                                        ft.add(R.id.content_navigation_home, fragment).addToBackStack(null);
                                        ((NavigationHome) getActivity()).setCount_back(0);
                                        ft.commit();

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        break;

                    default:
                        // For any non-OK status the Result text is shown to the user as is.
                        Toast.makeText(getContext(), response_data, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }





    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Declares the single callback a host could implement; the mListener field above is typed
         * with HistoryFilterFragment's listener, not this one.
         */
        void onFragmentInteraction(Uri uri);
    }
}
