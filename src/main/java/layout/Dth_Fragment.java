/*
 * Collects a DTH account number and recharge amount, works out a charge from a server-supplied
 * sell price, and passes both to a confirmation screen. onCreateView wires every widget. Typing
 * the account number picks an entry in spinnerDth by the number's length and first digit. Each
 * operator selection updates the format hint and calls getSellPrice, whose callback stores the
 * rate in convertion, which the amount watcher multiplies through CalculateAed. The proceed button
 * runs validate, then a per-operator format check, then starts ConfirmationActivity, and
 * onActivityResult either fills the amount from a browsed plan or swaps in HomeFragment.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.RechargeAdapter;

import Global.GlobalDeclarations;

import Model.RechargeModel;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.ProgressBar;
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

public class Dth_Fragment extends Fragment {

    /**
     * Key and display name of the current circle and operator. They get defaults in onCreateView
     * and change only when a spinner reports an entry whose value lacks "Select". They are copied
     * into every intent this fragment starts.
     */
    private String value_circle, value_operator;
    private String key_circle, key_operator ;
    private TextView text_browse_plan;
    private Button button_proceed;
    private Context context;
    private EditText edit_account_number, edit_amount;
    private Spinner spinnerCircles, spinnerDth;
    View view;
    InputMethodManager inputMethodManager;
    ConnectionDetector connectionDetector;
    private RechargeAdapter adapter;
    ArrayList<RechargeModel> listData;
    RechargeModel model;
    /**
     * Supplies the device id sent with every sell price request.
     */
    GeneralFunctions generalFunctions;
    JSONArray jsonArray;
    JSONObject jsonObject;
    private TextView aed_val;
    private String userId;
    private SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    /**
     * convertion holds the latest sellprice string from getSellPrice and stays null until a reply
     * carries that field. select_op holds the value of whichever operator item was last selected,
     * with no filtering.
     */
    String convertion,select_cir,select_op;
    TextView hint;
    /**
     * Request code for BrowseTabActivity. onActivityResult reads the chosen amount only for this
     * code together with RESULT_OK.
     */
    private final int REQUEST_BROWSE_PLAN = 3;
    /**
     * Set from the result's "type" extra, and any value other than "back" sends the user to
     * HomeFragment.
     */
    String intent_type="other";
    /**
     * Request code for ConfirmationActivity, whose results fall into the non-browse branch of
     * onActivityResult.
     */
    private final int REQUEST_BROWSE_PLAN2 = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_menu__dth, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        sharedPreferences =getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE,Context.MODE_PRIVATE);
        context = getActivity();
        // These defaults match the first real entry of each list built at the end of this method,
        // so the shared fields are filled before any spinner reports a choice.
        key_circle = "1";
        value_circle = "Andhra Pradesh";
        key_operator = "18";
        value_operator = "Dish TV DTH";
        // null when no user_id is stored, and it is sent that way in the sell price request.
        userId=sharedPreferences.getString("user_id",null);
        connectionDetector = new ConnectionDetector(getContext());
        generalFunctions=new GeneralFunctions(getContext());

        spinnerCircles = (Spinner) view.findViewById(R.id.spinner_circles);
        spinnerDth = (Spinner) view.findViewById(R.id.spinner_dth);
        text_browse_plan = (TextView) view.findViewById(R.id.text_browse_plan);
        edit_amount = (EditText) view.findViewById(R.id.edit_amount);
        edit_account_number = (EditText) view.findViewById(R.id.edit_account_number);
        button_proceed = (Button) view.findViewById(R.id.button_proceed_recharge);
        aed_val = (TextView)view.findViewById(R.id.edit_aed);
        hint = (TextView) view.findViewById(R.id.hint);

        // Focus goes to the account field and the soft keyboard is forced open, so the user can
        // type at once.
        edit_account_number.requestFocus();
        inputMethodManager =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(edit_account_number.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,0);
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE,Context.MODE_PRIVATE);

        spinnerCircles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select Circle" placeholder added by setSpinnerAdapter. It,
                // and any item whose value contains "Select", leaves the circle fields as they
                // were.
                RechargeModel rechargeModel = (RechargeModel)parent.getItemAtPosition(position);
                if (!rechargeModel.getValue().contains("Select")){
                    key_circle = rechargeModel.getKey();
                    value_circle = rechargeModel.getValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The circle list is hidden, so the circle fields keep the defaults above unless a real
        // entry gets selected. They are still sent with each browse and confirmation request.
        spinnerCircles.setVisibility(View.GONE);
        // Pick the DTH operator from the length and first digit of the entered number
        edit_account_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The operator list has no placeholder, so positions 0 to 5 map to keys 18 to 23.
                // Position 3 (key 21, whose rule accepts any length from 2 to 14) is set first and
                // stays unless a check below matches. Example: a 12-character number starting with
                // 2 moves the selection to position 2, key 20.
                spinnerDth.setSelection(3);

                // The length test comes first in each condition, so && never reaches
                // substring(0,1) on empty text. Here matches with a one-digit pattern works as an
                // exact whole-string comparison. The length and digit pairs are all different, so
                // at most one check applies.
                if (edit_account_number.getText().toString().length()==10 && (edit_account_number.getText().toString().substring(0,1).matches("3"))){

                        spinnerDth.setSelection(5);
                }

                if (edit_account_number.getText().toString().length()==11 && (edit_account_number.getText().toString().substring(0,1).matches("0"))){

                        spinnerDth.setSelection(0);

                }
                if (edit_account_number.getText().toString().length()==12 && (edit_account_number.getText().toString().substring(0,1).matches("2"))){

                    spinnerDth.setSelection(2);

                }
                // Key 22 accepts two leading digits, so an 11-character number starting with
                // either 4 or 1 lands on position 4.
                if (edit_account_number.getText().toString().length()==11 && (edit_account_number.getText().toString().substring(0,1).matches("4"))){

                    spinnerDth.setSelection(4);

                }
                if (edit_account_number.getText().toString().length()==11 && (edit_account_number.getText().toString().substring(0,1).matches("1"))){

                    spinnerDth.setSelection(4);

                }
                if (edit_account_number.getText().toString().length()==10 && (edit_account_number.getText().toString().substring(0,1).matches("1"))){

                    spinnerDth.setSelection(1);

                }

            }
        });
        spinnerDth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RechargeModel rechargeModel = (RechargeModel)parent.getItemAtPosition(position);
                // Stored before the "Select" test so that text_browse_plan can still refuse a
                // placeholder operator.
                select_op=rechargeModel.getValue();
                if (!rechargeModel.getValue().contains("Select")){
                    key_operator =rechargeModel.getKey();
                    value_operator =rechargeModel.getValue();

                    // Each hint states the format the proceed button enforces for that key. For
                    // example, key 18 needs 11 digits starting with 0.
                    if(key_operator.matches("18"))
                    {
                        hint.setText("Card number should start with 0 and have only 11 digit");
                    }
                    else if(key_operator.matches("19")){
                        hint.setText("Subscriber ID should start with 1 and have only 10 digit");
                    }
                    else if(key_operator.matches("20")){
                        hint.setText("Smart card number should start with 2 and have only 12 digit");
                    }
                    else if(key_operator.matches("21")){
                        hint.setText("Subscriber Id should be 2-14 digit");
                    }
                    else if(key_operator.matches("22")){
                        hint.setText("Smart Card Number should start with 4 or 1 and have only 11 digits");
                    }
                    else if(key_operator.matches("23")){
                        hint.setText("Customer Id Should start with 3 and have only 10 digit");
                    }
                }
                // Runs on every selection, so each operator change requests a fresh sell price.
                // Until that reply arrives, convertion still holds the previous operator's rate,
                // or null.
                getSellPrice();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        edit_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                 // Empty amount, or no sell price yet, shows a zero rate instead of calling
                 // CalculateAed, which would fail to parse an empty string or a null rate.
                 if((edit_amount.getText().toString().length()>0) && convertion != null){

                    Log.e("aed1",""+edit_amount.getText().toString());

                    String aed_rate;
                    try {
                        aed_rate=CalculateAed();
                    } catch (NumberFormatException e) {
                        // an amount that is not a number yet, such as "."
                        aed_rate="0.0";
                    }
                    // The label shows the amount times the sell price to two decimals. For
                    // example, amount 100 with sellprice "0.05" gives "5.00". It is recomputed
                    // only when the amount text changes, not when a new sell price arrives.
                    String aed_val1="SAR :"+aed_rate;
                    aed_val.setText(aed_val1);
                }
                else {

                    aed_val.setText("SAR :0.0");
                }
            }
        });

        text_browse_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select_op is whatever the operator listener last stored. A value containing
                // "Select" stops the browse with a toast.
                if (select_op.contains("Select")){
                    Toast.makeText(getContext(), "Select Any Operator", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(context, BrowseTabActivity.class);
                    intent.putExtra("key_circle", key_circle);
                    intent.putExtra("value_circle", value_circle);
                    intent.putExtra("key_operator", key_operator);
                    intent.putExtra("value_operator", value_operator);
                    // The current circle and operator keys and names go along with isMobile set to
                    // false. The chosen amount comes back through onActivityResult under
                    // REQUEST_BROWSE_PLAN.
                    intent.putExtra("isMobile", false);
                    startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                }
            }
        });

        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed once here for the format checks. substring(0,1) below cannot throw,
                // because validate has already rejected an empty trimmed number.
                String enteredNumber = edit_account_number.getText().toString().trim();
                if (validate()) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before any format check, so it closes even when a
                    // toast then rejects the number.
                    imm.hideSoftInputFromWindow(Dth_Fragment.this.view.getWindowToken(), 0);

                    // Each branch enforces the rule its hint describes. Key 23 needs 10 characters
                    // starting with 3, 18 needs 11 starting with 0, 22 needs 11 starting with 4 or
                    // 1, and 19 needs 10 starting with 1. Key 21 needs 2 to 14 characters, and 20
                    // needs 12 starting with 2. Only the first character and the length are
                    // compared.
                    if(key_operator.matches("23"))
                    {
                        if(enteredNumber.substring(0,1).matches("3"))
                        {
                            if(enteredNumber.length()==10)
                            {
                                // Every accepted branch builds the same bundle. It holds the
                                // trimmed number and amount, the circle and operator keys and
                                // names, the fixed marker dth=dth, and convertion as it stands,
                                // which is null if no sell price has arrived.
                                Intent intent = new Intent(context, ConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_account_number.getText().toString().trim());
                                bundle.putString("amount", edit_amount.getText().toString().trim());
                                bundle.putString("key_circle", key_circle);
                                bundle.putString("value_circle", value_circle);
                                bundle.putString("key_operator", key_operator);
                                bundle.putString("value_operator", value_operator);
                                bundle.putString("dth", "dth");
                                bundle.putString("conversion",convertion);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Invalid customer Id", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Invalid customer Id", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else if(key_operator.matches("18")){
                        if(enteredNumber.substring(0,1).matches("0"))
                        {
                            if(enteredNumber.length()==11)
                            {
                                Intent intent = new Intent(context, ConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_account_number.getText().toString().trim());
                                bundle.putString("amount", edit_amount.getText().toString().trim());
                                bundle.putString("key_circle", key_circle);
                                bundle.putString("value_circle", value_circle);
                                bundle.putString("key_operator", key_operator);
                                bundle.putString("value_operator", value_operator);
                                bundle.putString("dth", "dth");
                                bundle.putString("conversion",convertion);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Invalid card number", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Invalid card number", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(key_operator.matches("22")){
                        // Key 22 has two accepted leading digits, each with its own length check,
                        // and any other first digit gets the same toast.
                        if(enteredNumber.substring(0,1).matches("4"))
                        {
                            if(enteredNumber.length()==11)
                            {
                                Intent intent = new Intent(context, ConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_account_number.getText().toString().trim());
                                bundle.putString("amount", edit_amount.getText().toString().trim());
                                bundle.putString("key_circle", key_circle);
                                bundle.putString("value_circle", value_circle);
                                bundle.putString("key_operator", key_operator);
                                bundle.putString("value_operator", value_operator);
                                bundle.putString("dth", "dth");
                                bundle.putString("conversion",convertion);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Invalid Smart Card Number", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(enteredNumber.substring(0,1).matches("1"))
                        {
                            if(enteredNumber.length()==11)
                            {
                                Intent intent = new Intent(context, ConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_account_number.getText().toString().trim());
                                bundle.putString("amount", edit_amount.getText().toString().trim());
                                bundle.putString("key_circle", key_circle);
                                bundle.putString("value_circle", value_circle);
                                bundle.putString("key_operator", key_operator);
                                bundle.putString("value_operator", value_operator);
                                bundle.putString("dth", "dth");
                                bundle.putString("conversion",convertion);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Invalid Smart Card Number", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Invalid Smart Card Number", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(key_operator.matches("19")){
                        if(enteredNumber.substring(0,1).matches("1"))
                        {
                            if(enteredNumber.length()==10)
                            {
                                Intent intent = new Intent(context, ConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_account_number.getText().toString().trim());
                                bundle.putString("amount", edit_amount.getText().toString().trim());
                                bundle.putString("key_circle", key_circle);
                                bundle.putString("value_circle", value_circle);
                                bundle.putString("key_operator", key_operator);
                                bundle.putString("value_operator", value_operator);
                                bundle.putString("dth", "dth");
                                bundle.putString("conversion",convertion);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Invalid Subscriber ID", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Invalid Subscriber ID", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(key_operator.matches("21")){
                        // Only the length is checked for key 21, with inclusive bounds: 2 and 14
                        // pass, while 1 and 15 are rejected.
                        if(enteredNumber.length()<2||enteredNumber.length()>14)
                        {
                            Toast.makeText(getActivity(), "Invalid Subscriber ID", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Intent intent = new Intent(context, ConfirmationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("number", edit_account_number.getText().toString().trim());
                            bundle.putString("amount", edit_amount.getText().toString().trim());
                            bundle.putString("key_circle", key_circle);
                            bundle.putString("value_circle", value_circle);
                            bundle.putString("key_operator", key_operator);
                            bundle.putString("value_operator", value_operator);
                            bundle.putString("dth", "dth");
                            bundle.putString("conversion",convertion);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                        }
                    }
                    else if(key_operator.matches("20")){
                        if(enteredNumber.substring(0,1).matches("2"))
                        {
                            if(enteredNumber.length()==12)
                            {
                                Intent intent = new Intent(context, ConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_account_number.getText().toString().trim());
                                bundle.putString("amount", edit_amount.getText().toString().trim());
                                bundle.putString("key_circle", key_circle);
                                bundle.putString("value_circle", value_circle);
                                bundle.putString("key_operator", key_operator);
                                bundle.putString("value_operator", value_operator);
                                bundle.putString("dth", "dth");
                                bundle.putString("conversion",convertion);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Invalid smart card number", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Invalid smart card number", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // An operator key outside 18 to 23 skips every format check and goes
                        // straight to confirmation.
                        Intent intent = new Intent(context, ConfirmationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("number", edit_account_number.getText().toString().trim());
                        bundle.putString("amount", edit_amount.getText().toString().trim());
                        bundle.putString("key_circle", key_circle);
                        bundle.putString("value_circle", value_circle);
                        bundle.putString("key_operator", key_operator);
                        bundle.putString("value_operator", value_operator);
                        bundle.putString("dth", "dth");
                        bundle.putString("conversion",convertion);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,REQUEST_BROWSE_PLAN2);
                    }

                }
            }
        });

        // The circle list gets the "Select Circle" placeholder (flag "0") and the operator list
        // gets none (flag "1"). Both item listeners are registered above, before these adapters
        // are set.
        setSpinnerAdapter(spinnerCircles,"{\"data\":[{\"key\":1,\"value\":\"Andhra Pradesh\"},{\"key\":2,\"value\":\"Assam\"},{\"key\":3,\"value\":\"Bihar and Jharkhand\"},{\"key\":4,\"value\":\"Chennai\"},{\"key\":5,\"value\":\"Delhi\"},{\"key\":6,\"value\":\"Gujarat\"},{\"key\":8,\"value\":\" Himachal Pradesh\"},{\"key\":7,\"value\":\"Haryana\"},{\"key\":9,\"value\":\"Jammu and Kashmir\"},{\"key\":11,\"value\":\"Kerala\"},{\"key\":10,\"value\":\"Karnataka\"},{\"key\":12,\"value\":\"Kolkata\"},{\"key\":13,\"value\":\"Maharashtra\"},{\"key\":14,\"value\":\"Madhya Pradesh and Chhattisgarh\"},{\"key\":15,\"value\":\"Mumbai\"},{\"key\":16,\"value\":\"North East India \"},{\"key\":17,\"value\":\"Odisha\"},{\"key\":18,\"value\":\"Punjab\"},{\"key\":19,\"value\":\"Rajasthan\"},{\"key\":20,\"value\":\"Tamil Nadu\"},{\"key\":21,\"value\":\"Uttar Pradesh(East)\"},{\"key\":22,\"value\":\"Uttar Pradesh (West)\"},{\"key\":23,\"value\":\"West Bengal\"}]}","0");
        setSpinnerAdapter(spinnerDth,"{\"data\":[{\"key\":18,\"value\":\"Dish TV DTH\"},{\"key\":19,\"value\":\"Tata Sky DTH\"},{\"key\":20,\"value\":\"Big TV DTH\"},{\"key\":21,\"value\":\"Videocon DTH\"},{\"key\":22,\"value\":\"Sun DTH\"},{\"key\":23,\"value\":\"Airtel DTH\"}]}","1");
        return view;
    }
    /**
     * Builds a RechargeModel list from a JSON object whose "data" array holds key/value pairs, and
     * attaches it to the spinner through a RechargeAdapter. Numeric keys come back from optString
     * as text, so 18 becomes "18", the form the key checks elsewhere compare against. listData,
     * jsonObject, jsonArray and model are fields replaced on each call, so after onCreateView they
     * hold the operator list's data.
     */
    private void setSpinnerAdapter(Spinner spinner, String data,String selectFlag) {
        listData = new ArrayList<RechargeModel>();
        try {
            jsonObject = new JSONObject(data);
            jsonArray = jsonObject.getJSONArray("data");
            // Flag "0" puts a placeholder first whose key and value are both "Select Circle", and
            // any other flag adds none.
            if(selectFlag.matches("0"))
            {
                model= new RechargeModel();
                model.setKey("Select Circle");
                model.setValue("Select Circle");
                listData.add(model);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                model= new RechargeModel();
                model.setKey(object.optString("key"));
                model.setValue(object.optString("value"));
                listData.add(model);
            }
        } catch (JSONException e) {
            // On malformed JSON the trace is printed and the spinner still gets whatever entries
            // were read before the error, possibly none.
            e.printStackTrace();
        }
        adapter = new RechargeAdapter(getActivity(),listData);
        spinner.setAdapter(adapter);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("in dth","0");
        // Handles a browse result only when it comes back with RESULT_OK. The amount extra fills
        // edit_amount and the cursor moves to the end, and a missing intent or extra is swallowed
        // by the empty catch.
        if (requestCode == REQUEST_BROWSE_PLAN && resultCode == getActivity().RESULT_OK){
            try {
                String selectedAmount = data.getStringExtra("amount");
                edit_amount.setText(selectedAmount);
                edit_amount.setSelection(edit_amount.getText().length());
            } catch (Exception e) {
            }

        }
        else {
            // Reached by every other result, whatever its request code or status, including
            // confirmation results.
            Log.e("in dth","1");
            try {
                // A null data intent throws here and the catch falls back to "other", so a result
                // that carries no intent also leads to HomeFragment.
                intent_type=data.hasExtra("type") ? data.getStringExtra("type") : "other";
            }
            catch(Exception ex)
            {
                intent_type="other";
            }

            Log.e("in dth",""+intent_type);

            // Only "back" keeps this fragment on screen. Otherwise HomeFragment, given type "dth",
            // replaces content_navigation_home, and the step is added to the back stack under
            // "home".
            if(!intent_type.matches("back"))
            {
                Fragment fragment;
                fragment =new HomeFragment();
                Bundle args = new Bundle();
                args.putString("type", "dth");
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                fragmentTransaction.commit();
            }
        }

    }
    /**
     * Checks presence only and stops at the first failure. An empty account number, or an amount
     * that is empty or just ".", sets an error on that field and returns false. Per-operator
     * formats are checked by the proceed handler afterwards.
     */
    private boolean validate() {
        if (edit_account_number.getText().toString().trim().isEmpty()) {
            edit_account_number.setError("Provide a DTH No");
            return false;
        }
        if (edit_amount.getText().toString().trim().isEmpty() || edit_amount.getText().toString().trim().equals(".")) {
            edit_amount.setError("Provide an amount to recharge");
            return false;
        }
        return true;
    }
    /**
     * Multiplies the trimmed amount by the sell price in convertion and formats the product to two
     * decimals, so "250" with "1.2" gives "300.00". Callers must ensure convertion is non-null and
     * handle NumberFormatException for non-numeric text, as the amount watcher does.
     */
    private String CalculateAed()
    {
        double aed_before=Double.parseDouble(edit_amount.getText().toString().trim());
        double aed_convertion=Double.parseDouble(convertion);
        double aedfinal = aed_before*aed_convertion;
        String aed_value = String.format("%.2f", aedfinal);
        return aed_value;
    }
    /**
     * Posts the current operator key, the user id, the fixed type "dth", the stored token (an
     * empty string when none) and the device id, showing the progress bar meanwhile. The method
     * returns at once, and the reply is handled in the callback.
     */
    void getSellPrice()
    {
        progressBar.setVisibility(View.VISIBLE);
        final HashMap<String,String> map = new HashMap<>();
        map.put("operator_id",key_operator);
        map.put("user_id", userId);
        map.put("operator_type", "dth");
        map.put("access_token", sharedPreferences.getString("token",""));
        map.put("device_id", generalFunctions.getDeviceID());

        Log.e("data sell",""+key_operator);

        HTTPRequest2 httpRequest = new HTTPRequest2(context, map, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                Log.e("resultttt sell", "" + jsonObject);
                // The progress bar is hidden only here, and onConnectionFailed leaves it as it is.
                progressBar.setVisibility(View.GONE);


                // A reply without sellprice leaves convertion unchanged. Otherwise the new value
                // replaces it for CalculateAed and for the next ConfirmationActivity bundle.
                if (jsonObject.has("sellprice")) {
                    try {
                        convertion = jsonObject.getString("sellprice");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onConnectionStarted() {

            }
            @Override
            public void onConnectionFailed() {

            }
        });
        // Starts the request, and convertion changes later, only when onCompleted runs.
        httpRequest.execute("https://recharge-api.example/Hipay_api/getCommissionValue");
    }
}
