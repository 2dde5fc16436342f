/*
 * Drives a mobile recharge form: the user enters a number and an amount, picks prepaid or
 * postpaid, and chooses a circle and an operator from spinners built from inline JSON, then the
 * fragment hands these choices to a confirmation screen. Typing ten or more characters into the
 * number field asks a server for that number's operator and circle, and the fragment moves both
 * spinners to match. Each operator selection fetches a sell price, which becomes the conversion
 * rate. The amount watcher and the prepaid/postpaid switch recompute the SAR figure from that rate
 * and a stored surcharge. Spinner listeners, network callbacks and activity results all write
 * shared fields such as key_operator, key_circle and convertion, and the proceed button reads them
 * last.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.RechargeAdapter;

import Global.GlobalDeclarations;

import Model.RechargeModel;

import Service.HTTPCallback;
import Service.HTTPRequest;
import Service.HTTPRequest2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.BrowseTabActivity;
import com.pelberen.ConfirmationActivity;
import com.pelberen.HomeFragment;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields rather than being passed between callbacks, so the order in which
 * listeners and server replies arrive decides what the confirmation screen receives.
 */
public class Recharge_Fragment extends Fragment {

    /**
     * Key under which newInstance stores the page number in the argument bundle.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    private EditText edit_mobile_num,edit_amount;
    private Button buttonProceed;
    private Spinner spinnerCircles,spinnerOperator;
    private TextView text_browse_plan,aed_val;

    private ImageButton button_pick_contact;

    /**
     * selected_radio_button holds the checked id of the prepaid/postpaid group, read once when the
     * view is built to pick the starting operator list.
     */
    private int mPage,selected_radio_button;

    private RadioGroup radioGroup,radiogrouptype;

   /**
    * "0" means top-up and "1" means the other type option; the value is sent only while the type
    * group is visible, otherwise "0" is forced.
    */
   private String recharge_type="0";

    private Activity activity;
    View view;
    Context context;

    /**
     * Text of the entry each spinner currently shows, placeholder included, whereas the key_* and
     * value_* fields keep the last real entry.
     */
    String data_operator,select_cir,select_op;
    /**
     * Ids and names of the chosen circle and operator, plus the plan kind; spinner listeners, the
     * number lookup and onCreateView write them, and they are forwarded to the plan browser and
     * the confirmation screen.
     */
    private String key_circle,value_circle,key_operator,value_operator,post_pre,apiKey;
    /**
     * Both values are read from shared preferences in onCreateView, and either is null when its
     * preference is absent.
     */
    private String surcharge, userId;
    /**
     * Sell price text from the last reply to getSellPrice that carried one; it serves as the
     * conversion rate and stays null until such a reply arrives.
     */
    String convertion;
    /**
     * Scratch JSON and model fields reused by both spinner builders, so each call overwrites what
     * the previous call left in them.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;
    ArrayList<RechargeModel> listCircle,listOperator;
    RechargeModel model;
    /**
     * Reassigned by each spinner builder, so after onCreateView it holds the operator adapter.
     */
    private RechargeAdapter adapter;
    ConnectionDetector cd;
    ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    /**
     * Numeric surcharge and SAR result of the most recent CalculateAed run.
     */
    Double sur_charge,aed_val2;
    InputMethodManager inputMethodManager;
    GeneralFunctions gnfn;

