/*
 * Collects a data card number, amount, circle and operator for a prepaid recharge and forwards
 * them to ConfirmationActivity. onCreateView sets default circle and operator keys, wires spinner
 * listeners that overwrite those keys from the chosen RechargeModel, and fills both spinners from
 * built-in JSON lists through setSpinnerAdapter. The proceed button runs validate and, only when
 * both fields are filled, bundles the values with the stored "sellprice". onActivityResult copies
 * an amount returned for request code 1 with result code 2 into the amount field.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.RechargeAdapter;

import Global.GlobalDeclarations;

import Model.RechargeModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelberen.ConfirmationActivity;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data_card_Fragment extends Fragment {

    private Spinner spinnerCircles,spinnerOperator;
    private RadioGroup radioGroup;
    private EditText edit_number,edit_amount;
    private Button button_proceed;
    private Context context;
    /**
     * Checked radio id, read once in onCreateView to pick the spinner lists.
     */
    private int selected_radio_button;
    /**
     * These mirror the current spinner selections; the defaults set in onCreateView equal the
     * first entry of each built-in list.
     */
    private String key_circle,value_circle,key_operator,value_operator;
    /**
     * listData, model, jsonArray and jsonObject are replaced on each setSpinnerAdapter call, so
     * after onCreateView they hold the operator list's data.
     */
    ArrayList<RechargeModel> listData;
    RechargeModel model;
    JSONArray jsonArray;
    JSONObject jsonObject;
    private RechargeAdapter adapter;
    ConnectionDetector cd;
    GeneralFunctions gnfn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu__data_card, container, false);
        // Kept for building the Intent inside the click listener.
        context=getActivity();
        // These defaults are used if the spinners never report a selection.
        key_circle = "1";//default circle for spinner
        value_circle = "Andhra Pradesh";
        key_operator = "4";//default operator for spinner
        value_operator = "Reliance NetConnect+";
        /** Getting All the Views from XML file */
        spinnerCircles = (Spinner) view.findViewById(R.id.spinner_circles);
        spinnerOperator = (Spinner) view.findViewById(R.id.spinner_operator);
        radioGroup = (RadioGroup) view.findViewById(R.id.recharge_mode);
        edit_number = (EditText)view.findViewById(R.id.edit_data_card_number);
        edit_amount = (EditText)view.findViewById(R.id.edit_amount);
        button_proceed = (Button)view.findViewById(R.id.button_proceed_recharge);
        /** Initialising Views & Network connectivity*/
        cd= new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());

        // The listener ignores changes, so switching modes later does not reload the spinners.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        spinnerCircles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner items are the RechargeModel objects built in setSpinnerAdapter, so key
                // and value are the parsed strings.
                RechargeModel model = (RechargeModel)(parent.getItemAtPosition(position));
                key_circle = model.getKey();
                value_circle = model.getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validate passes; it marks the first empty field.
                if(validate()) {
                                      /** If all Validations were successful*/
                    Intent intent = new Intent(context, ConfirmationActivity.class);
                                      /** Sending data to ConfirmationActivity */
                    Bundle bundle = new Bundle();
                    bundle.putString("number", edit_number.getText().toString().trim());
                    bundle.putString("amount", edit_amount.getText().toString().trim());
                    bundle.putString("key_circle", key_circle);
                    bundle.putString("value_circle", value_circle);
                    bundle.putString("key_operator", key_operator);
                    bundle.putString("value_operator", value_operator);
                    // The mode is always sent as "prepaid", whatever radio button is checked.
                    bundle.putString("post_pre", "prepaid");
                    // "conversion" carries the stored "sellprice", or null if none was ever saved.
                    bundle.putString("conversion", getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE).getString("sellprice", null));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RechargeModel model = (RechargeModel) parent.getItemAtPosition(position);
                key_operator = model.getKey();
                value_operator = model.getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The switch has only a default branch, so every checked id, including -1 for none, loads
        // the same lists.
        selected_radio_button = radioGroup.getCheckedRadioButtonId();
        /** Getting which radio button is selected */
        switch (selected_radio_button){
            default:
                /** Default values */
                setSpinnerAdapter(spinnerCircles, "{\"data\":[{\"key\":1,\"value\":\"Andhra Pradesh\"},{\"key\":2,\"value\":\"Assam\"},{\"key\":3,\"value\":\"Bihar and Jharkhand\"},{\"key\":4,\"value\":\"Chennai\"},{\"key\":5,\"value\":\"Delhi\"},{\"key\":6,\"value\":\"Gujarat\"},{\"key\":8,\"value\":\" Himachal Pradesh\"},{\"key\":7,\"value\":\"Haryana\"},{\"key\":9,\"value\":\"Jammu and Kashmir\"},{\"key\":11,\"value\":\"Kerala\"},{\"key\":10,\"value\":\"Karnataka\"},{\"key\":12,\"value\":\"Kolkata\"},{\"key\":13,\"value\":\"Maharashtra\"},{\"key\":14,\"value\":\"Madhya Pradesh and Chhattisgarh\"},{\"key\":15,\"value\":\"Mumbai\"},{\"key\":16,\"value\":\"North East India \"},{\"key\":17,\"value\":\"Odisha\"},{\"key\":18,\"value\":\"Punjab\"},{\"key\":19,\"value\":\"Rajasthan\"},{\"key\":20,\"value\":\"Tamil Nadu\"},{\"key\":21,\"value\":\"Uttar Pradesh(East)\"},{\"key\":22,\"value\":\"Uttar Pradesh (West)\"},{\"key\":23,\"value\":\"West Bengal\"}]}");
                setSpinnerAdapter(spinnerOperator,"{\"data\":[{\"key\":4,\"value\":\"Reliance NetConnect+\"},{\"key\":5,\"value\":\"Reliance NetConnect 3G\"},{\"key\":9,\"value\":\"Tata Photon+\"},{\"key\":13,\"value\":\"MTS Mbrowse\"}]}");
                break;
        }

        Log.d("Circle data : ","{\"data\":[{\"key\":1,\"value\":\"Andhra Pradesh\"},{\"key\":2,\"value\":\"Assam\"},{\"key\":3,\"value\":\"Bihar and Jharkhand\"},{\"key\":4,\"value\":\"Chennai\"},{\"key\":5,\"value\":\"Delhi\"},{\"key\":6,\"value\":\"Gujarat\"},{\"key\":8,\"value\":\" Himachal Pradesh\"},{\"key\":7,\"value\":\"Haryana\"},{\"key\":9,\"value\":\"Jammu and Kashmir\"},{\"key\":11,\"value\":\"Kerala\"},{\"key\":10,\"value\":\"Karnataka\"},{\"key\":12,\"value\":\"Kolkata\"},{\"key\":13,\"value\":\"Maharashtra\"},{\"key\":14,\"value\":\"Madhya Pradesh and Chhattisgarh\"},{\"key\":15,\"value\":\"Mumbai\"},{\"key\":16,\"value\":\"North East India \"},{\"key\":17,\"value\":\"Odisha\"},{\"key\":18,\"value\":\"Punjab\"},{\"key\":19,\"value\":\"Rajasthan\"},{\"key\":20,\"value\":\"Tamil Nadu\"},{\"key\":21,\"value\":\"Uttar Pradesh(East)\"},{\"key\":22,\"value\":\"Uttar Pradesh (West)\"},{\"key\":23,\"value\":\"West Bengal\"}]}");
        return view;
    }

    /**
     * Parses the "data" array into RechargeModel rows and sets a new RechargeAdapter on the given
     * spinner; on a JSONException the rows parsed before the error are kept and the spinner still
     * gets an adapter, possibly empty.
     */
    private void setSpinnerAdapter(Spinner spinner,String string) {
        listData = new ArrayList<>();
        try {
            Log.d("Try : ", "Called");
            jsonObject = new JSONObject(string);
            jsonArray = jsonObject.getJSONArray("data");
            Log.d("Array Value : ", jsonArray.toString());
            Log.d("Array size : ", "" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                model = new RechargeModel();
                // optString turns the numeric key 1 into the string "1".
                model.setKey(object.optString("key"));
                model.setValue(object.optString("value"));

                listData.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new RechargeAdapter(getActivity(), listData);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 2 for request 1 is handled; the returned "amount" extra
                // replaces the amount field's text.
                if (resultCode == 2) {
                    Log.d("if : ", "called");
                    String amount = data.getStringExtra("amount");
                    Log.d("Amount : ", amount);
                    edit_amount.setText(amount);
                }
                break;
        }
    }

    /**
     * Checks the number before the amount and reports only the first empty one; trimming means
     * whitespace-only input counts as empty.
     */
    private boolean validate(){
        if(edit_number.getText().toString().trim().isEmpty()){
            edit_number.setError("Provide a Data card No");
            return false;
        } else
        if(edit_amount.getText().toString().trim().isEmpty()){
            edit_amount.setError("Provide an amount to recharge");
            return false;
        }
        return true;
    }
}
