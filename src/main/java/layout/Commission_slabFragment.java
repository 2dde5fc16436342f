/*
 * Shows the commission slabs returned by the server for a country picked from a spinner.
 * onCreateView parses the embedded country JSON into planList2 (and the names into cnt) and binds
 * the spinner through setAdapter2 and setCountrySpinnerAdapter. Picking a country stores its ISO
 * code in con_code, empties planList, shows the empty list and calls ApiCall. ApiCall posts the
 * user id, country code, stored token and device id, then on success appends one CommissionModel
 * per "details" entry to planList and rebinds the list. ApiCall depends on cd, gnfn,
 * sharedPreferences and user_id, which are all set in onCreateView, so it must run after the view
 * is created.
 */
package layout;

import Adapter.CommissionAdapter;
import Adapter.CountriesListAdapter;
import Adapter.GeneralFunctions;

import DB.DBHelper;

import Global.GlobalDeclarations;

import Model.CommissionModel;
import Model.CountryModel;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the commission slabs for the country picked in the spinner.
 */
public class Commission_slabFragment extends Fragment {
    DBHelper dbhelper;
    JSONArray data,jsonArray;
    JSONObject jsonObject;
    /**
     * con_code holds the ISO code of the selected spinner entry and is sent as country_code;
     * user_id comes from shared preferences and stays null when no id is stored there.
     */
    String type,wallet_request,url,user_id,status_notfy,message,country,con_code,is_read,data_main,st,table_id,firebaseid;
    Integer selected_radio_button;
    String cal="1";
    Fragment fragment=null;
    GeneralFunctions gnfn;
    Double t_paid=0.0,t_credit=0.0,t_reject=0.0;
    JSONObject ResultData;
    private SharedPreferences sharedPreferences;
    TextView total_rejected,total_credit,total_paid;
    Button rprt;
    ConnectionDetector cd;
    JSONObject country_list,user_data;
    JSONArray con_lst;
    ProgressDialog progressDialog;
    ListView lv;
    /**
     * Country names, appended in the same order as the entries of the countries array.
     */
    List<String> cnt = new ArrayList<String>();
    View rootview;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    JSONObject jsonResult;
    CountryModel model2;
    Spinner spinnerCountry;
    private String mParam1;
    private String mParam2;
    /**
     * Rows behind the commission ListView: emptied on each country selection and filled in the
     * request callback; every CommissionAdapter built by setAdapter wraps this same list.
     */
    private ArrayList<CommissionModel> planList;
    /**
     * CountryModel entries behind the spinner, one per element of the countries array and in the
     * same order.
     */
    private ArrayList<CountryModel> planList2;
    CommissionModel model;
    private OnFragmentInteractionListener mListener;
    private CommissionAdapter adapter;
    private CountriesListAdapter adapter2;
    public Commission_slabFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments travel in a Bundle so they are still available when the framework recreates
     * the fragment; onCreate reads them back into mParam1 and mParam2.
     */
    public static Commission_slabFragment newInstance(String param1, String param2) {
        Commission_slabFragment fragment = new Commission_slabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_commission_slab, container, false);
        lv = (ListView) rootview.findViewById(R.id.lst1);
        total_rejected=(TextView)rootview.findViewById(R.id.t_reject);
        total_credit=(TextView)rootview.findViewById(R.id.t_credit);
        total_paid=(TextView)rootview.findViewById(R.id.t_paid);
        spinnerCountry = (Spinner)rootview.findViewById(R.id.spinner_country);
        // Each entry carries iso, name and code, and the array order becomes the spinner order;
        // only iso is later sent to the server.
        country="{\"countries\":[{\"iso\":\"AE\",\"name\":\"UAE\",\"code\":\"+966\"},{\"iso\":\"IN\",\"name\":\"India\",\"code\":\"+91\"},{\"iso\":\"PK\",\"name\":\"Pakistan\",\"code\":\"+92\"},{\"iso\":\"BD\",\"name\":\"Bangladesh\",\"code\":\"+880\"},{\"iso\":\"NP\",\"name\":\"Nepal\",\"code\":\"+977\"},{\"iso\":\"LK\",\"name\":\"Sri Lanka\",\"code\":\"+94\"},{\"iso\":\"PH\",\"name\":\"Philippines\",\"code\":\"+63\"},{\"iso\":\"AF\",\"name\":\"Afghanistan\",\"code\":\"+93\"},{\"iso\":\"GH\",\"name\":\"Ghana\",\"code\":\"+233\"},{\"iso\":\"UG\",\"name\":\"Uganda\",\"code\":\"+256\"},{\"iso\":\"NG\",\"name\":\"Nigeria\",\"code\":\"+234\"},{\"iso\":\"ID\",\"name\":\"Indonesia\",\"code\":\"+62\"},{\"iso\":\"BH\",\"name\":\"Bahrain\",\"code\":\"+973\"},{\"iso\":\"EG\",\"name\":\"Egypt\",\"code\":\"+20\"},{\"iso\":\"ET\",\"name\":\"Ethiopia\",\"code\":\"+251\"},{\"iso\":\"KW\",\"name\":\"Kuwait\",\"code\":\"+965\"},{\"iso\":\"YE\",\"name\":\"Yemen\",\"code\":\"+967\"}]}";

