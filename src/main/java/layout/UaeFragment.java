/*
 * Lets the user recharge a UAE mobile number. It loads a provider's plan list from a remote
 * service, lets the user pick a plan from a spinner or a quick-option grid, checks the number and
 * amount, and opens a confirmation activity with the collected values. The "type" argument ("du",
 * "etdu" or anything else) decides which radio buttons show and whether makeCall (provider "DU")
 * or etisalatPackage (provider "ET") loads first. Both loaders fill jsonArray, planList and
 * planList_grid, then bind the spinner through setOperatorSpinnerAdapter and the grid through
 * setAdapter3. The spinner listener copies the chosen plan into the fields that validate, the
 * proceed button and Quick read later. onActivityResult resets the form when the confirmation
 * returns and may swap in HomeFragment.
 */
package layout;

import Adapter.CustomAdapterUae;
import Adapter.GeneralFunctions;
import Adapter.UaeAdapter;

import Global.GlobalDeclarations;

import Model.HomeModel;
import Model.UaeModel;

import Service.HTTPCallback;
import Service.HTTPRequest;
import Service.HTTPRequest2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.pelberen.UAEPlansActivity;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the view listeners and the network callbacks. Callbacks
 * write jsonArray, quick, planList and the selected-plan fields, and the proceed and quick paths
 * read them. A plan must be selected in the spinner before proceed can pass validate.
 */
