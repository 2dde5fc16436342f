/*
 * Drives an international mobile top-up screen made of a country spinner filled from an inline
 * JSON table, an operator spinner, a number field, a plan grid, a quick-option grid and an amount
 * field. Choosing India or UAE swaps in another fragment, while other countries load their
 * operators from the provider lists in gd.iso. A number long enough for its country starts a
 * lookup, which preselects the operator and fetches products through OutwardSync. The product
 * response fills both grids and the amount limits. Plan clicks, GO and Quick read those shared
 * fields and open InternationalConfirmationActivity, either directly or after pricing the amount
 * through OutwardSync2.
 */
package layout;

import Adapter.CountriesListAdapter;
import Adapter.CustomAdapter;
import Adapter.CustomAdapter_List;
import Adapter.GeneralFunctions;
import Adapter.InterAdapter;
import Adapter.RechargeAdapter;

import Global.GlobalDeclarations;

import Model.CountryModel;
import Model.HomeModel;
import Model.InternationalModel;
import Model.RechargeModel;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest;
import Service.JsonParser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.HomeFragment;
import com.pelberen.InternationalConfirmationActivity;
import com.pelberen.NavigationHome;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* International mobile recharge page */
public class InternationalFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two arguments; onCreate reads the key "type" into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Operators of the chosen country in pro_array order, as built by setOperatorSpinnerAdapter,
     * so a spinner position and an index here name the same operator; getOperatorPosition and the
     * lookup callback rely on that.
     */
    ArrayList<RechargeModel> listOperator;
    JSONObject pro_json,pro_json2,pro_json3;
    Activity activity;
    Button go,edt;
    EditText edit_mobile_num, inputSearch, operatorSearch,amount;
    TextView code,aed;
    ImageView con_flag;
    LinearLayout ln,ln2,ln3,ln4,ln5;
    private CountriesListAdapter adapter;
    private RechargeAdapter adapter2;
    private InterAdapter adapter3;
    private GridView lv3;
    private ListView lv,lv2;
    View rootview;
    ProgressBar progressBar;
    JSONObject product,est,jsonResult,jsonObject,country_list,ResultData,verify_data;
    /**
     * pro_array holds the provider entries of the selected country, plans the product items of the
     * last products response, con_lst the inline country entries and quick the quick_options
     * array; the length of quick decides throughout whether the quick-option grid or the plan grid
     * is shown, so code reading it runs after a products response.
     */
    JSONArray pro_array,plans,con_lst,quick;
    ArrayList<HashMap<String, String>> productList;
    /**
     * One InternationalModel per product item in response order; positions in lv3 index into it,
     * and Quick and setAdapter3 take entry 0.
     */
    private ArrayList<InternationalModel> planList2;

    /**
     * Country rows for the spinner: a placeholder at index 0, then each inline country, so spinner
     * position n maps to con_lst entry n-1.
     */
    private ArrayList<CountryModel> planList;
    /**
     * One HomeModel per quick option, shown in gridview by setAdapter3.
     */
    private ArrayList<HomeModel> planList_grid;
    private CustomAdapter adapter_grid;
    CountryModel model;
    RechargeModel model2;
    GridView gridview;
    InternationalModel modelIn;
    HomeModel hm_model;
    GlobalDeclarations gd;
    JSONArray jsonArray;
    private CustomAdapter_List adpt;
    /**
     * State shared by the listeners and the three tasks: a plan click, Quick or a products
     * response fills SkuCode, min_val, max_val, amount_send, send_value and both currency codes;
     * the country listener fills country_code, country_name and iso_code; the operator spinner and
     * the lookup fill provider_code. Confirmation bundles are built from these at click time, so
     * they carry whatever the latest of those steps left.
     */
    String url2,data_operator,iso,country, SkuCode, DefaultDisplayText, min_val, max_val, amount_send, est_amount, amount_estimated, country_name, mob_num, country_code, iso_code, provider_code, send_value, currencyIso, receive_currencyIso,operator_name;
    /**
     * select_flag is "1" while a plan is picked and "0" after any reset; btn_type is "1" while the
     * button reads PROCEED and "0" while it reads GO.
     */
    String select_flag = "0",btn_type="0";
    private SharedPreferences sharedPreferences;
    ConnectionDetector cd;
    String url;
    Spinner spinnerOperator,spinnerCountry;
    GeneralFunctions gnfn;
    private String mParam1;
    private String  mParam2;
    /**
     * spinner_val holds the op1 provider code of the latest successful lookup, "0" before any; the
     * operator listener compares the selected key with it.
     */
    String st,spinner_val = "0";
    String amount_val,searchText;
    /**
     * Wallet balance read from NavigationHome just before each confirmation; every path compares
     * it with a minimum of 1.5.
     */
    Double balance;
    private RadioGroup radioGroup;
    RadioButton op1,op2;
    /**
     * "1" from a successful lookup until setAdapter resets it to "0"; it chooses which branch the
     * operator listener takes.
     */
    String is_ok = "0";
    private OnFragmentInteractionListener mListener;
    /**
     * Only read in onCreateView, where it still has its default value 0.
     */
    private int selected_radio_button;
    InputMethodManager inputMethodManager;
    /**
     * cnt collects country names while the rows are built; provider holds the operator names of
     * the selected country and is cleared and refilled on each country change.
     */
    List<String> cnt = new ArrayList<>();
    List < String > provider = new ArrayList<>();
    String[] products= new String[0];
    /**
     * Request code for every launch of InternationalConfirmationActivity; onActivityResult resets
     * the form on any result without checking it.
     */
    private final int REQUEST_BROWSE_PLAN = 7;
    /**
     * op2 provider code from the latest lookup, "0" before any; an operator whose key matches it
     * keeps the radio group visible.
     */
    String provider_code_multi = "0";
    /**
     * Last fragment swapped in by the country listener.
     */
    Fragment fragment = null;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public InternationalFragment() {
    }

    /**
     * Builds the fragment with param1 and param2 stored in its arguments under ARG_PARAM1 and
     * ARG_PARAM2.
     */
    public static InternationalFragment newInstance(String param1, String param2) {
        InternationalFragment fragment = new InternationalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enables menu callbacks so onOptionsItemSelected receives the home button, and copies the
     * "type" argument into mParam1 when arguments exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("type");

        }
    }

    /**
     * Builds the view, fills the country spinner and wires every listener; the listeners then
     * share state through fields, so the order of user actions decides which fields are set when a
     * confirmation is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_international, container, false);
        gridview = (GridView) rootview.findViewById(R.id.customgrid);
        lv3= (GridView) rootview.findViewById(R.id.intl_plns);
        spinnerOperator = (Spinner) rootview.findViewById(R.id.spinner_operator);
        spinnerCountry = (Spinner) rootview.findViewById(R.id.spinner_country);
        edit_mobile_num = (EditText) rootview.findViewById(R.id.number);
        code = (TextView) rootview.findViewById(R.id.code);
        radioGroup = (RadioGroup) rootview.findViewById(R.id.recharge_mode);
        op1 = (RadioButton) rootview.findViewById(R.id.op1);
        op2 = (RadioButton) rootview.findViewById(R.id.op2);
        // Preferences supply the access token sent with each request and the sar_value handed to
        // the plan adapter.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar1);
        // The progress bar is shown only while a lookup or a request task runs.
        progressBar.setVisibility(View.GONE);
        ln2 = (LinearLayout) rootview.findViewById(R.id.lin3);
        ln3 = (LinearLayout) rootview.findViewById(R.id.ly3);
        ln4 = (LinearLayout) rootview.findViewById(R.id.lin4);
        ln5 = (LinearLayout) rootview.findViewById(R.id.lin5);
        amount = (EditText) rootview.findViewById(R.id.amount);
        aed = (TextView) rootview.findViewById(R.id.aed);
        go = (Button) rootview.findViewById(R.id.btn_go);
        edt = (Button) rootview.findViewById(R.id.edit);
        // The button and the number row stay hidden until a real country is chosen or a plan is
        // picked.
        go.setVisibility(View.GONE);
        ln3.setVisibility(View.GONE);
        edit_mobile_num.requestFocus();
        // Opens the country dropdown at once, since every later step needs a country.
        spinnerCountry.performClick();
        Typeface.createFromAsset( getContext().getAssets(), "Manjari-Bold.ttf");
        // Shown by setOperatorSpinnerAdapter once the chosen country's operators are loaded.
        spinnerOperator.setVisibility(View.GONE);
        // setNestedScrollingEnabled exists from API 21; with it off the two grids do not scroll on
        // their own, and setAdapter and setAdapter3 give them a full height instead.
        if (Build.VERSION.SDK_INT >= 21) {
            gridview.setNestedScrollingEnabled(false);
            lv3.setNestedScrollingEnabled(false);
        }
        // Inline country table: each entry carries an ISO code, a display name and a dialling code
        // with a leading plus, which verifyMobileNo strips; the names India and UAE are matched
        // later to route to other fragments.
        country = "{\"countries\":[{\"iso\":\"AE\",\"name\":\"UAE\",\"code\":\"+971\"},{\"iso\":\"IN\",\"name\":\"India\",\"code\":\"+91\"},{\"iso\":\"PK\",\"name\":\"Pakistan\",\"code\":\"+92\"},{\"iso\":\"BD\",\"name\":\"Bangladesh\",\"code\":\"+880\"},{\"iso\":\"NP\",\"name\":\"Nepal\",\"code\":\"+977\"},{\"iso\":\"LK\",\"name\":\"Sri Lanka\",\"code\":\"+94\"},{\"iso\":\"PH\",\"name\":\"Philippines\",\"code\":\"+63\"},{\"iso\":\"AF\",\"name\":\"Afghanistan\",\"code\":\"+93\"},{\"iso\":\"GH\",\"name\":\"Ghana\",\"code\":\"+233\"},{\"iso\":\"UG\",\"name\":\"Uganda\",\"code\":\"+256\"},{\"iso\":\"NG\",\"name\":\"Nigeria\",\"code\":\"+234\"},{\"iso\":\"ID\",\"name\":\"Indonesia\",\"code\":\"+62\"},{\"iso\":\"BH\",\"name\":\"Bahrain\",\"code\":\"+973\"},{\"iso\":\"EG\",\"name\":\"Egypt\",\"code\":\"+20\"},{\"iso\":\"ET\",\"name\":\"Ethiopia\",\"code\":\"+251\"},{\"iso\":\"KW\",\"name\":\"Kuwait\",\"code\":\"+965\"},{\"iso\":\"YE\",\"name\":\"Yemen\",\"code\":\"+967\"}]}";
        try {
            gd = new GlobalDeclarations();
            country_list = new JSONObject(country);
            planList = new ArrayList<>();
            con_lst = country_list.getJSONArray("countries");
            planList.clear();

            // Position 0 is a placeholder with an empty code; its name contains "Select", which
            // the country listener uses to keep the number row hidden.
            model = new CountryModel();
            model.setCountry("Select Country");
            model.setCode("");
            planList.add(model);
            for (int j = 0; j < con_lst.length(); j++) {
                model = new CountryModel();
                jsonObject = con_lst.getJSONObject(j);
                cnt.add(jsonObject.getString("name"));
                model.setCountry(jsonObject.getString("name"));
                model.setCode(jsonObject.getString("code"));

                planList.add(model);
            }
            // Reached only when every row parsed; a JSONException skips the adapter and just
            // prints the trace.
            setAdapter2();
        } catch (JSONException e) {
           e.printStackTrace();
        }
       // verify_data is set only by a successful lookup, so on a first build both branches skip;
       // when the view is built again on an instance that already did a lookup, the else branch
       // reselects its op1 operator.
       if (selected_radio_button == R.id.op2) {

            if (verify_data != null) {
                spinnerOperator.setSelection(getOperatorPosition(verify_data.optString("op2")));
                provider_code=verify_data.optString("op2");
            }
        } else {
            if (verify_data != null) { spinnerOperator.setSelection(getOperatorPosition(verify_data.optString("op1")));
                provider_code=verify_data.optString("op1");
            }
        }
        // Switches between the two operators a lookup returned; the group is made visible only
        // when a lookup gave a non-empty op2, after verify_data has been stored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.op2) {
                    spinnerOperator.setSelection(getOperatorPosition(verify_data.optString("op2")));
                    provider_code = verify_data.optString("op2");

                } else {
                    spinnerOperator.setSelection(getOperatorPosition(verify_data.optString("op1")));
                    provider_code = verify_data.optString("op1");
                }
            }
        });
        // GO or PROCEED: checks the connection, then disables the button so repeated taps cannot
        // start a second confirmation, and the rejecting branches re-enable it. Setting is_proceed
        // stops the amount watcher and the estimate callbacks from re-enabling it meanwhile.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balance = ((NavigationHome) getActivity()).getBalance();
                if (cd.isConnectingToInternet()) {
                    is_proceed = true;
                    go.setEnabled(false);
                    // An empty amount only re-enables the button.
                    if (amount.getText().toString().isEmpty()) {
                        go.setEnabled(true);
                    } else {
                        // amount_send stays null until a plan click or a products response with
                        // quick options sets it.
                        if (amount_send != null) {
                            // String.matches is a full regex match, so this holds when amount_send
                            // and min_val are the same text, e.g. "10" and "10"; then the typed
                            // amount must equal amount_send exactly, otherwise the amount is
                            // range-checked below.
                            if (amount_send.matches(min_val)) {
                                if (amount_send.matches(amount.getText().toString().trim())) {
                                    if (validate2()) {
                                        // Balance must reach 1.5, e.g. 1.49 gives the low balance
                                        // toast.
                                        if (balance >= 1.5) {
                                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                                            Intent intent = new Intent(getContext(), InternationalConfirmationActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("number", edit_mobile_num.getText().toString().trim());
                                            bundle.putString("amount", amount.getText().toString());
                                            bundle.putString("sk", SkuCode);
                                            bundle.putString("send_value", send_value);
                                            bundle.putString("currency", currencyIso);
                                            bundle.putString("ciso", receive_currencyIso);
                                            bundle.putString("country_code", country_code);
                                            bundle.putString("DefaultDisplayText", DefaultDisplayText);
                                            bundle.putString("iso_code", iso_code);
                                            bundle.putString("provider_code", provider_code);
                                            bundle.putString("operator_name", operator_name);
                                            // plan carries the display text of the plan picked in
                                            // the grid.
                                            bundle.putString("plan", modelIn.getKey());
                                            bundle.putString("uae_type", "2");
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                                        } else {
                                            Toast.makeText(getActivity(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        go.setEnabled(true);
                                    }
                                } else {
                                    Toast.makeText(getContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Range path: the typed amount must lie within min_val and max_val
                                // inclusive, e.g. with 5 and 100, both 4.5 and 120 are rejected
                                // while 5, 20 and 100 pass; text that is not a number makes
                                // parseDouble throw NumberFormatException.
                                if (amount.getText().toString().isEmpty()) {
                                    go.setEnabled(true);
                                } else if (Double.parseDouble(amount.getText().toString().trim()) < Double.parseDouble(min_val)) {
                                    Toast.makeText(getContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
                                    go.setEnabled(true);

                                } else if (Double.parseDouble(amount.getText().toString().trim()) > Double.parseDouble(max_val)) {
                                    Toast.makeText(getContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
                                    go.setEnabled(true);

                                } else {

                                       if (amount.getText().toString().isEmpty()) {

                                           Toast.makeText(getContext(), "Enter Amount", Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Passing values are saved for OutwardSync2, which prices
                                        // the amount and opens the confirmation only when the
                                        // server accepts it.
                                        est_amount = amount.getText().toString();
                                        mob_num = edit_mobile_num.getText().toString();
                                        balance = ((NavigationHome) getActivity()).getBalance();
                                        if (balance >= 1.5) {
                                            new OutwardSync2().execute( "https://recharge.example/Hipay_api/estimatePriceReverse" );
                                        } else {
                                            Toast.makeText(getActivity(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // onCreateView runs on the UI thread, so runOnUiThread executes this at once and refreshes
        // the country adapter bound above.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        // Each edit reruns validate; once the number reaches its country's minimum length every
        // further keystroke starts another lookup, e.g. for Pakistan the tenth and the eleventh
        // digit each call verifyMobileNo.
        edit_mobile_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // validate sets error text only for an empty field, so partial numbers stay quiet
                // here.
                if (validate()) {
                    if (cd.isConnectingToInternet())
                        verifyMobileNo();
                    else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Every amount change asks the server for the received value of the typed amount, and
        // OutwardSync3 shows the reply in aed; clearing the field, as onActivityResult does, also
        // starts a request.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-enables the button after each edit unless a GO press is in progress.
                if (!is_proceed) {
                    go.setEnabled(true);
                }
                if (cd.isConnectingToInternet()) {
                    est_amount = amount.getText().toString();
                    Log.e("amount_estimate", "1");
                    new OutwardSync3().execute( "https://recharge.example/Hipay_api/estimatePriceReverse" );

                }else{
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Operator change: records the provider code and name, returns the screen to the plan grid
        // in GO mode and fetches that operator's products.
        spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                RechargeModel model = (RechargeModel) parent.getItemAtPosition(position);
                // provider_code is sent with the products request and placed in every confirmation
                // bundle.
                provider_code = model.getKey();
                go.setText("GO");
                btn_type="0";
                operator_name = model.getValue();
                Log.e("operator_name in intl",""+operator_name);
                edt.setVisibility(View.GONE);
		 select_flag="0";
                lv3.setVisibility(View.VISIBLE);
                go.setVisibility(View.GONE);
                amount.setVisibility(View.GONE);
                aed.setVisibility(View.GONE);
                if (cd.isConnectingToInternet()) {

                    // After a lookup, products are fetched only when the selected key equals the
                    // looked-up op1, and any other key fetches nothing; without a lookup every
                    // selection fetches.
                    if(is_ok.matches("1")){
                        if (spinner_val.equalsIgnoreCase(model.getKey())){
                            url2 = "https://recharge.example/Hipay_api/getProducts";
                            new OutwardSync().execute( url2 );
                        }
                    } else {
                        // The radio group is left as it is only for the op1 or op2 code of the
                        // latest lookup; any other operator hides it.
                        if ((spinner_val.equalsIgnoreCase(model.getKey())) || provider_code_multi.equalsIgnoreCase(model.getKey())) {

                        }else{
                            radioGroup.setVisibility(View.GONE);
                        }
                        url2 = "https://recharge.example/Hipay_api/getProducts";
                        new OutwardSync().execute( url2 );
                    }
                }else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    });

        // Country change: India and UAE replace this fragment with their own fragments on the back
        // stack and reset the spinner to the placeholder so the same row is not still selected on
        // return; every other row sets the dialling code and loads that country's operators.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                CountryModel model = (CountryModel) parent.getItemAtPosition(position);
                edit_mobile_num.setError(null);
                try {
                    if (model.getCountry().equalsIgnoreCase("India")) {
                         fragment = new Recharge_Fragment();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace( R.id.content_navigation_home,fragment ).addToBackStack(null);
                        ((NavigationHome)getActivity()).setCount_back(0);
                        fragmentTransaction.commit();

                        spinnerCountry.setSelection(0);
                        inputMethodManager=(InputMethodManager) getContext().getSystemService(Context. INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard for the number field after the swap.
                        inputMethodManager.toggleSoftInputFromWindow(edit_mobile_num.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED, 0);
                    } else if (model.getCountry().equalsIgnoreCase("UAE")) {
                        spinnerCountry.setSelection(0);
                         fragment = new UaeFragment();
                        Bundle bundle = new Bundle();
                        // UaeFragment receives type "etdu" under the same key that this fragment's
                        // onCreate reads.
                        bundle.putString("type", "etdu");
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace( R.id.content_navigation_home,fragment ).addToBackStack(null);
                        ((NavigationHome)getActivity()).setCount_back(0);
                        fragmentTransaction.commit();

                    spinnerCountry.setSelection(0);
                    inputMethodManager=(InputMethodManager) getContext().getSystemService(Context. INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(edit_mobile_num.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED, 0);
                    }
                    else {
                        country_code = model.getCode();
                        country_name = model.getCountry();
                        code.setText(country_code);
                        // The placeholder sets an empty code but keeps the number row hidden.
                        if (!country_name.contains("Select")) {
                            ln3.setVisibility(View.VISIBLE);
                            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(edit_mobile_num, 2);
                        }
                        // gd.iso is JSON text with a providers object keyed by ISO code, each
                        // array item having Name and ProviderCode as read here and in
                        // setOperatorSpinnerAdapter; it is parsed afresh only for the matching
                        // country.
                        iso=gd.iso;
                        provider.clear();
                        try {
                            // Finds the country entry by name ignoring case; for the placeholder
                            // nothing matches, so pro_array and iso_code keep their earlier
                            // values.
                            for (int i = 0; i < con_lst.length(); i++) {
                                jsonObject = con_lst.getJSONObject(i);
                                if (jsonObject.getString("name").equalsIgnoreCase(model.getCountry())) {
                                    pro_json3 = new JSONObject(iso);
                                    pro_json = pro_json3.getJSONObject("providers");
                                    iso_code = jsonObject.getString("iso");
                                    // optJSONArray gives null when the providers object has no
                                    // array for this ISO code.
                                    pro_array = pro_json.optJSONArray(jsonObject.getString("iso"));
                                }
                            }
                            // Rebuilds the operator name list; any failure here is only logged, so
                            // the spinner setup below still runs.
                            try {
                                   for (int j = 0; j < pro_array.length(); j++) {
                              pro_json2 = pro_array.getJSONObject(j);
                                    provider.add(pro_json2.getString("Name"));
                                  }
                               } catch(Exception e){
                                Log.e("exc", "" + e);
                              }
                            // Rebuilds the operator spinner from pro_array and shows it, after
                            // which the number row can be used.
                            setOperatorSpinnerAdapter(spinnerOperator, data_operator);
                           ln2.setVisibility(View.VISIBLE);
                        }
                        catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("exc2", ""+e);
                       }
                   }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });
        // Edit button: leaves PROCEED mode and returns to plan choice; with quick options the
        // quick grid, amount row and button come back, without them the plan grid and its row
        // return and the amount controls hide.
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go.setText("GO");
                btn_type="0";
                edt.setVisibility(View.GONE);
                // quick is set by the first products response, and its length picks the layout.
                if(quick.length()>0) {
                ln4.setVisibility(View.GONE);
                go.setVisibility(View.GONE);
                select_flag = "0";
                gridview.setVisibility(View.VISIBLE);
                lv3.setVisibility(View.GONE);
                amount.setVisibility(View.GONE);
		 go.setVisibility(View.VISIBLE);
                aed.setVisibility(View.VISIBLE);
                 } else {
                ln4.setVisibility(View.VISIBLE);
                go.setVisibility(View.GONE);
                select_flag = "0";
                gridview.setVisibility(View.GONE);
                lv3.setVisibility(View.VISIBLE);
                amount.setVisibility(View.GONE);
                go.setVisibility(View.GONE);
                aed.setVisibility(View.GONE);
                }

            }
        });
        gridview.setVerticalScrollBarEnabled(false);
        lv3.setVerticalScrollBarEnabled(false);

        // Plan pick, which needs a number first: records the plan and its limits, then either
        // opens amount entry for a range plan or goes straight to confirmation for a fixed one.
        lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (edit_mobile_num.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else {
                    ln2.setVisibility(View.VISIBLE);
                    go.setVisibility(View.VISIBLE);
                    select_flag = "1";
                    amount.setText("");
                    // The position indexes planList2, which holds the plans in the same order as
                    // the adapter built from it.
                    modelIn = planList2.get(position);
                    amount_val = String.valueOf(lv3.getItemAtPosition(position));
                    edt.setVisibility( View.GONE );
                    edit_mobile_num.clearFocus();
                    amount.requestFocus();
                    amount.setSelection(amount.getText().length());
                    inputMethodManager=(InputMethodManager) getContext().getSystemService(Context. INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edit_mobile_num, 2);
                    lv3.setVisibility( View.GONE );
                    ln4.setVisibility(View.GONE);
                    go.setVisibility( View.VISIBLE );
                    go.setText( "PROCEED" );
                    btn_type="1";
                    country_name.replace(" ", "").toLowerCase();
                    // Finds the product item whose DefaultDisplayText equals the plan key and
                    // copies its SKU and currency codes, while the limits come from the model;
                    // with no match the loop ends with DefaultDisplayText set to the last item's
                    // text and the other fields unchanged.
                    try {
                        for (int i = 0; i < plans.length(); i++) {
                            JSONObject pro_json1 = plans.getJSONObject(i);
                            DefaultDisplayText = pro_json1.getString("DefaultDisplayText");
                            if (DefaultDisplayText.equals(modelIn.getKey())) {
                                JSONObject max = pro_json1.getJSONObject("Maximum");
                                amount_send = modelIn.getValue();
                                min_val = modelIn.getMinSend();
                                max_val = modelIn.getMaxSend();
                                SkuCode = pro_json1.getString("SkuCode");
                                // send_value starts at the plan's minimum send value.
                                send_value = modelIn.getMinSend();
                                currencyIso = max.getString("SendCurrencyIso");
                                receive_currencyIso = max.getString("ReceiveCurrencyIso");
                                break;
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A hyphen in the display text marks a range plan: the amount field appears
                    // with a hint built from the send limits, such as "Amount B/W 5 - 100", and
                    // aed shows the minimum received value with its currency.
                    if (DefaultDisplayText.contains( "-" )) {
                        edit_mobile_num.setVisibility( View.VISIBLE );
                        code.setVisibility( View.VISIBLE );
                        code.setText(country_code);
                        amount.setVisibility( View.VISIBLE );
                        edit_mobile_num.clearFocus();
                        amount.requestFocus();
                        ln2.setVisibility(View.VISIBLE);
                        go.setVisibility(View.VISIBLE);
                        aed.setVisibility(View.VISIBLE);
                        aed.setText( modelIn.getMin() +" "+modelIn.getReceive_currency() );
                        amount.setHint("Amount B/W "+modelIn.getMinSend() + " - "+modelIn.getMaxSend());
                    } else {
                        // Fixed plan: the number is checked with error text, the balance must
                        // reach 1.5, and the plan's value goes in the bundle as the amount.
                        if (validate2()) {
                            balance = ((NavigationHome)getActivity()).getBalance();
                            if (balance >= 1.5) {
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                                Intent intent = new Intent(getContext(), InternationalConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_mobile_num.getText().toString().trim());
                                bundle.putString("amount", amount_send);
                                bundle.putString("sk", SkuCode);
                                bundle.putString("send_value", send_value);
                                bundle.putString("currency", currencyIso);
                                bundle.putString("ciso", receive_currencyIso);
                                bundle.putString("country_code", country_code);
                                bundle.putString("DefaultDisplayText", DefaultDisplayText);
                                bundle.putString("iso_code", iso_code);
                                bundle.putString("provider_code", provider_code);
                                bundle.putString("operator_name", operator_name);
                                bundle.putString("plan", modelIn.getKey());
                                bundle.putString("uae_type", "2");
                                intent.putExtras(bundle);
                                Log.e("testing 1",""+send_value);
                                startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                            } else {
                                Toast.makeText(getActivity(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            go.setEnabled(true);
                        }
                    }
                }
            }
        });
        return rootview;
    }
    /**
     * Passes a URI to mListener when one has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * Turns pro_array into RechargeModel rows, with the key from ProviderCode and the label from
     * Name; optString yields an empty string for a missing field, and a JSONException stops the
     * loop and keeps the rows built so far.
     */
    private void setOperatorSpinnerAdapter(Spinner spinner, String operatorData) {
        listOperator = new ArrayList<>();
        try {
            for (int j = 0; j < pro_array.length(); j++) {
                JSONObject jo = pro_array.getJSONObject(j);
                model2 = new RechargeModel();
                model2.setKey(jo.optString("ProviderCode"));
                model2.setValue(jo.optString("Name"));
                listOperator.add(model2);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        adapter2 = new RechargeAdapter(getActivity(), listOperator);
        spinner.setAdapter(adapter2);
         spinnerOperator.setVisibility(View.VISIBLE);
    }
    /**
     * Binds planList, placeholder first, to the given spinner through a CountriesListAdapter kept
     * in adapter for the refresh in onCreateView.
     */
    private void setCountrySpinnerAdapter(Spinner spinner, String countryData) {
        try {
            for (int j = 0; j < con_lst.length(); j++) {
                con_lst.getJSONObject(j);
             }

         }catch (JSONException e) {
            e.printStackTrace();
        }
          adapter= new CountriesListAdapter(getActivity(), planList);
          spinner.setAdapter(adapter);
    }
    /**
     * Quiet check used while typing: an empty field gets an error and fails; otherwise the
     * untrimmed length must reach the country's minimum, e.g. Bahrain needs 8 characters, so 7
     * fail and 8 pass, and a country without a rule passes any non-empty number. country_name must
     * already be set by the country listener.
     */
    private boolean validate() {
        if (edit_mobile_num.getText().toString().trim().isEmpty()) {
            edit_mobile_num.setError("Provide a Mob No");
            return false;
        } else if(country_name.equalsIgnoreCase("Pakistan")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        } else if(country_name.equalsIgnoreCase("Bangladesh")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        } else if(country_name.equalsIgnoreCase("Nepal")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Sri Lanka")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Philippines")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Indonesia")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Afghanistan")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Bahrain")){
            if (edit_mobile_num.getText().toString().length()>=8)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Egypt")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        }
        else if(country_name.equalsIgnoreCase("Ethiopia")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Kuwait")){
            if (edit_mobile_num.getText().toString().length()>=8)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Yemen")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Ghana")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Uganda")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else
                return false;
        }else if(country_name.equalsIgnoreCase("Nigeria")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else
                return false;
        }
        else
            return true;
    }
    /**
     * Same minimum lengths as validate, e.g. 9 for Sri Lanka and 10 for Egypt, but a short number
     * also gets error text; it runs just before a confirmation is opened.
     */
    private boolean validate2() {
        if (edit_mobile_num.getText().toString().trim().isEmpty()) {
            edit_mobile_num.setError("Provide a Mob No");
            return false;
        } else if(country_name.equalsIgnoreCase("Pakistan")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        } else if(country_name.equalsIgnoreCase("Bangladesh")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        } else if(country_name.equalsIgnoreCase("Nepal")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Sri Lanka")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Philippines")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Indonesia")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Afghanistan")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Bahrain")){
            if (edit_mobile_num.getText().toString().length()>=8)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Egypt")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }
        else if(country_name.equalsIgnoreCase("Ethiopia")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Kuwait")){
            if (edit_mobile_num.getText().toString().length()>=8)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Yemen")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Ghana")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Uganda")){
            if (edit_mobile_num.getText().toString().length()>=9)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }else if(country_name.equalsIgnoreCase("Nigeria")){
            if (edit_mobile_num.getText().toString().length()>=10)
                return true;
            else {
                edit_mobile_num.setError("Invalid anumber");
                return false;
            }
        }
        else
            return true;
    }
