/*
 * Collects a landline number, an amount and, for some operators, an account number, shows a
 * converted price while the amount is typed, and hands the checked entries to a confirmation
 * screen. onCreateView reads the user id, conversion rate and surcharge from shared preferences,
 * fills the operator spinner from a fixed JSON list through setSpinnerAdapter, and wires three
 * listeners. The spinner listener keeps key_operator, value_operator and operator in step with the
 * chosen row, and validate and the proceed button both depend on operator. When the confirmation
 * screen returns, onActivityResult replaces this fragment with the home fragment unless the
 * result's "type" is "back".
 */
package layout;

import Adapter.RechargeAdapter;

import Global.GlobalDeclarations;

import Model.RechargeModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.pelberen.ConfirmationActivity;
import com.pelberen.HomeFragment;
import com.pelberen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Landline_Fragment extends Fragment {
    private EditText edit_telephone_number, edit_amount, edit_account_number;
    private Spinner spinnerOperator, spinnerCircles;
    private String key_operator, value_operator, key_circle, value_circle;
    private Context context;
    View view;
    private Button button_proceed;
    String operator, optional;
    private SharedPreferences sharedPreferences;
    private RechargeAdapter adapter;
    /**
     * Request code for the confirmation screen; onActivityResult handles every result the same way
     * and does not compare this code.
     */
    private final int REQUEST_BROWSE_PLAN2 = 3;
    TextView aed_val;
    JSONObject jsonObject;
    JSONArray jsonArray;
    ArrayList<RechargeModel> listData;
    RechargeModel model;
    /**
     * convertion and surcharge stay as the strings stored in preferences and are parsed again by
     * CalculateAed on every change to the amount; convertion is also passed on to the confirmation
     * screen as "conversion".
     */
    String user_id, convertion, surcharge;
    Double sur_charge;
    /**
     * Holds the "type" extra of the last result; "other" stands for any result without one.
     */
    String intent_type = "other";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_menu__landline, null);
        context = getActivity();

        // These defaults match the first row of the list built at the end of onCreateView, so
        // operator and value_operator already hold that row's values before the spinner reports a
        // selection.
        key_circle = "1";
        value_circle = "Andhra Pradesh";
        key_operator = "42";
        value_operator = "Airtel Landline";
        operator = "AL";
        // Read once per view creation; any of these three values is null if it was never stored.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id",null);
        convertion = sharedPreferences.getString("sellprice",null);
        surcharge = sharedPreferences.getString("surcharge",null);
        spinnerOperator = (Spinner) view.findViewById(R.id.spinner_operator);

        edit_amount = (EditText) view.findViewById(R.id.edit_amount);
        edit_telephone_number = (EditText) view.findViewById(R.id.edit_telephone_number);
        edit_account_number = (EditText) view.findViewById(R.id.edit_account_number);
        button_proceed = (Button) view.findViewById(R.id.button_proceed_payment);
        aed_val = (TextView)view.findViewById(R.id.edit_aed);

        spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Every row comes from setSpinnerAdapter, so the cast holds; the key is the JSON
                // number in text form, for example "37".
                RechargeModel model1 = (RechargeModel) parent.getItemAtPosition(position);
                key_operator = model1.getKey();
                value_operator = model1.getValue();
                operator = model1.getCode();
                // BSNL and MTNL landlines also need an account number
                if (key_operator.equals("37") || key_operator.equals("41")) {
                    edit_account_number.setVisibility(View.VISIBLE);
                } else {
                    edit_account_number.setVisibility(View.GONE);
                }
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
                // An empty field shows 0.0 directly, because parsing an empty string would throw.
                // So does text that is not yet a number, such as a lone ".".
                if (edit_amount.getText().toString().length() > 0) {
                    try {
                        String aed_val2 = CalculateAed();
                        aed_val.setText("SAR :"+aed_val2);
                    } catch (NumberFormatException e) {
                        aed_val.setText("SAR :0.0");
                    }
                } else {
                    aed_val.setText("SAR :0.0");
                }
            }
        });
        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("here","11");
                try {
                    // Read before validate so the bundle below can use it.
                    optional = edit_account_number.getText().toString().trim();
                }catch(Exception e){
                    optional = "null";
                }
                if (validate()) {
                    // Hides the keyboard before the confirmation screen opens.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    Intent intent = new Intent(context, ConfirmationActivity.class);
                    Bundle bundle = new Bundle();
                    // These bundle keys are what the confirmation screen receives; "dth" is always
                    // "landline" from this screen.
                    bundle.putString("number", edit_telephone_number.getText().toString().trim());
                    // matches("") is true only for the empty string, so an empty account field is
                    // sent as a null extra instead of "".
                    if(optional.matches("")){
                        optional = null;
                    }
                    bundle.putString("optional1", optional);
                    bundle.putString("amount", edit_amount.getText().toString().trim());
                    bundle.putString("operator", operator);
                    bundle.putString("dth", "landline");
                    bundle.putString("value_operator",value_operator);
                    bundle.putString("conversion",convertion);
                    intent.putExtras(bundle);
                    // Started for a result so that onActivityResult runs when the confirmation
                    // screen finishes.
                    startActivityForResult(intent, REQUEST_BROWSE_PLAN2);
                }
            }
        });
        // The operator list is fixed in code; each entry gives the key the spinner listener tests,
        // the text sent as value_operator, and the short code that validate checks.
        setSpinnerAdapter(spinnerOperator, "{\"data\":[{\"key\":42,\"value\":\"Airtel Landline\",\"code\":\"AL\"},{\"key\":37,\"value\":\"BSNL Landline\",\"code\":\"BL\"},{\"key\":41,\"value\":\"MTNL Landline\",\"code\":\"ML\"}]}");


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the confirmation screen finishes without a result intent; the
        // NullPointerException from hasExtra is caught and treated as "other".
        try {
            if(data.hasExtra("type")) {
                intent_type = data.getStringExtra("type");
            } else{
                intent_type = "other";
            }
        } catch (Exception e) {
            intent_type = "other";
        }
        // matches is a full regex match, so only the exact text "back" keeps this screen; any
        // other value sends the user home with type "landline", and the transaction is added to
        // the back stack under "home".
        if (!intent_type.matches("back")) {
            Fragment fragment = new HomeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "landline");
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
            transaction.commit();
        }
    }
    /**
     * Builds one RechargeModel per entry of "data"; optString gives "" for a missing field and
     * turns numbers into text, so key 42 becomes "42". On a JSONException the rows parsed so far
     * are kept and the adapter is still set.
     */
    private void setSpinnerAdapter(Spinner spinner, String response) {
        listData = new ArrayList<>();
        try {
            Log.d("Try : ", "Called");
            jsonObject = new JSONObject(response);
            jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobj = jsonArray.getJSONObject(i);
                model = new RechargeModel();
                model.setKey(jsonobj.optString("key"));
                model.setValue(jsonobj.optString("value"));
                model.setCode(jsonobj.optString("code"));
                listData.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new RechargeAdapter(getActivity(), listData);
        spinner.setAdapter(adapter);

    }

    /**
     * Returns (amount + surcharge) * rate to two places. With surcharge "2" and rate "0.05",
     * amount "500" gives (500 + 2) * 0.05 = "25.10", while "1200" gives (1200 + 7) * 0.05 =
     * "60.35". Number text that does not parse throws NumberFormatException.
     */
    private String CalculateAed() {
        // sur_charge is parsed fresh on each call, so the extra 5 is added at most once per
        // calculation.
        sur_charge = Double.parseDouble(surcharge);
        // amounts above 1000 carry an extra surcharge
        if(Double.parseDouble(edit_amount.getText().toString().trim())>1000){
            sur_charge = sur_charge + 5.0;
        }
        Double cnvrt_amt = (Double.parseDouble(edit_amount.getText().toString().trim()) + sur_charge) * (Double.parseDouble(convertion));
        // %.2f rounds to two decimals and formats with the default locale.
        String aed = String.format("%.2f", cnvrt_amt);
        return aed;
    }
    /**
     * Checks run in order and stop at the first failure, which sets an error on the offending
     * field. Any amount other than empty or a lone "." passes, including "0".
     */
    private boolean validate() {

        if (edit_telephone_number.getText().toString().trim().isEmpty()) {
            edit_telephone_number.setError("Provide a Land Line No");
            return false;
        }
        if (edit_amount.getText().toString().trim().isEmpty() || edit_amount.getText().toString().trim().equals(".")) {
            edit_amount.setError("Provide an amount to recharge");
            return false;
        }
        // Length rules per operator code: "ML" needs exactly 8 characters, "AL" 10 or 11, "BL"
        // exactly 10; any other code has no length check.
        if (operator.equalsIgnoreCase("ML")) {
            if (edit_telephone_number.getText().toString().trim().length() != 8) {
                edit_telephone_number.setError("Invalid number");
                return false;
            }
        }
        if (operator.equalsIgnoreCase("AL")) {
            Log.e("in", "1");
            Log.e("in", "" + edit_telephone_number.getText().toString().trim().length());
            if (edit_telephone_number.getText().toString().trim().length() < 10 || edit_telephone_number.getText().toString().trim().length() > 11) {
                Log.e("in", "2");
                edit_telephone_number.setError("Invalid number");
                return false;
            }
        }
        if (operator.equalsIgnoreCase("BL")) {
            Log.e("bl", "" + edit_telephone_number.getText().toString().trim().length());
            if(edit_telephone_number.getText().toString().trim().length() != 10){
                edit_telephone_number.setError("Invalid number");
                return false;
            }
        }
        return true;
    }
}