public class UaeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * These keys are used only by newInstance. onCreate reads the "type" argument instead.
     */
    private static final String ARG_PARAM2 = "param2";
    View rootview;
    private RadioGroup radiogrouptype;
    /**
     * The chosen plan's text, sent to the confirmation as "DefaultDisplayText".
     */
    String default_dispaly;
    /**
     * Every mode branch in onCreateView sets this to "0", and so does a successful number lookup.
     * The first plan load runs only while it matches "0".
     */
    String con;
    TextView title;
    String prov;
    private RadioGroup radioGroup;
    /**
     * Starts as "back". onActivityResult overwrites it from the returned "type" extra, or with
     * "other".
     */
    String intent_type="back";
    private ListView lv;
    RadioButton et, du;
    LinearLayout ly;
    TextView browseplan;
    TextView hint;
    ProgressBar prgs;
    /**
     * The selected-plan fields stay null until a plan is chosen. Once set, country_code is always
     * "AE", and it goes out both as "country_code" and as "iso_code".
     */
    String country_code, skuCode, provider, iso, operator_name, plan;
    String st;
    GridView gridview;
    GeneralFunctions gnfn;
    /**
     * Set once in onCreateView to pick the first loader. Later radio changes do not update it.
     */
    private int selected_radio_button;

    ProgressDialog progressDialog;
    /**
     * Rebuilt by each loader and again by setOperatorSpinnerAdapter, in jsonArray order. validate
     * indexes it with pos.
     */
    private ArrayList<UaeModel> planList;
    /**
     * Quick options of a single plan entry: the first entry after a load, or the selected entry
     * after a spinner pick.
     */
    private ArrayList<HomeModel> planList_grid;
    UaeAdapter adapter;
    UaeModel model;
    private CustomAdapterUae adapter_grid;
    Spinner spinnerPlan;
    HomeModel hm_model;
    EditText number, amount;
    Button proceed;
    String etPackage;
    /**
     * Plan bounds as strings, parsed by validate. The spinner pick, the list click and the ET
     * loader each set them.
     */
    String min;
    String max;
    TextView product_name;
    InputMethodManager inputMethodManager;
    private String mParam1;
    private String mParam2;
    ConnectionDetector cd;
    /**
     * jsonArray holds the "details" array of the latest load. quick holds the "quick_option" array
     * of the current entry, and setAdapter3 reads it.
     */
    JSONObject jsonObject, est;
    JSONArray jsonArray, quick;
    JSONObject jsonResult;
    JSONObject etResult;
    /**
     * Null until the spinner reports a selection. validate refuses to pass while it is null.
     */
    Integer pos;
    /**
     * REQUEST_BROWSE_PLAN tags both confirmation launches. REQUEST_PLAN_PAGE tags the plan web
     * page, whose result onActivityResult ignores.
     */
    private final int REQUEST_BROWSE_PLAN = 2;
    private final int REQUEST_PLAN_PAGE = 3;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences sharedPreferences;
    boolean is_proceed = false;
    /**
     * uae_type is "1" in "etdu" mode and "2" otherwise. A confirmation result carrying "2" sends
     * the user to HomeFragment.
     */
    String user_id, est_amount, uae_type;
    String account_no;
    ProgressBar progressBar;
    String sendvalue;
    TextView sar;
    /**
     * The amount times the "sar_value" rate. It stays 0.0 until an amount is typed, and proceed
     * sends its rounded value as "send_value".
     */
    Double sar_double = 0.0;

    public UaeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UaeFragment.
     */
    public static UaeFragment newInstance(String param1, String param2) {
        // The two values are stored under the "param1" and "param2" keys.
        UaeFragment fragment = new UaeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode comes from the "type" argument. "du" is the default only when the fragment has
        // no arguments at all.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("type");
        } else {
            mParam1 = "du";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_uae, container, false);
        gridview = (GridView) rootview.findViewById(R.id.intl_plns);
        // The dialog cannot be cancelled by the user. Each loader dismisses it on completion or on
        // connection failure.
        progressDialog = new ProgressDialog(rootview.getContext());
        progressDialog.setMessage("Wait Please.....");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar=(ProgressBar)rootview.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        // Every network call checks connectivity first and shows a toast instead of sending when
        // offline.
        cd=new ConnectionDetector(getContext());

        gnfn = new GeneralFunctions(getContext());
        // Only "etdu", in any letter case, maps to uae_type "1".
        if (mParam1.equalsIgnoreCase("etdu"))
        {
            uae_type="1";
        }else{
            uae_type="2";
        }
        Log.e("mparam1", "" + mParam1);
        etPackage = "{\"details\":[{\"id\":\"5\",\"provider\":\"ETAE\",\"minimum\":\"5.00\",\"maximum\":\"250.00\",\"text\":" +
                "\"SAR 5.00-250.00\",\"type\":\"0\",\"SkuCode\":\"ETAEAE57434\",\"main\":\"ETAE\"}],\"status\":\"success\"}";

        lv = (ListView) rootview.findViewById(R.id.list_view);
        ly = (LinearLayout) rootview.findViewById(R.id.ly1);
        number = (EditText) rootview.findViewById(R.id.phone);
        amount = (EditText) rootview.findViewById(R.id.amount);
        product_name = (TextView) rootview.findViewById(R.id.product);
        proceed = (Button) rootview.findViewById(R.id.proceed);
        radioGroup = (RadioGroup) rootview.findViewById(R.id.recharge_mode);
        et = (RadioButton) rootview.findViewById(R.id.radio_et);
        du = (RadioButton) rootview.findViewById(R.id.radio_du);
        browseplan = (TextView) rootview.findViewById(R.id.browseplan);
        hint = (TextView) rootview.findViewById(R.id.hint);
        prgs = (ProgressBar) rootview.findViewById(R.id.progressBar1);
        spinnerPlan = (Spinner) rootview.findViewById(R.id.spinner_plan);
        sar = (TextView) rootview.findViewById(R.id.sar);
        spinnerPlan.setVisibility(View.GONE);
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        // The user id and the "token" preference go with every plan request. The user id is null
        // when the preference is missing.
        user_id = sharedPreferences.getString("user_id", null);
        // Mirrors the typed amount into the SAR estimate label on every edit.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (!amount.getText().toString().isEmpty()) {
                    // Converts the amount using the "sar_value" preference, which defaults to "1".
                    // For example, 20 at a rate of "1.02" gives 20.4: est_amount keeps "20.4" and
                    // the label shows "20 SAR". Clearing the field leaves sar_double and the label
                    // at their last values.
                    // An amount that is no number yet, such as "." alone, leaves them as well.
                    try {
                        sar_double = Double.parseDouble(amount.getText().toString()) * Double.parseDouble(sharedPreferences.getString("sar_value", "1"));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    est_amount = sar_double.toString();

                    sar.setText(Math.round(sar_double) + " " + "SAR");
                }
            }
        });
        // Puts the cursor in the number field and forces the keyboard open at start. Each mode
        // branch repeats this.
        amount.clearFocus();
        number.requestFocus();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);

        // matches() tests the whole string as a pattern, which for these plain words is the same
        // as equals. "du" hides the et button, "etdu" shows both with et checked, and any other
        // mode hides du and checks et.
        if (mParam1.matches("du")) {
            con = "0";
            du.setChecked(true);
            et.setChecked(false);
            et.setVisibility(View.GONE);
            selected_radio_button = R.id.radio_du;
            amount.clearFocus();
            number.requestFocus();
            inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);
        } else if (mParam1.matches("etdu")) {
            con = "0";
            du.setChecked(false);
            et.setChecked(true);
            selected_radio_button = R.id.radio_et;
            amount.clearFocus();
            number.requestFocus();
            inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);
        } else {
            con = "0";
            du.setChecked(false);
            et.setChecked(true);
            du.setVisibility(View.GONE);
            selected_radio_button = R.id.radio_et;
            amount.clearFocus();
            number.requestFocus();
            inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);
        }


        // con is "0" after each branch above, so a plan load always starts here. The du button
        // calls makeCall and every other case calls etisalatPackage.
        if (selected_radio_button == R.id.radio_du) {
            operator_name = "du";
            if (con.matches("0")) {
                makeCall();
                amount.clearFocus();
                number.requestFocus();
                // While the request runs, the list is hidden and the progress bar and form are
                // shown. The loader's success path hides the progress bar and the form again.
                lv.setVisibility(View.GONE);
                prgs.setVisibility(View.VISIBLE);
                ly.setVisibility(View.VISIBLE);
                inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);
            }
        } else {
            operator_name = "etisalat";
            if (con.matches("0")) {
                etisalatPackage();
                amount.clearFocus();
                number.requestFocus();
                lv.setVisibility(View.GONE);
                prgs.setVisibility(View.VISIBLE);
                ly.setVisibility(View.VISIBLE);
                inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);
            }
        }
        // Reacts to a plan pick. It rebuilds the quick-option grid for that entry and copies the
        // entry's values into the selected-plan fields.
        spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner items are UaeModel objects because setOperatorSpinnerAdapter binds a
                // UaeAdapter over planList.
                UaeModel selectedItem = (UaeModel) parent.getItemAtPosition(position);
                // Saved for validate, which reads planList at this index.
                pos = position;
                // The listener already runs on the UI thread, so runOnUiThread runs this block at
                // once.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                        adapter_grid.notifyDataSetChanged();

                    }
                });

                try {
                    // Spinner position i matches jsonArray index i, because planList was built
                    // from jsonArray in the same order.
                    quick = jsonArray.getJSONObject(position).getJSONArray("quick_option");

                    planList_grid = new ArrayList<HomeModel>();
                    planList_grid.clear();
                    // A pick with quick options rebuilds and resizes the grid. An empty array
                    // hides the grid instead.
                    if (quick.length() > 0) {
                        for (int i = 0; i < quick.length(); i++) {
                            JSONObject jsonObject = quick.getJSONObject(i);
                            hm_model = new HomeModel();
                            hm_model.setText(jsonObject.getString("text"));
                            hm_model.setSend(jsonObject.getString("sendValue"));
                            hm_model.setRecieve(jsonObject.getString("receiveValue"));
                            hm_model.setCurrency(jsonObject.getString("iso"));
                            planList_grid.add(hm_model);
                        }
                        setAdapter3();
                        adapter_grid.notifyDataSetChanged();
                    } else {
                        gridview.setVisibility(View.GONE);
                    }

                    country_code = "AE";
                    // If any of these getters throws, the catch below stops the remaining
                    // assignments and view updates.
                    skuCode = selectedItem.getKey();
                    provider = selectedItem.getMain();
                    default_dispaly = selectedItem.getValue();
                    plan = selectedItem.getProduct();
                    min = selectedItem.getMin();
                    max = selectedItem.getMax();

                    lv.setVisibility(View.GONE);
                    ly.setVisibility(View.VISIBLE);
                    browseplan.setVisibility(View.VISIBLE);
                    hint.setVisibility(View.VISIBLE);

                    // A product code of "etae", in any letter case, gets a fixed display name. Any
                    // other code is shown as it is.
                    if (selectedItem.getProduct().equalsIgnoreCase("etae")) {
                        product_name.setText("etisalat");
                    } else {
                        product_name.setText(selectedItem.getProduct());
                    }


                    // Only a "main" of "du" gets the first prefix hint. Every other value gets the
                    // second.
                    if (selectedItem.getMain().equalsIgnoreCase("du")) {
                        hint.setText("DU Prefix may be : 52,55,58");
                    } else {
                        hint.setText("Etisalat Prefix may be : 50,54,56");
                    }
                    // The plan's text, such as its amount range, becomes the amount hint.
                    amount.setHint(selectedItem.getValue());
                    // Focus goes to whichever field still needs input: the number when it is
                    // empty, otherwise the amount.
                    if (number.getText().toString().isEmpty()) {
                        number.requestFocus();
                        amount.clearFocus();
                    } else {
                        amount.requestFocus();
                        number.clearFocus();
                    }

                    inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(number, InputMethodManager.SHOW_FORCED);
                } catch (Exception e) {
                    Log.e("exception", "" + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Checking du loads the DU plans, shows the list view and hides the form. Any other
        // checked id loads the ET plans.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_du) {
                    operator_name = "du";
                    makeCall();
                    prgs.setVisibility(View.VISIBLE);
                    ly.setVisibility(View.GONE);
                    browseplan.setVisibility(View.GONE);
                    hint.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);

                } else {
                    operator_name = "etisalat";
                    etisalatPackage();
                }
            }
        });

        // The URL follows the checked operator button.
        browseplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before opening the plan page. Its result is dropped in
                // onActivityResult by its request code.
                if (du.isChecked()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                    Intent i = new Intent(getContext(), UAEPlansActivity.class);
                    i.putExtra("url", "http://www.du.ae/personal/mobile/prepaid-plans/pay-as-you-go");
                    startActivityForResult(i, REQUEST_PLAN_PAGE);
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                    Intent i = new Intent(getContext(), UAEPlansActivity.class);
                    i.putExtra("url", "http://www.etisalat.ae/nrd/en/personal/mobile/mobile_prepaid_catalogue.jsp");
                    startActivityForResult(i, REQUEST_PLAN_PAGE);
                }
            }
        });

        number.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Only "etdu" mode checks the number and looks up its provider. Other modes just
                // move focus once 9 characters are typed.
                if (mParam1.matches("etdu")) {

                    if (number.getText().toString().length() > 0) {
                        // The substring is safe because the length check above guarantees at least
                        // one character.
                        if (number.getText().toString().substring(0, 1).matches("0")) {
                            number.setError("Number cant start with '0'");
                            Toast.makeText(getContext(), "Number cant start with '0'", Toast.LENGTH_LONG).show();

                        } else {
                            // Every edit that leaves 9 or more characters starts a new lookup.
                            // Typing "501234567" fires one lookup on the ninth digit, and a tenth
                            // digit fires another.
                            if (number.getText().toString().length() >= 9) {
                                number.setError(null);
                              verifyMobileNo();
                                number.clearFocus();
                                amount.requestFocus();
                            }
                        }
                    }
                } else {
                    if (number.getText().toString().length() >= 9) {
                        number.clearFocus();
                        amount.requestFocus();
                    }
                }
            }
        });

        // Copies the clicked plan into the same fields as the spinner pick. It does not touch pos,
        // plan or the grid, so validate still relies on the spinner selection.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes planList directly, so the list must show planList in the same
                // order.
                final UaeModel model = planList.get(position);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();

                    }
                });

                try {
                    country_code = "AE";
                    skuCode = model.getKey();
                    provider = model.getMain();
                    default_dispaly = model.getValue();
                    min = model.getMin();
                    max = model.getMax();
                    lv.setVisibility(View.GONE);
                    ly.setVisibility(View.VISIBLE);
                    browseplan.setVisibility(View.VISIBLE);
                    hint.setVisibility(View.VISIBLE);

                    if (model.getProduct().equalsIgnoreCase("etae")) {
                        product_name.setText("etisalat");
                    } else {
                        product_name.setText(model.getProduct());
                    }


                    if (model.getMain().equalsIgnoreCase("du")) {
                        hint.setText("DU Prefix may be : 52,55,58");
                    } else {
                        hint.setText("Etisalat Prefix may be : 50,54,56");
                    }
                    amount.setHint(model.getValue());

                    number.clearFocus();
                    amount.requestFocus();

                } catch (Exception e) {
                    Log.e("exception", "" + e);
                    e.printStackTrace();
                }
            }

        });

        // Full checkout path: hide the keyboard, run validate, check the host's balance, then open
        // the confirmation with every collected value.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(rootview.getWindowToken(), 0);

                if (validate()) {
                    // The cast requires the host activity to be NavigationHome. A balance below
                    // 1.5 stops here with a toast.
                    if (((NavigationHome) getActivity()).getBalance() < 1.5) {
                        Toast.makeText(getContext(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(getContext(), InternationalConfirmationActivity.class);
                        Bundle b = new Bundle();
                        b.putString("number", number.getText().toString().trim());
                        b.putString("amount", amount.getText().toString());
                        b.putString("sk", skuCode);
                        // Sends the rounded SAR estimate. An amount of 20 at a rate of 1.02 gives
                        // 20.4, which goes out as "20".
                        b.putString("send_value", String.valueOf(Math.round(sar_double)));
                        // The currency labels are fixed, and country_code fills both country
                        // fields.
                        b.putString("currency", "SAR");
                        b.putString("ciso", "AED");
                        b.putString("country_code", country_code);
                        b.putString("DefaultDisplayText", default_dispaly);
                        b.putString("iso_code", country_code);
                        b.putString("provider_code", provider);
                        b.putString("operator_name", operator_name);
                        b.putString("plan", plan);
                        b.putString("uae_type", uae_type);
                        b.putString("quick","1");

                        i.putExtras(b);
                        startActivityForResult(i, REQUEST_BROWSE_PLAN);
                    }


                }

            }
        });


        return rootview;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void setAdapter2() {
        adapter = new UaeAdapter(getContext(), planList);
        lv.setAdapter(adapter);
    }

    /**
     * Checks run in order and stop at the first failure. The number must be exactly 9 characters
     * after trimming. The amount must parse and lie within min..max inclusive. With min "5.00" and
     * max "250.00", 4.99 is rejected while 5 and 250 pass. Until a plan list has loaded and a
     * spinner selection has set pos, nothing passes.
     */
    private boolean validate() {
        // Also catches a pos left over from a longer list. pos 3 after a reload of 2 entries fails
        // here.
        if (pos == null || pos >= planList.size()) {
            Toast.makeText(getContext(), "Please select any operator.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The model only supplies the error text. The bounds compared below come from the min and
        // max fields.
        final UaeModel model = planList.get(pos);

        if (number.getText().toString().trim().isEmpty()) {
            number.setError("Provide a Mob No");
            return false;
        }
        // The length counts characters after trimming, so "501234567" passes and "0501234567" is
        // rejected.
        if (number.getText().toString().trim().length() != 9) {
            number.setError("Invalid number");
            return false;
        }

        // A lone "." is rejected here because parseDouble would throw on it below.
        if (amount.getText().toString().trim().isEmpty() || amount.getText().toString().trim().equals(".")) {
            amount.setError("Provide an amount to recharge");
            return false;
        }
        // Catches inner spaces such as "1 0", which trimming cannot remove.
        if (amount.getText().toString().trim().contains(" ")) {
            amount.setError("Blank space not allowed");
            return false;
        }
        if (Double.parseDouble(amount.getText().toString().trim()) < Double.parseDouble(min)) {

            Log.e("min", "" + model.getMin());
            Log.e("pro", "" + model.getProduct());
            amount.setError("Minimum value is " + model.getMin());
            return false;
        }
        if (Double.parseDouble(amount.getText().toString().trim()) > Double.parseDouble(max)) {
            amount.setError("Maximum value is " + model.getMax());
            return false;
        }
        return true;
    }

    /**
     * Posts provider "DU" with the user id, token and device id. The result fills planList, the
     * spinner and the quick-option grid.
     */
    public void makeCall() {
    if(cd.isConnectingToInternet()) {
        // The dialog blocks input until the completion or failure callback dismisses it.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("provider", "DU");
        params.put("user_id", user_id);
        params.put("access_token", sharedPreferences.getString("token", ""));
        params.put("device_id", gnfn.getDeviceID());

        new HTTPRequest2(getContext(), params, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {

            @Override
            public void onConnectionStarted() {
            }

            @Override
            public void onCompleted(JSONObject result) {
                Log.e("result1", "" + result);
                progressDialog.dismiss();
                // A response without "details" only dismisses the dialog and changes nothing else.
                if (result.has("details")) {

                    if (number.getText().toString().isEmpty()) {
                        number.requestFocus();
                        amount.clearFocus();
                    } else {
                        amount.requestFocus();
                        number.clearFocus();
                    }
                    try {
                        // The new lists replace the old ones, so stale entries never mix with the
                        // fresh response.
                        planList = new ArrayList<UaeModel>();
                        jsonArray = result.getJSONArray("details");
                        // The grid starts with the first entry's quick options. A later spinner
                        // pick replaces them with the selected entry's.
                        quick = jsonArray.getJSONObject(0).getJSONArray("quick_option");
                        planList_grid = new ArrayList<HomeModel>();
                        planList_grid.clear();
                        planList.clear();
                        if (quick.length() > 0) {
                            for (int i = 0; i < quick.length(); i++) {
                            JSONObject jsonObject = quick.getJSONObject(i);
                            hm_model = new HomeModel();
                            hm_model.setText(jsonObject.getString("text"));
                            hm_model.setSend(jsonObject.getString("sendValue"));
                            hm_model.setRecieve(jsonObject.getString("receiveValue"));
                            hm_model.setCurrency(jsonObject.getString("iso"));
                            planList_grid.add(hm_model);
                        }
                    } else {
                        gridview.setVisibility(View.GONE);
                    }

                        // setOperatorSpinnerAdapter right after replaces this list with an equal
                        // one built from the same jsonArray.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            model = new UaeModel();
                            jsonObject = jsonArray.getJSONObject(i);
                            model.setProduct(jsonObject.getString("provider"));
                            model.setKey(jsonObject.getString("SkuCode"));
                            model.setValue(jsonObject.getString("text"));
                            model.setMain(jsonObject.getString("main"));
                            model.setMin(jsonObject.getString("minimum"));
                            model.setMax(jsonObject.getString("maximum"));
                            planList.add(model);

                        }
                    // The spinner must be bound before setAdapter3, which then sizes the grid and
                    // focuses the amount when quick options exist.
                    setOperatorSpinnerAdapter(spinnerPlan,"");
                    prgs.setVisibility(View.GONE);
                    ly.setVisibility(View.GONE);
                    setAdapter3();
                    adapter_grid.notifyDataSetChanged();
                    progressDialog.dismiss();

                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
            }
            @Override
            public void onConnectionFailed() {
                // On connection failure, the dialog is closed and the user sees the same toast as
                // when offline.
                progressDialog.dismiss();
                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }).execute("https://recharge-service.example/Hipay_api/uaeProductsNew");
       } else
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds planList from jsonArray in array order and binds it to the spinner, so spinner
     * positions line up with jsonArray indexes. A JSONException partway keeps only the entries
     * built before it.
     */
    private void  setOperatorSpinnerAdapter(Spinner spinner, String s){
        planList = new ArrayList<UaeModel>();
        JSONObject jsonObject;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                model = new UaeModel();
                model.setProduct(jsonObject.getString("provider"));
                model.setKey(jsonObject.getString("SkuCode"));
                model.setValue(jsonObject.getString("text"));
                model.setMain(jsonObject.getString("main"));
                model.setMin(jsonObject.getString("minimum"));
                model.setMax(jsonObject.getString("maximum"));
                planList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new UaeAdapter(getActivity(),planList);
        spinner.setAdapter(adapter);

        // Focus goes to the amount when a number is already typed, otherwise to the number.
        if (number.getText().toString().length() > 0) {
            amount.requestFocus();
            number.clearFocus();
        } else {
            amount.clearFocus();
            number.requestFocus();
        }
        // The spinner stays hidden from onCreateView until the first successful load reaches here.
        spinnerPlan.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears leftover validation errors when the user comes back from the confirmation or the
        // plan page.
        number.setError(null);
        amount.setError(null);
    }

    /**
     * Sends the typed number as a GET parameter and checks the matching operator button from the
     * "provider" field of the reply.
     */
    void verifyMobileNo() {
        if(cd.isConnectingToInternet()) {
            prgs.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile",number.getText().toString());

            new HTTPRequest(getContext(), params, null, HTTPRequest.METHOD.GET, new HTTPCallback() {

                @Override
                public void onConnectionStarted() {
                }

                @Override
                public void onCompleted(JSONObject result) {
                    // The progress bar is hidden once any response arrives.
                    prgs.setVisibility(View.GONE);

                    if (result.has("status")) {
                        if (result.optString("status").equalsIgnoreCase("success")) {
                            con="0";
                            number.clearFocus();
                            amount.requestFocus();
                            try {
                                prov = result.optString("provider");
                                // optString returns "" when the key is missing, so any provider
                                // other than "et", including none, is treated as du.
                                if (prov.equalsIgnoreCase("et")) {
                                    et.setChecked(true);
                                    du.setChecked(false);
                                    // "etdu" mode keeps both buttons visible. Other modes show
                                    // only the matched button.
                                    if(mParam1.equalsIgnoreCase("etdu")){

                                    }else {
                                        et.setVisibility(View.VISIBLE);
                                        du.setVisibility(View.GONE);
                                    }
                                } else {
                                    du.setChecked(true);
                                    et.setChecked(false);
                                    if(mParam1.equalsIgnoreCase("etdu")){

                                    }else {
                                        et.setVisibility(View.GONE);
                                        du.setVisibility(View.VISIBLE);
                                    }
                                }
                                number.clearFocus();
                                amount.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // A status other than "success" asks the user to pick an operator. A
                            // reply without "status" changes nothing.
                            Toast.makeText(getContext(), "Please select any operator.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onConnectionFailed() {

                }
            }).execute("https://recharge-service.example/Hipay_api/getProviderMobile");
        } else
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

    }

    /**
     * Same flow as makeCall with provider "ET". It also sets min and max while parsing, and
     * selects the entry outright when only one comes back.
     */
    public void etisalatPackage() {

       if (cd.isConnectingToInternet()) {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("provider", "ET");
            params.put("user_id", user_id);
            params.put("access_token", sharedPreferences.getString("token", ""));
            params.put("device_id", gnfn.getDeviceID());
            Log.e("data in eti",""+params.keySet());
            new HTTPRequest2(getContext(), params, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {

                @Override
                public void onConnectionStarted() {
                }

                @Override
                public void onCompleted(JSONObject result) {
                    Log.e("result",""+result);
                    progressDialog.dismiss();
                    if (result.has("details")) {
                        if (number.getText().toString().isEmpty()) {
                            number.requestFocus();
                            amount.clearFocus();
                        } else {
                            amount.requestFocus();
                            number.clearFocus();
                        }
                        try {
                            planList = new ArrayList<UaeModel>();
                            jsonArray = result.getJSONArray("details");
                            quick = jsonArray.getJSONObject(0).getJSONArray("quick_option");
                            planList_grid = new ArrayList<HomeModel>();
                            planList_grid.clear();
                            planList.clear();
                            if (quick.length() > 0) {
                                for (int i = 0; i < quick.length(); i++) {
                                    JSONObject jsonObject = quick.getJSONObject(i);
                                    hm_model = new HomeModel();
                                    hm_model.setText(jsonObject.getString("text"));
                                    hm_model.setSend(jsonObject.getString("sendValue"));
                                    hm_model.setRecieve(jsonObject.getString("receiveValue"));
                                    hm_model.setCurrency(jsonObject.getString("iso"));
                                    planList_grid.add(hm_model);
                                }

                            } else {
                                gridview.setVisibility(View.GONE);
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                model = new UaeModel();
                                jsonObject = jsonArray.getJSONObject(i);
                                model.setProduct(jsonObject.getString("provider"));
                                model.setKey(jsonObject.getString("SkuCode"));
                                model.setValue(jsonObject.getString("text"));
                                model.setMain(jsonObject.getString("main"));
                                model.setMin(jsonObject.getString("minimum"));
                                model.setMax(jsonObject.getString("maximum"));
                                // After the loop, min and max hold the last entry's bounds.
                                // Entries 5–100 then 10–200 leave min "10" and max "200".
                                min = jsonObject.getString("minimum");
                                max = jsonObject.getString("maximum");
                                planList.add(model);
                            }
                            setOperatorSpinnerAdapter(spinnerPlan,"");
                            prgs.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            ly.setVisibility(View.GONE);
                            setAdapter3();
                            adapter_grid.notifyDataSetChanged();
                            // A single entry is applied without waiting for a user pick. pos and
                            // plan still come only from the spinner listener.
                            if (jsonArray.length() == 1) {

                                final UaeModel model = planList.get(0);

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetChanged();

                                    }
                                });

                                try {
                                    country_code = "AE";
                                    skuCode = model.getKey();
                                    provider = model.getMain();
                                    default_dispaly = model.getValue();
                                    ly.setVisibility(View.GONE);
                                    // Shows the raw product code here, without the "etae"
                                    // display-name mapping the spinner listener applies.
                                    product_name.setText(model.getProduct());
                                    amount.setHint(model.getValue());
                                } catch (Exception e) {
                                    Log.e("exception", "" + e);
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("catch", ""+e);
                        }
                    }
                }
                @Override
                public void onConnectionFailed() {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }).execute("https://recharge-service.example/Hipay_api/uaeProductsNew");
        } else
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

    }

    /**
     * Callback contract for the host. onButtonPressed forwards a Uri to it when a listener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * The operator's plan page returns nothing, so its result keeps the form as it is. For the
     * confirmation, a null data throws inside the try and is treated as "other". Only a "type" of
     * "back" keeps the typed number and amount; anything else clears both.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLAN_PAGE)
            return;

        try {
            if (data.hasExtra("type")) {
                intent_type = data.getStringExtra("type");
            } else {
                intent_type = "other";
            }
        } catch (Exception e) {
            intent_type = "other";
        }

        if(intent_type.matches("back"))
        {

        }else {
            number.setText("");
            amount.setText("");
        }
        // The number field gets focus after either outcome, kept or cleared.
        number.requestFocus();
        try {
            // A returned "uae_type" of "2" replaces this fragment with HomeFragment in "int" mode,
            // reachable by back. Null data or a missing extra throws and is ignored.
            if (data.getStringExtra("uae_type").matches("2")) {
                Fragment fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "int");
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_navigation_home, fragment);
                fragmentTransaction.addToBackStack("home");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {

        }
    }
    /**
     * Binds the quick-option grid and sets its height from measured items.
     */
    @SuppressLint("NewApi")
    private void setAdapter3() {
        Log.e("found","1");
        adapter_grid = new CustomAdapterUae(getContext(), this,planList_grid);
        gridview.setAdapter(adapter_grid);
        Log.e("found","2");
        ListAdapter listAdapter = gridview.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Sum the heights of the first half of the items.
            int totalItemsHeight = 0;
            for (int i = 0; i < numberOfItems / 2; i++) {
                View item = listAdapter.getView(i, null, gridview);
                // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Vertical spacing counted once per item.
            int totalDividersHeight = gridview.getVerticalSpacing() * (numberOfItems);
            // Set grid height.
            ViewGroup.LayoutParams params = gridview.getLayoutParams();
            // Six items 50 px high with spacing 10 measure items 0 to 2 only: 150 + 6 × 10 = 210.
            params.height = totalItemsHeight + totalDividersHeight;
            gridview.setLayoutParams(params);
            // The 30 px bottom padding is added on top of the computed height.
            gridview.setPadding(0, 0, 0, 30);
            gridview.requestLayout();
        }
        Log.e("found","3");
        // Reads the quick field, so a loader or the spinner listener must set it first. When
        // options exist, the amount is cleared and focused so a typed amount does not compete with
        // a grid pick.
        if (quick.length() > 0) {
            Log.e("found","4");
            gridview.setVisibility(View.VISIBLE);
            amount.setText("");
            amount.requestFocus();
            amount.setSelection(amount.getText().length());
            Log.e("found","5");
            amount.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Receives a quick-option pick from the grid, whose adapter is given this fragment. It skips
     * validate(), so only a non-empty number and the balance are checked. The pick's receive value
     * goes out as "amount" and its send value as "send_value".
     */
    public void Quick(String amt_2, String send)
    {
        // A number made only of spaces passes this check and then fails the trimmed check below
        // without a message.
        if (number.getText().toString().isEmpty()) {

            Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
        } else {
            if (!number.getText().toString().trim().isEmpty()) {
                // Same host cast and 1.5 balance floor as the proceed button.
                if (((NavigationHome) getActivity()).getBalance() < 1.5) {

                    Toast.makeText(getContext(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();

                } else {

                    Intent i = new Intent(getContext(), InternationalConfirmationActivity.class);
                    Bundle b = new Bundle();
                    b.putString("number", number.getText().toString().trim());
                    // Unlike the proceed button, send_value is passed as the grid gives it and is
                    // not rounded.
                    b.putString("amount", amt_2);
                    b.putString("sk", skuCode);
                    b.putString("send_value", send);
                    b.putString("currency", "SAR");
                    b.putString("ciso", "AED");
                    b.putString("country_code", country_code);
                    b.putString("DefaultDisplayText", default_dispaly);
                    b.putString("iso_code", country_code);
                    b.putString("provider_code", provider);
                    b.putString("operator_name", operator_name);
                    b.putString("plan", plan);
                    b.putString("quick","1");
                    b.putString("uae_type", uae_type);

                    i.putExtras(b);
                    startActivityForResult(i, REQUEST_BROWSE_PLAN);
                }


            }
        }
    }
}