/**
 * True from a GO press until OutwardSync2 rejects an amount; while true, the amount watcher and
 * the estimate callbacks leave the button state alone.
 */
boolean is_proceed=false;
    /**
     * Looks up the number's operators with a GET carrying mob, the dialling code without its first
     * character followed by the typed digits, e.g. "+92" and "3001234567" give "923001234567"; a
     * success stores the result, selects op1 and fetches products, and an error status only hides
     * the progress bar.
     */
    void verifyMobileNo() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> params = new HashMap<>();
        params.put( "mob", country_code.substring( 1 ) + edit_mobile_num.getText().toString() );
        new HTTPRequest( getContext(), params, null, HTTPRequest.METHOD.GET, new HTTPCallback() {

            @Override
            public void onConnectionStarted() {
            }

            @Override
            public void onConnectionFailed() {
            }

            @Override
            public void onCompleted(JSONObject result) {
                progressBar.setVisibility( View.GONE );
                // A response without status only hides the progress bar.
                if(result.has( "status" )) {
                    String status = result.optString("status");

                    if (status.equals( "error" )) {
                    } else if (status.equalsIgnoreCase( "success" )) {
                        try {
                            result.optString("op1");
                            // getOperatorPosition searches listOperator, built when the country
                            // was chosen; an unknown op1 selects position 0.
                            spinnerOperator.setSelection(getOperatorPosition(result.optString("op1")));
                            verify_data = result;
                            provider_code = result.optString("op1");
                            provider_code_multi = result.optString("op2");
                            // A non-empty op2 means two operators serve the number, so the radio
                            // group appears and each button is labelled with the matching operator
                            // name from listOperator.
                            if (!result.optString("op2").matches( "" )) {
                                radioGroup.setVisibility( View.VISIBLE );
                                for (int k = 0; k < listOperator.size(); k++) {
                                    RechargeModel model = listOperator.get(k);
                                    if (model.getKey().equalsIgnoreCase(result.optString("op1"))) {
                                        op1.setText(model.getValue());
                                    }
                                    if (model.getKey().equalsIgnoreCase(result.optString("op2"))) {
                                        op2.setText(model.getValue());
                                    }
                                }
                            }
                            // With is_ok "1" and spinner_val set, the operator listener fetches
                            // products only when op1 is the selected key; this call fetches them
                            // for provider_code directly.
                            spinner_val = result.optString("op1");
                            is_ok = "1";
                            url2 = "https://recharge.example/Hipay_api/getProducts";
                            new OutwardSync().execute( url2 );
                        } catch (Exception e) {
                            Log.e("ok_e", "" + e);
                            e.printStackTrace();
                        }
                    }
                }
                }
        }

        ).execute( "https://recharge.example/Hipay_api/internationalLookup" );
    }
    /**
     * The home button replaces the content with HomeFragment without adding to the back stack;
     * every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_navigation_home,new HomeFragment() );
            fragmentTransaction.commit();
        }
        return true;
    }
    /**
     * Index of the first operator whose key equals s ignoring case, or 0 when none matches or the
     * list is empty.
     */
    int getOperatorPosition(String s) {
        for (int k = 0; k < listOperator.size(); k++) {
            RechargeModel model = listOperator.get(k);
            if (model.getKey().equalsIgnoreCase(s)) {
                return k;
            }
        }
        return 0;
    }
    /**
     * Binds the country spinner, passing the JSON text of con_lst along.
     */
    private void setAdapter2() {
        setCountrySpinnerAdapter(spinnerCountry, String.valueOf(con_lst));
    }

    /**
     * Binds planList2 to the plan grid and resets is_ok, so after products arrive the operator
     * listener fetches on any choice; the grid is hidden when quick options exist, and its height
     * is set to fit every row so the page scrolls instead of the grid.
     */
    @SuppressLint("NewApi")
    private void setAdapter() {
        try{
            is_ok = "0";

       // sar_value from preferences, default "0", is handed to the adapter.
       adpt = new CustomAdapter_List(getContext(), this, planList2,sharedPreferences.getString("sar_value","0"));

            lv3.setAdapter(adpt);
            adpt.notifyDataSetChanged();
      if(quick.length()>0){
            lv3.setVisibility(View.GONE);
      }else {
            lv3.setVisibility(View.VISIBLE);
}
            int totalHeight = 0 ;
            ListAdapter listAdapter = lv3.getAdapter();
            if (listAdapter != null) {
                // two columns: measure one item per row, rounding an odd count up
                int l=listAdapter.getCount();
                if(l%2==0){
                    l=listAdapter.getCount();
                }else{
                    l=listAdapter.getCount()+1;
                }
                // Example: 5 plans round up to 6, so the first 3 items are measured, one per row.
                for ( int i = 0 ; i < l/2; i++) { 
                    View listItem = listAdapter.getView(i,
                            null, lv3);
                    // measure(0, 0) passes UNSPECIFIED specs, giving each item its natural height.
                    listItem.measure( 0 , 0 );
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = lv3.getLayoutParams();
                // Vertical spacing is added once per item, e.g. 5 items with spacing 10 add 50 to
                // the measured rows.
                params.height = totalHeight + lv3.getVerticalSpacing()* listAdapter.getCount();
                lv3.setLayoutParams(params);
                lv3.setPadding(0, 0, 0, 0);
                lv3.requestLayout();
            }
        }catch(Exception e){
            // Any failure while binding or sizing is only logged.
            Log.e("caught",""+e);
        }

    }
    /**
     * Hides a bar left visible when the fragment comes back, e.g. from the confirmation activity.
     */
    @Override
    public void onResume(){
        super.onResume();
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Resets the form after the confirmation activity returns, whatever the request or result
     * code; clearing the number reruns validate, which marks the empty field with an error, and
     * clearing the amount starts an estimate request, after which the layout follows quick like
     * the edit button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            edit_mobile_num.setText("");
            amount.setText("");
            go.setEnabled(true);
            go.setText("GO");
        btn_type="0";
        edt.setVisibility(View.GONE);
            ln4.setVisibility(View.VISIBLE);
            go.setVisibility(View.GONE);
            select_flag = "0";
          if(quick.length()>0) {
               lv3.setVisibility(View.GONE);
               gridview.setVisibility(View.VISIBLE);
               amount.setVisibility(View.VISIBLE);
               aed.setVisibility(View.VISIBLE);
           } else {
               lv3.setVisibility(View.VISIBLE);
               gridview.setVisibility(View.GONE);
               amount.setVisibility(View.GONE);
               aed.setVisibility(View.GONE);
           }
             // The button stays hidden until a plan is picked again.
             go.setVisibility(View.GONE);
    }
    /**
     * Binds the quick options to gridview and sizes it like setAdapter, but measures count/2 items
     * rounded down, e.g. 2 for 5 options; with quick options the first plan becomes current and
     * the screen goes straight to amount entry in PROCEED mode, and any error is ignored.
     */
    @SuppressLint("NewApi")
    private void setAdapter3() {
        Log.e("here found", "" + planList_grid.size());

        adapter_grid = new CustomAdapter(getContext(), this, planList_grid);
        gridview.setAdapter(adapter_grid);
        int totalHeight = 0 ;
        ListAdapter listAdapter = gridview.getAdapter();
        try{
        if (listAdapter != null) {

            for ( int i = 0 ; i < listAdapter.getCount()/2; i++) {
                View listItem = listAdapter.getView(i,
                        null, gridview);
                listItem.measure( 0 , 0 );
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = gridview.getLayoutParams();
            params.height = totalHeight + gridview.getVerticalSpacing()* listAdapter.getCount();
            gridview.setLayoutParams(params);
            gridview.setPadding(0, 0, 0, 30);
            gridview.requestLayout();
        }
            if(quick.length()>0){
                ln2.setVisibility(View.VISIBLE);
                go.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.VISIBLE);
                select_flag = "1";
                amount.setText("");
                // planList2 entry 0 is the plan the quick options belong to, and its display text
                // becomes DefaultDisplayText for the bundle.
                modelIn = planList2.get(0);
                DefaultDisplayText = modelIn.getKey();
                edt.setVisibility( View.GONE );
                edit_mobile_num.clearFocus();
                amount.requestFocus();
                amount.setSelection(amount.getText().length());
                amount.setHint("Amount B/W "+modelIn.getMinSend() + " - "+modelIn.getMaxSend());
                lv3.setVisibility( View.GONE );
                ln4.setVisibility(View.GONE);
                go.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                aed.setVisibility(View.VISIBLE);
                // aed shows only the receive currency until OutwardSync3 prices a typed amount.
                aed.setText( modelIn.getReceive_currency() );
                go.setText("PROCEED");
            }else {
                edt.setVisibility( View.GONE );
            }
        }
        catch(Exception e){}

    }

    /**
     * Opens the confirmation for a quick option with the given amount and send value, using the
     * first plan's SKU and currency codes; a blank number only shows a toast.
     */
    public void Quick(String amount_x,String send_value_x){
        if (edit_mobile_num.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
        } else {

            modelIn = planList2.get(0);
            amount_val = String.valueOf(lv3.getItemAtPosition(0));
            est_amount = amount.getText().toString();
            mob_num = edit_mobile_num.getText().toString();
            try {
                // Same search as a plan click, matched against planList2 entry 0.
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject pro_json1 = plans.getJSONObject(i);
                    DefaultDisplayText = pro_json1.getString("DefaultDisplayText");
                    if (DefaultDisplayText.equals(modelIn.getKey())) {
                        JSONObject max = pro_json1.getJSONObject("Maximum");
                        amount_send = modelIn.getValue();
                        min_val = modelIn.getMinSend();
                        max_val = modelIn.getMaxSend();
                        SkuCode = pro_json1.getString("SkuCode");
                        send_value = modelIn.getMinSend();
                        currencyIso = max.getString("SendCurrencyIso");
                        receive_currencyIso = max.getString("ReceiveCurrencyIso");
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getContext(), InternationalConfirmationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("number",  mob_num);
            bundle.putString("amount", amount_x);
            bundle.putString("sk", SkuCode);
            bundle.putString("send_value", send_value_x);
            bundle.putString("currency", currencyIso);
            bundle.putString("ciso", receive_currencyIso);
            bundle.putString("country_code", country_code);
            bundle.putString("DefaultDisplayText", DefaultDisplayText);
            bundle.putString("iso_code", iso_code);
            bundle.putString("provider_code", provider_code);
            Log.e("operator_name",""+operator_name);
            bundle.putString("operator_name", operator_name);
            // Here "plan" is the display text of the first plan, the one the quick options belong to.
            bundle.putString("plan", DefaultDisplayText);
            bundle.putString("uae_type", "2");
            intent.putExtras(bundle);
            progressBar.setVisibility( View.GONE );
            startActivityForResult(intent, REQUEST_BROWSE_PLAN);

        }
    }

        /**
         * GO-time price check for a range plan: posts the typed amount, SKU, receive currency,
         * token and device id, and opens the confirmation only when the first returned item has
         * ResultCode 1.
         */
        private class OutwardSync2 extends AsyncTask<Object, Object, HashMap<String, String>> {
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {
            JsonParser jsonParser = new JsonParser(getContext());
            JSONObject payment = new JSONObject();
            try {
                payment.put( "amount", est_amount );
                payment.put( "SkuCode", SkuCode );
                payment.put( "currencyIso", receive_currencyIso );
                payment.put("access_token", sharedPreferences.getString("token",""));
                payment.put( "device_id", gnfn.getDeviceID() );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // OutwardSyncJSON returns a map with Status and Result, or null; a null map takes the
            // generic error branch.
            HashMap<String,String> stringStringHashMap = jsonParser.OutwardSyncJSON("https://recharge.example/Hipay_api/estimatePriceReverse", payment);
            return stringStringHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
            super.onPostExecute(stringStringHashMap);

            if(stringStringHashMap!= null) {
                String status = stringStringHashMap.get("Status");
                String result = stringStringHashMap.get("Result");
                // Enum valueOf needs Status to be the exact name of an APIResponse constant and
                // throws IllegalArgumentException for any other text.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
                    try{

                        if (!is_proceed) {
                            go.setEnabled(true);
                        }
                        jsonResult = new JSONObject(result);
                        JSONArray dt = jsonResult.getJSONArray("Items");
                        est = dt.getJSONObject(0);
                        st = est.getString("ResultCode");
                        // matches("1") needs the whole ResultCode to be 1; on success the bundle
                        // carries the server's ReceiveValue as the amount and the typed est_amount
                        // as send_value.
                        if(st.matches("1")) {
                            JSONObject pri = dt.getJSONObject(0);
                            JSONObject price=pri.getJSONObject("Price");
                            String receiv_amount=price.getString("ReceiveValue");
                            price.getString("SendValue");
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                            Intent intent = new Intent(getContext(), InternationalConfirmationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("number",  mob_num);
                            bundle.putString("amount", receiv_amount);
                            bundle.putString("sk", SkuCode);
                            bundle.putString("send_value", est_amount);
                            bundle.putString("currency", currencyIso);
                            bundle.putString("ciso", receive_currencyIso);
                            bundle.putString("country_code", country_code);
                            bundle.putString("DefaultDisplayText", DefaultDisplayText);
                            bundle.putString("iso_code", iso_code);
                            bundle.putString("provider_code", provider_code);
                            bundle.putString("operator_name", operator_name);

                            bundle.putString("plan", DefaultDisplayText);
                            bundle.putString("uae_type", "2");
                            intent.putExtras(bundle);
                            progressBar.setVisibility( View.GONE );
                            startActivityForResult(intent,REQUEST_BROWSE_PLAN);

                        }else  {
                            progressBar.setVisibility( View.GONE );
                            JSONArray err=est.getJSONArray("ErrorCodes");
                            if(err.length()>0){
                                err.getJSONObject(0);}
                            // A rejection clears is_proceed, so the amount watcher may re-enable
                            // the button again.
                            is_proceed = false;
                            go.setEnabled(true);
                            Toast.makeText(getActivity(), "Invalid amount", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Missing or malformed fields in the reply are also reported as an invalid
                        // amount.
                        progressBar.setVisibility( View.GONE );
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Invalid amount", Toast.LENGTH_SHORT).show();
                        go.setEnabled(true);
                    }

                } else {
                    // A non-OK status shows the Result text itself.
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    go.setEnabled(true);
                }

            } else {
              Log.e("got it","2");
                progressBar.setVisibility( View.GONE );
                go.setEnabled(true);
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Live estimate while the amount is typed: the same request as OutwardSync2, but the reply
     * only updates aed, to ReceiveValue, a space and ReceiveCurrencyIso on success, or to "NA"
     * when error codes come back.
     */
    private class OutwardSync3 extends AsyncTask<Object, Object, HashMap<String, String>> {
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {
            JsonParser jsonParser = new JsonParser(getContext());
            JSONObject payment = new JSONObject();
            try {

                payment.put("amount", est_amount);
                payment.put("SkuCode", SkuCode);
                payment.put("currencyIso", receive_currencyIso);
                payment.put("access_token", sharedPreferences.getString("token", ""));
                payment.put("device_id", gnfn.getDeviceID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> stringStringHashMap = jsonParser.OutwardSyncJSON("https://recharge.example/Hipay_api/estimatePriceReverse", payment);
            return stringStringHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
            super.onPostExecute(stringStringHashMap);
            progressBar.setVisibility(View.GONE);
                if(stringStringHashMap!= null) {
                    if (!is_proceed) {
                        go.setEnabled(true);
                    }
                    String status = stringStringHashMap.get("Status");
                    String result = stringStringHashMap.get("Result");
                    if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                        try {
                            jsonResult = new JSONObject(result);
                            JSONArray dt = jsonResult.getJSONArray("Items");
                            est = dt.getJSONObject(0);
                            st = est.getString("ResultCode");
                            if (st.matches("1")) {
                                JSONObject pri = dt.getJSONObject(0);
                                JSONObject price = pri.getJSONObject("Price");
                                amount_estimated = price.getString("ReceiveValue");
                                aed.setText(amount_estimated + " " + price.getString("ReceiveCurrencyIso"));
                            } else {
                                JSONArray err = est.getJSONArray("ErrorCodes");

                                // With a ResultCode other than 1 and no error codes, aed keeps its
                                // earlier text.
                                if (err.length() > 0) {
                                    err.getJSONObject(0);
                                    aed.setText("NA");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        go.setEnabled(true);
                        Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("got it","3");

                    go.setEnabled(true);
                    Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                }
            }
    }

    /**
     * Products fetch for iso_code and provider_code: reads the products Items and quick_options
     * arrays, rebuilds planList2 and planList_grid, then rebinds both grids.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("product_sync", "1");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {

            JsonParser jsonParser = new JsonParser(getContext());
            JSONObject payment = new JSONObject();
            try {
                // These fields are read on the background thread when the task runs, so they hold
                // the country and operator current at that moment.
                payment.put( "iso", iso_code );
                payment.put( "provider", provider_code );
                payment.put("access_token", sharedPreferences.getString("token",""));
                payment.put( "device_id", gnfn.getDeviceID() );
             Log.e("product_sync","iso=" + iso_code + " provider=" + provider_code);
          } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String,String> stringStringHashMap = jsonParser.OutwardSyncJSON(url2, payment);
            return stringStringHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
            super.onPostExecute(stringStringHashMap);
           progressBar.setVisibility(View.GONE);
            String status = "";
            if(stringStringHashMap!= null) {

                status = stringStringHashMap.get("Status");
                String result = stringStringHashMap.get("Result");
                Log.e("product_sync",""+result);

                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {
                        jsonResult = new JSONObject(result);

                        product = jsonResult.getJSONObject("products");
                        plans = product.getJSONArray("Items");
                        quick = jsonResult.getJSONArray("quick_options");

                        planList2 = new ArrayList<>();
                        planList_grid = new ArrayList<>();
                        planList2.clear();
                        planList_grid.clear();

                        // With quick options, the limits and currencies come from the first
                        // product's Minimum and Maximum, e.g. Minimum SendValue 5 and Maximum
                        // SendValue 50 give min_val 5, max_val 50 and amount_send 50.
                        if(quick.length()>0){
                            for (int m = 0; m < quick.length(); m++) {
                                JSONObject gt = quick.getJSONObject(m);
                                hm_model = new HomeModel();
                                hm_model.setText(gt.getString("text"));

                                hm_model.setSend(gt.getString("sendValue"));
                                hm_model.setRecieve(gt.getString("receiveValue"));
                                hm_model.setCurrency(gt.getString("iso"));
                                planList_grid.add(hm_model);
                            }
                            JSONObject pro_json1 = plans.getJSONObject(0);
                            amount_send = pro_json1.getJSONObject("Maximum").getString("SendValue");
                            min_val = pro_json1.getJSONObject("Minimum").getString("SendValue");
                            max_val = pro_json1.getJSONObject("Maximum").getString("SendValue");
                            receive_currencyIso= pro_json1.getJSONObject("Maximum").getString("ReceiveCurrencyIso");
                            currencyIso=pro_json1.getJSONObject("Maximum").getString("SendCurrencyIso");
                        }
                        for (int i = 0; i < plans.length(); i++) {
                            // SkuCode is read from item 0 on every pass, so it ends as the first
                            // product's SKU, while DefaultDisplayText ends as the last product's
                            // text.
                            JSONObject pro_json1 = plans.getJSONObject(0);
                             SkuCode = pro_json1.getString("SkuCode");
                            pro_json1=plans.getJSONObject(i);
                            DefaultDisplayText = pro_json1.getString("DefaultDisplayText");
                            JSONObject max = pro_json1.getJSONObject("Maximum");
                            JSONObject min=pro_json1.getJSONObject("Minimum");
                            // Each model keeps the display text as key, the Maximum ReceiveValue
                            // as value, both send limits, both receive limits, the validity and
                            // the receive currency.
                            modelIn = new InternationalModel();
                            modelIn.setKey(DefaultDisplayText);
                            modelIn.setValue(max.getString("ReceiveValue"));
                            modelIn.setMin(min.getString("ReceiveValue"));
                            modelIn.setMinSend(min.getString("SendValue"));
                            modelIn.setMaxSend(max.getString("SendValue"));
                            modelIn.setMax(max.getString("ReceiveValue"));
                            modelIn.setValidity(pro_json1.getString("ValidityPeriodIso"));
                            modelIn.setReceive_currency(max.getString("ReceiveCurrencyIso"));

                            planList2.add(modelIn);

                        }
                        ln4.setVisibility(View.VISIBLE);
                    // Binding errors are swallowed so the notifications below still run.
                    try {
                        setAdapter();
                        setAdapter3();
                    } catch (Exception e) {
                    }
                            adpt.notifyDataSetChanged();
                            adapter_grid.notifyDataSetChanged();
                        // Hides the keyboard once products are shown for an entered number.
                        if(!edit_mobile_num.getText().toString().isEmpty()) {
                            try{
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                            }catch (Exception e){}
                        }
                    } catch (JSONException e1) {
                        // A reply missing products, Items or quick_options fails before the lists
                        // are replaced, leaving the earlier plans and grids in place.
                        Log.e("product_sync","6");
                        Log.e("product_sync", ""+e1);
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("got it","1");
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Callback through which onButtonPressed hands a URI to its holder.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