    /**
     * Factory that passes the page through the argument bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static Recharge_Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        Recharge_Fragment fragment = new Recharge_Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the low-balance Toast in the proceed handler.
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu__recharge, container, false);

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);
        text_browse_plan = (TextView) view.findViewById(R.id.text_browse_plan);
        gnfn=new GeneralFunctions(getContext());
        // Defaults used for the plan browser and the confirmation screen until a spinner or the
        // number lookup replaces them; the operator key is set further down according to the plan
        // kind.
        key_circle="1";
        value_circle="Andhra Pradesh";

        value_operator="Airtel";
        key_operator="";

        context = getActivity();
        spinnerCircles = (Spinner) view.findViewById(R.id.spinner_circles);
        spinnerOperator = (Spinner) view.findViewById(R.id.spinner_operator);

        radioGroup = (RadioGroup) view.findViewById(R.id.recharge_mode);
        radiogrouptype = (RadioGroup) view.findViewById(R.id.recharge_type);

        aed_val = (TextView) view.findViewById(R.id.edit_aed);

        edit_amount = (EditText) view.findViewById(R.id.edit_amount);
        edit_mobile_num = (EditText) view.findViewById(R.id.edit_mobile_number);

        buttonProceed = (Button) view.findViewById(R.id.button_proceed_recharge);

        button_pick_contact = (ImageButton) view.findViewById(R.id.image_pick_contact);

        // Read before any listener is attached, so it reflects the layout's initial check and
        // decides which operator list the form starts with.
        selected_radio_button = radioGroup.getCheckedRadioButtonId();
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        cd=new ConnectionDetector(getContext());
        // A null surcharge makes CalculateAed return 0.0, so the SAR figure stays at zero until
        // the preference exists.
        surcharge=sharedPreferences.getString("surcharge",null);
        userId=sharedPreferences.getString("user_id",null);

        // Prepaid and postpaid use separate operator lists with different keys, and the default
        // operator key set in each branch is the key of an entry in that branch's list.
        if(selected_radio_button==R.id.radio_prepaid) {

            data_operator = "{\"data\":[{\"key\":8,\"value\":\"Idea\"},{\"key\":1,\"value\":\"Airtel\"},{\"key\":2,\"value\":\"Vodafone\"},{\"key\":3,\"value\":\"BSNL\"},{\"key\":400,\"value\":\"Jio\"},{\"key\":4,\"value\":\"Reliance\"},{\"key\":6,\"value\":\"Aircel\"},{\"key\":25,\"value\":\"MTNL\"},{\"key\":9,\"value\":\"Tata Indicom\"},{\"key\":11,\"value\":\"Tata Docomo\"},{\"key\":13,\"value\":\"MTS\"},{\"key\":14,\"value\":\"Virgin\"},{\"key\":16,\"value\":\"Uninor\"},{\"key\":17,\"value\":\"Videocon\"}]}";
            post_pre="prepaid";
            key_operator="1";

        }else {

            data_operator = "{\"data\":[{\"key\":32,\"value\":\"Idea\"},{\"key\":31,\"value\":\"Airtel\"},{\"key\":33,\"value\":\"Vodafone\"},{\"key\":36,\"value\":\"BSNL\"},{\"key\":35,\"value\":\"Reliance\"},{\"key\":38,\"value\":\"Tata Docomo\"}]}";

            post_pre="postpaid";
            key_operator="31";
        }
        // The circle list is the same for both plan kinds, so it is built only once; the builder
        // puts a placeholder entry at index 0 ahead of these entries.
        setCircleSpinnerAdapter(spinnerCircles, "{\"data\":[{\"key\":11,\"value\":\"Kerala\"},{\"key\":1,\"value\":\"Andhra Pradesh\"},{\"key\":2,\"value\":\"Assam\"},{\"key\":3,\"value\":\"Bihar and Jharkhand\"},{\"key\":4,\"value\":\"Chennai\"},{\"key\":5,\"value\":\"Delhi\"},{\"key\":6,\"value\":\"Gujarat\"},{\"key\":8,\"value\":\" Himachal Pradesh\"},{\"key\":7,\"value\":\"Haryana\"},{\"key\":9,\"value\":\"Jammu and Kashmir\"},{\"key\":10,\"value\":\"Karnataka\"},{\"key\":12,\"value\":\"Kolkata\"},{\"key\":13,\"value\":\"Maharashtra\"},{\"key\":14,\"value\":\"Madhya Pradesh and Chhattisgarh\"},{\"key\":15,\"value\":\"Mumbai\"},{\"key\":16,\"value\":\"North East India \"},{\"key\":17,\"value\":\"Odisha\"},{\"key\":18,\"value\":\"Punjab\"},{\"key\":19,\"value\":\"Rajasthan\"},{\"key\":20,\"value\":\"Tamil Nadu\"},{\"key\":21,\"value\":\"Uttar Pradesh(East)\"},{\"key\":22,\"value\":\"Uttar Pradesh (West)\"},{\"key\":23,\"value\":\"West Bengal\"}]}");

        setOperatorSpinnerAdapter(spinnerOperator, data_operator);
         edit_mobile_num.requestFocus();

        // Switching the plan kind swaps the operator list and shows the plan link and the top-up
        // type group only for prepaid, then refreshes the SAR text because CalculateAed adds the
        // surcharge only for postpaid.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                if(checkedId==R.id.radio_prepaid) {

                    data_operator = "{\"data\":[{\"key\":8,\"value\":\"Idea\"},{\"key\":1,\"value\":\"Airtel\"},{\"key\":2,\"value\":\"Vodafone\"},{\"key\":3,\"value\":\"BSNL\"},{\"key\":400,\"value\":\"Jio\"},{\"key\":4,\"value\":\"Reliance\"},{\"key\":6,\"value\":\"Aircel\"},{\"key\":25,\"value\":\"MTNL\"},{\"key\":9,\"value\":\"Tata Indicom\"},{\"key\":11,\"value\":\"Tata Docomo\"},{\"key\":13,\"value\":\"MTS\"},{\"key\":14,\"value\":\"Virgin\"},{\"key\":16,\"value\":\"Uninor\"},{\"key\":17,\"value\":\"Videocon\"}]}";
                    post_pre="prepaid";
                    text_browse_plan.setVisibility(View.VISIBLE);
                    radiogrouptype.setVisibility(View.VISIBLE);

                    if(edit_amount.getText().toString().length()>0) {
                        String aed_mount = CalculateAed();

                        aed_val.setText("SAR :"+aed_mount);
                    }else
                    {
                        aed_val.setText("SAR :0.0");
                    }
                }else{


                    data_operator = "{\"data\":[{\"key\":32,\"value\":\"Idea\"},{\"key\":31,\"value\":\"Airtel\"},{\"key\":33,\"value\":\"Vodafone\"},{\"key\":36,\"value\":\"BSNL\"},{\"key\":35,\"value\":\"Reliance\"},{\"key\":38,\"value\":\"Tata Docomo\"}]}";

                     post_pre="postpaid";
                    text_browse_plan.setVisibility(View.GONE);
                    radiogrouptype.setVisibility(View.GONE);

                    if(edit_amount.getText().toString().length()>0) {
                        String aed_mount = CalculateAed();

                        aed_val.setText("SAR :"+aed_mount);
                    }else
                    {
                        aed_val.setText("SAR :0.0");
                    }

                }
                // key_operator is not reset here, so it keeps its earlier value until a real
                // operator is chosen from the new list.
                setOperatorSpinnerAdapter(spinnerOperator, data_operator);

            }
        });
        radiogrouptype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Any id other than the top-up button, including -1 when the group is cleared,
                // maps to "1".
                if(checkedId==R.id.radio_top_up) {

                       recharge_type="0";
                }else{

                     recharge_type="1";
                }

            }
        });

        spinnerCircles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Values containing "Select" mark the placeholder; choosing it updates select_cir
                // only, so key_circle and value_circle keep the last real circle.
                RechargeModel m = (RechargeModel) adapterView.getItemAtPosition(position);
                select_cir = m.getValue().toString();
                if (!m.getValue().contains("Select")) {
                    key_circle = m.getKey().toString();
                    value_circle = m.getValue().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                RechargeModel model = (RechargeModel) adapterView.getItemAtPosition(position);
                select_op = model.getValue().toString();
                if (!model.getValue().contains("Select")) {
                    key_operator = model.getKey().toString();
                    value_operator = model.getValue().toString();
                }

                  // Runs on every operator selection, the placeholder included, in which case the
                  // request carries the previous key_operator.
                  getSellPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                Log.e("here found","1");
            }
        });

        button_pick_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the phone-number picker; the chosen row comes back to onActivityResult
                // under REQUEST_PICK_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
            }
        });

        text_browse_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A placeholder operator blocks the plan browser, because the browser needs a real
                // operator key and name.
                if(select_op.contains("Select")){
                    Toast.makeText(getContext(),"Select Any Operator",Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(context, BrowseTabActivity.class);
                    intent.putExtra("key_circle", key_circle);
                    intent.putExtra("value_circle", value_circle);
                    intent.putExtra("key_operator", key_operator);
                    intent.putExtra("value_operator", value_operator);
                    // The browser returns the chosen plan amount, which onActivityResult writes
                    // into the amount field.
                    intent.putExtra("isMobile", true);
                    startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                }
            }
        });

        buttonProceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checks run in order: a non-empty number and amount, then a real circle, then a
                // real operator; the first failure shows its message and stops the rest.
                if(validate()){

                    Double amt=2.0;
                    if(select_cir.contains("Select"))
                    {
                        Toast.makeText(getContext(),"Select circle",Toast.LENGTH_SHORT).show();
                    }
                    else if(select_op.contains("Select"))
                    {
                        Toast.makeText(getContext(),"Select Operator",Toast.LENGTH_SHORT).show();
                    }

                    else if(amt>=1.5)
                     {
                         // Hides the keyboard before the confirmation screen opens, using the
                         // window token of this fragment's root view.
                         inputMethodManager = (InputMethodManager) getContext().getSystemService(
                                 Context.INPUT_METHOD_SERVICE);
                         inputMethodManager.hideSoftInputFromWindow(
                                 Recharge_Fragment.this.view.getWindowToken(), 0);

                         Intent intent=new Intent(context,ConfirmationActivity.class);

                         //Bundle is used to send data
                         Bundle bundle=new Bundle();
                         bundle.putString("number",edit_mobile_num.getText().toString().trim());
                         bundle.putString("amount",edit_amount.getText().toString().trim());
                         bundle.putString("key_circle",key_circle);
                         bundle.putString("value_circle",value_circle);
                         bundle.putString("key_operator",key_operator);
                         bundle.putString("value_operator",value_operator);
                         bundle.putString("post_pre",post_pre);
                         // conversion holds whatever the last sell-price reply set, so it can be
                         // null when no reply has arrived yet.
                         bundle.putString("conversion",convertion);

                         //checking to which top-up type the recharge will take place
                         if(radiogrouptype.getVisibility()==View.GONE) {

                             bundle.putString("recharge_type","0");
                         }else {
                             bundle.putString("recharge_type",recharge_type);
                         }
                         bundle.putString("dth","recharge");
                         intent.putExtras(bundle);
                         // Code 3 matches neither early-return branch in onActivityResult, so this
                         // screen's result reaches the type check there.
                         startActivityForResult(intent,REQUEST_BROWSE_PLAN2);

                     }else {
                         Toast.makeText(activity,"Low Balance.Minimum Balance Should be 1.5 USD",Toast.LENGTH_SHORT).show();
                     }


                }
            }
        });
        //CALL API TO VALIDATE NUMBER TO GET OPERATOR AND CIRCLE
        edit_mobile_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: with no connection each keystroke shows a Toast, and with
                // one, every edit that leaves ten or more characters sends a new lookup.
                if (cd.isConnectingToInternet()) {
                    // Internet Connection is Present
                    // make HTTP requests

                    if(edit_mobile_num.getText().toString().length()>=10)
                    {
                        verifyMobileNo();
                    }
                } else {

                   Toast.makeText(getContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //UPDATING AED VALUE AS THE AMOUNT IS CHANGING
        edit_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field shows 0.0 directly instead of calling CalculateAed, whose parse
                // of empty text would throw once a rate is known.
                if(edit_amount.getText().toString().length()>0){
                    String aed_amount = CalculateAed();

                    aed_val.setText("SAR :"+aed_amount);
                }else {aed_val.setText("SAR :0.0");}
            }
        });
        return view;
    }
    //SAR VALUE CALCULATION THROUGH SURCHARGE AND CONVERSION RATE
    private String CalculateAed() {
        // Until the sell price has come (or with no surcharge stored, or an amount of just ".")
        // there is nothing to convert, so the SAR text shows 0.0 as for an empty amount.
        if (surcharge == null || convertion == null || edit_amount.getText().toString().trim().equals("."))
            return "0.0";
        // An amount over 1000 adds 5 to the surcharge, while exactly 1000 does not. Example:
        // surcharge "3" and amount 1200 give sur_charge 8.
        sur_charge = Double.parseDouble(surcharge);
        if(Double.parseDouble(edit_amount.getText().toString().trim())>1000)
            sur_charge+=5;

        Log.e("surcharge",""+sur_charge);
        // Only postpaid adds the surcharge before converting, and prepaid converts the bare
        // amount. Example: with rate 0.05, amount 1200 and sur_charge 8, postpaid gives
        // (1200+8)*0.05 = 60.40 and prepaid gives 1200*0.05 = 60.00.
        if(post_pre.equalsIgnoreCase("postpaid")){
            aed_val2 =(Double.parseDouble(edit_amount.getText().toString().trim())+sur_charge)*Double.parseDouble(convertion);
        }else
            aed_val2 = Double.parseDouble(edit_amount.getText().toString().trim())*Double.parseDouble(convertion);

        // Two decimals via String.format, which formats numbers in the default locale's style.
        return String.format("%.2f",aed_val2);
    }
    //SAVE CIRCLE SPINNER VALUES FROM JSON TO THE ARRAYLIST
    private void setCircleSpinnerAdapter(Spinner spinner, String jsonString) {
        // initializing data for adapter

        listCircle = new ArrayList<RechargeModel>();
        // When the JSON parses, index 0 holds the placeholder whose key and value are both "Select
        // Circle", and the real entries follow in JSON order; optString turns numeric keys such as
        // 11 into "11", the string form the position lookup compares. On a JSONException the list
        // keeps the entries added so far, and the adapter is still set.
        try {
            jsonObject = new JSONObject(jsonString);
            jsonArray = jsonObject.getJSONArray("data");
            model = new RechargeModel();
            model.setKey("Select Circle");
            model.setValue("Select Circle");
            listCircle.add(model);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject json_data = jsonArray.getJSONObject(i);
                model = new RechargeModel();
                model.setKey(json_data.optString("key"));
                model.setValue(json_data.optString("value"));
                listCircle.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new RechargeAdapter(getActivity(), listCircle);
        spinner.setAdapter(adapter);

    }

    //SAVE OPERATOR SPINNER VALUES FROM JSON TO THE ARRAYLIST
    private void setOperatorSpinnerAdapter(Spinner spinner, String jsonString) {
        // initializing data for adapter

        listOperator = new ArrayList<RechargeModel>();
        // Same layout as the circle list: the "Select Operator" placeholder at index 0, then the
        // entries with string keys, so getOperatorPosition can match server keys and falls back to
        // the placeholder.
        try {
            jsonObject = new JSONObject(jsonString);
            jsonArray = jsonObject.getJSONArray("data");
            model = new RechargeModel();
            model.setKey("Select Operator");
            model.setValue("Select Operator");
            listOperator.add(model);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                model = new RechargeModel();
                model.setKey(json_data.optString("key"));
                model.setValue(json_data.optString("value"));
                listOperator.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new RechargeAdapter(getActivity(), listOperator);
        spinner.setAdapter(adapter);
    }

    /**
     * Request codes that onActivityResult tells apart; REQUEST_BROWSE_PLAN2 has no branch of its
     * own and falls through to the type check.
     */
    private final int REQUEST_PICK_CONTACT = 1;
    private final int REQUEST_BROWSE_PLAN = 2;
    private final int REQUEST_BROWSE_PLAN2 = 3;
    /**
     * Last "type" extra from the confirmation screen, or "other" when it is absent or cannot be
     * read.
     */
    String intent_type="other";
    /**
     * The contact picker and the plan browser always return early, so a cancelled pick or browse
     * keeps the form. Only the confirmation screen's result reaches the "type" check below.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        //CHECK WHICH ACTIVITY NEEDS TO BE OPENED ON CLICKING ON THE EVENTS
            if (reqCode == REQUEST_PICK_CONTACT) {
                if (resultCode == getActivity().RESULT_OK) {
                    Uri uri = data.getData();

                    // Reads the number column from the first row of the picked contact.
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();

                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    String number = cursor.getString(phoneIndex);
                    String name = cursor.getString(nameIndex);
                    String phoneNo;

                    // Normalises the number to a bare local one: replace drops every "+91", then
                    // one leading 0 is removed, then all spaces. Example: "012345 67890" becomes
                    // "12345 67890" and then "1234567890".
                    if(number.startsWith("+91"))
                        number = number.replace("+91","");

                    if(number.startsWith("0"))
                        number = number.substring(1);

                    if(number.contains(" ")){
                        phoneNo = number.replace(" ","");
                    }
                    else{
                        phoneNo = number;
                    }
                    // Setting the text fires the number watcher, so a result of ten or more
                    // characters starts a lookup.
                    edit_mobile_num.setText(phoneNo);
                    return;
                }
                return;
            }
            if (reqCode == REQUEST_BROWSE_PLAN) {
                if (resultCode == getActivity().RESULT_OK) {
                    String amount=data.getStringExtra("amount");
                    // Setting the amount fires the amount watcher, which refreshes the SAR text,
                    // and the cursor then moves to the end.
                    edit_amount.setText(amount);
                    edit_amount.setSelection(edit_amount.getText().length());
                    return;
                }
                return;
            }

                // Any result code reaches this point, and a null data intent throws inside the
                // try, so it too counts as "other".
                try {
                    if (data.hasExtra("type")){

                        intent_type=data.getStringExtra("type");
                    }
                    else{

                        intent_type="other";
                    }

                }catch (Exception e){
                    intent_type="other";
                }
                // matches needs the whole string to equal "back"; any other value replaces this
                // form with a HomeFragment given type "india", added to the back stack under
                // "home", so going back returns here.
                if (!intent_type.matches("back")){

                    Fragment fragment = new HomeFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("type","india");
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    transaction.commit();
                }

    }

    //VERIFY THE NUMBER TO CHECK FOR OPERATOR
    void verifyMobileNo() {
        // Sends the number and the plan kind as a GET request; the progress bar is hidden in
        // onCompleted.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile",edit_mobile_num.getText().toString());
        data.put("type",post_pre);
        Log.e("data",""+data);
        new HTTPRequest(context, data, null, HTTPRequest.METHOD.GET,
                new HTTPCallback() {
                    @Override
                    public void onCompleted(JSONObject result) {

                        Log.e("resultttt",""+result);
                        progressBar.setVisibility(View.GONE);

                        // Only a reply with an operator field moves the spinners, and keys missing
                        // from the lists select index 0, the placeholder.
                        if (result.has("operator")) {
                            try {

                                key_operator = result.optString("operator");
                                key_circle = result.optString("circle");
                                Log.e("operator",""+key_operator);
                                Log.e("circle",""+key_circle);
                                // setSelection fires the operator listener when the position
                                // changes, which refreshes value_operator and fetches a new sell
                                // price; focus then moves to the amount field.
                                spinnerOperator.setSelection(getOperatorPosition(key_operator));
                                spinnerCircles.setSelection(getCirclePosition(key_circle));
                                edit_mobile_num.clearFocus();
                                edit_amount.requestFocus();



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed() {

                    }

                    @Override
                    public void onConnectionStarted() {

                    }
                }
        ).execute(GlobalDeclarations.VERIFY_MOBILE_NO_URL);

    }


    //GETTING POSITION OF THE CIRCLE WITH THE GIVEN KEY
    int getCirclePosition(String key) {
        // Linear scan with a case-insensitive key match that returns the first match, or 0, the
        // placeholder, when nothing matches.
        for (int i = 0; i < listCircle.size(); i++) {
            if (listCircle.get(i).getKey().equalsIgnoreCase(key)) {
                return i;
            }
        }
        return 0;
    }

    //GETTING POSITION OF THE OPERATOR WITH THE GIVEN KEY
    int getOperatorPosition(String key) {

        // Same scan over listOperator; since the prepaid and postpaid lists use different keys, a
        // key from the other plan kind falls back to 0.
        for (int i = 0; i < listOperator.size(); i++) {
            if (listOperator.get(i).getKey().equalsIgnoreCase(key)) {
                return i;

            }
        }
        return 0;
    }

    //fetching the sell price used as conversion rate
    void getSellPrice() {
        // Posts the operator key with the stored user id, the token (an empty string if none is
        // stored) and the device id. A reply with sellprice only stores it in convertion, so the
        // SAR text changes on the next amount edit or plan switch.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("operator_id",key_operator);
        data.put("user_id",userId);
        data.put("access_token",sharedPreferences.getString("token",""));
        data.put("device_id",gnfn.getDeviceID());
        Log.e("data sell",""+data.keySet());

        new HTTPRequest2(context, data, null, HTTPRequest2.METHOD.POST,
                new HTTPCallback() {
                    @Override
                    public void onCompleted(JSONObject result) {

                        Log.e("resultttt sell",""+result);
                        progressBar.setVisibility(View.GONE);

                        if (result.has("sellprice")) {
                            try {

                                convertion = result.getString("sellprice");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed() {

                    }

                    @Override
                    public void onConnectionStarted() {

                    }
                }
        ).execute("https://recharge.example/api/getCommissionValue");
    }
    //VALIDATING MOBILE NUMBER AND AMOUNT
    private boolean validate() {
        // Only emptiness is checked, and the method returns at the first failure, so when both
        // fields are empty only the mobile error is shown.
        if (edit_mobile_num.getText().toString().trim().isEmpty()) {
            edit_mobile_num.setError("Provide a Mob No");
            return false;
        }
    // A lone "." is rejected because it would not parse as a number in CalculateAed.
    if (edit_amount.getText().toString().trim().isEmpty() || edit_amount.getText().toString().trim().equals(".")) {
            edit_amount.setError("Provide an amount to recharge");
            return false;
        }

        return true;
    }
}