        planList = new ArrayList<CommissionModel>();
        cd=new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        dbhelper=new DBHelper(getContext());
        firebaseid=dbhelper.getFirebaseID();
        // The user id here and the access token in ApiCall are both read from the private
        // preference file named by GlobalDeclarations.MY_PREFERENCE.
        sharedPreferences =getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE,  getContext().MODE_PRIVATE);
        user_id=sharedPreferences.getString("user_id",null);
        try {
            planList2 = new ArrayList<CountryModel>();
            planList2.clear();
            // A JSONException anywhere in this block skips setAdapter2, which leaves the spinner
            // with no adapter, so no country can be selected.
            country_list = new JSONObject(country);
            con_lst = country_list.getJSONArray("countries");
            for(int i=0;i< con_lst.length();i++)
            {
                model2 = new CountryModel();
                jsonObject= con_lst.getJSONObject(i);
                cnt.add(jsonObject.getString("name"));
                model2.setCountry(jsonObject.getString("name"));
                model2.setCode(jsonObject.getString("code"));
                model2.setIso(jsonObject.getString("iso"));
                planList2.add(model2);
            }
            // Binding the adapter makes the spinner select position 0, and Android then calls
            // onItemSelected for it, so the first country's slabs load without any user action.
            setAdapter2();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        spinnerCountry.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the spinner adapter returning the CountryModel stored at that
                // position, as built from planList2.
                CountryModel modell=(CountryModel)parent.getItemAtPosition(position);
                con_code=modell.getIso();
                Log.e("country_name",""+modell.getCountry());
                // Cleared before each request so rows from the previously selected country are not
                // kept alongside the new ones, nor shown when the new country has none.
                planList.clear();
                setAdapter();
                // ApiCall reads con_code, which was set just above, so the request is for the
                // country that was just picked.
                ApiCall();

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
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
     * Callback for hosts that want interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends the slab request for con_code; when there is no connection it only shows a toast, and
     * the list stays empty from the clear done on selection.
     */
    public void ApiCall()
    {
        if (cd.isConnectingToInternet()) {
            // A new dialog is created for each call; it is dismissed in both the failure callback
            // and the completion callback.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Wait Please.....");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

           HashMap<String, String> data = new HashMap<>();

           data.put("user_id", user_id);
           data.put("country_code",con_code);
           // A missing token is sent as an empty string rather than null.
           data.put("access_token",sharedPreferences.getString("token", ""));
           data.put("device_id", gnfn.getDeviceID());


            // log the request without the access token
            HashMap<String, String> logged = new HashMap<>(data);
            logged.remove("access_token");
            Log.e("data", "" + logged);

            // The response arrives through the callback; the list is only changed inside
            // onCompleted.
            HTTPRequest2 request = new HTTPRequest2(getContext(), data, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {

                @Override
                public void onConnectionStarted() {

                }

                @Override
                public void onConnectionFailed() {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCompleted(JSONObject result) {

                    progressDialog.dismiss();

                    // A response with no status key changes nothing beyond dismissing the dialog.
                    if (result.has("status")) {
                        String status = result.optString("status");
                        // "error" must match exactly, while "success" is compared ignoring case;
                        // any other status is ignored.
                        if (status.equals("error")) {
                            String message = result.optString("response");

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        else if (status.equalsIgnoreCase("success")) {
                            try {
                                // getJSONArray throws when details is missing or not an array; the
                                // catch below then leaves the list empty.
                                jsonArray=result.getJSONArray("details");
                                Log.e("resulttt", "" + jsonArray);
                                if (jsonArray.length() > 0 && jsonArray != null) {

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        jsonObject = jsonArray.getJSONObject(i);
                                        model = new CommissionModel();
                                        // Field mapping: "value" becomes the name, "comm" the
                                        // value and "type" the type; optString yields "" for any
                                        // key that is missing.
                                        model.setNAme(jsonObject.optString("value"));
                                        model.setVal(jsonObject.optString("comm"));
                                        model.setType(jsonObject.optString("type"));

                                        planList.add(model);
                                    }

                                        // The adapter is rebuilt once, after all rows are
                                        // appended. For example, three details entries give a
                                        // three-row list.
                                        setAdapter();

                               }

                           } catch (JSONException e) {
                               e.printStackTrace();
                           }

                       }

                   }
                }
           });

            request.execute("https://api.example/app_api/my_commission");
        }

        else {

            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();


        }

    }
    /**
     * Builds a fresh adapter over planList each time, so the ListView always shows the current
     * contents of that list after a clear or an append.
     */
    private void setAdapter()
    {
        adapter=new CommissionAdapter(getContext(),planList);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);
    }
    private void setAdapter2()
    {
        // Delegates the spinner binding to setCountrySpinnerAdapter, using spinnerCountry and the
        // parsed countries array.
        setCountrySpinnerAdapter(spinnerCountry,String.valueOf(con_lst));
    }
    private void setCountrySpinnerAdapter(Spinner spinner, String json) {
        try {
            // only reads each entry; a malformed one is logged
            for(int i=0;i< con_lst.length();i++)
            {
                con_lst.getJSONObject(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner entries come from planList2, so the order and positions match the countries
        // array used in onItemSelected.
        adapter2 = new CountriesListAdapter(getContext(), planList2);
        spinner.setAdapter(adapter2);
    }
}
