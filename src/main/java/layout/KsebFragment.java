/*
 * Collects an account number, a 13-character consumer number and an amount for a bill payment. It
 * shows the amount converted to SAR as the user types and passes the three values to
 * KsebConfirmActivity. The conversion rate and base surcharge are read as strings from shared
 * preferences when the view is created, and the amount watcher recomputes the converted value
 * through CalculateAed on every edit. The proceed button runs validate first and starts the
 * confirmation screen only when it returns true.
 */
package layout;

import Adapter.RechargeAdapter;

import Global.GlobalDeclarations;

import Model.RechargeModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelberen.KsebConfirmActivity;
import com.pelberen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KsebFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Recomputed from the stored surcharge string on each CalculateAed call, so the extra 5 for
     * large amounts never builds up across edits.
     */
    Double sur_charge;
    private String mParam1;
    private String mParam2;
    JSONArray jsonArray;
    JSONObject jsonObject;
    private Button button_proceed;
    private TextView text_browse_plan,aed_val;
    private String key_operator,value_operator,value_circle,key_circle,surcharge;
    private EditText edit_amount,edit_account_number,edit_consumer_number;
    private Spinner spinnerCircles,spinnerDth;
    private Context context;
    private String convertion;
    private final int REQUEST_BROWSE_PLAN = 3;
    ArrayList<RechargeModel> listData;
    private SharedPreferences sharedPreferences;
    View rootview;
    RechargeModel model;
    private RechargeAdapter adapter;
    InputMethodManager inputMethodManager;


    private OnFragmentInteractionListener mListener;

    public KsebFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment KsebFragment.
     */
    public static KsebFragment newInstance(String param1, String param2) {
        KsebFragment fragment = new KsebFragment();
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
         rootview=inflater.inflate(R.layout.fragment_kseb, container, false);
        edit_amount = (EditText) rootview.findViewById(R.id.edit_amount);
        edit_account_number = (EditText) rootview.findViewById(R.id.mobile_number);
        edit_consumer_number = (EditText) rootview.findViewById(R.id.consumer_no);
        button_proceed = (Button) rootview.findViewById(R.id.button_proceed_recharge);
        aed_val = (TextView) rootview.findViewById(R.id.edit_aed);
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // Both values stay strings and are parsed on every recalculation; a changed preference
        // takes effect only when the view is created again.
        convertion = sharedPreferences.getString("ksebprice", null);
        surcharge= sharedPreferences.getString("surcharge", null);
        Log.e("kseb_price",""+convertion);

        // Focuses the account field and forces the soft keyboard open so typing can start at once.
        edit_account_number.requestFocus();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(edit_account_number.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        button_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_account_number.getText().toString().trim();
                if (validate()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard forced open above before starting the confirmation
                    // activity.
                    imm.hideSoftInputFromWindow(rootview.getWindowToken(), 0);
                    Intent intent = new Intent(getContext(), KsebConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    // All three extras are the trimmed field texts; the confirmation activity
                    // reads them under the keys number, amount and consumer.
                    bundle.putString("number", edit_account_number.getText().toString().trim());
                    bundle.putString("amount", edit_amount.getText().toString().trim());
                    bundle.putString("consumer", edit_consumer_number.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        edit_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows 0.0 instead of calling CalculateAed, because parseDouble
                // throws on an empty string.
                if (edit_amount.getText().toString().length() > 0) {
                    String dub = CalculateAed().toString();
                    aed_val.setText("SAR :" + dub);
                } else {
                    aed_val.setText("SAR :" + "0.0");
                }

            }
        });


        return rootview;
    }
    // (amount + surcharge, plus 5 above 1000) converted with the stored rate
    private String CalculateAed() {
        // With surcharge 10 and rate 0.05, amount 500 gives (500+10)*0.05 = "25.50", while amount
        // 1200 crosses 1000 and gives (1200+15)*0.05 = "60.75".
        Log.e("kseb","1");
        Log.e("kseb2",""+edit_amount.getText().toString().trim());
        // A text parseDouble rejects, such as ".", throws NumberFormatException, and a missing
        // surcharge or ksebprice preference makes parseDouble(null) throw.
        sur_charge = Double.parseDouble(surcharge);
        if(Double.parseDouble(edit_amount.getText().toString().trim())>1000)
        {
            sur_charge = sur_charge + 5.0;
        }

        Double aed = (Double.parseDouble(edit_amount.getText().toString().trim())+sur_charge) * Double.parseDouble(convertion);
        // Rounds to two decimals using the default locale, so the decimal separator follows the
        // device settings.
        return String.format("%.2f", aed);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    private boolean validate() {
        // Checks run in order and stop at the first failure, marking only that field with an
        // error.
        if(edit_account_number.getText().toString().trim().isEmpty()) {
            edit_account_number.setError("Provide a consumer No");
            return false;
        }

       else if (edit_consumer_number.getText().toString().trim().length() != 13) {
            edit_consumer_number.setError("Invalid consumer number");
            return false;
        }
        else if(edit_amount.getText().toString().trim().isEmpty()) {
            edit_amount.setError("Provide an amount");
            return false;
        }

        else if(edit_consumer_number.getText().toString().trim().isEmpty()) {
            edit_amount.setError("Provide a valid consumer number");
            return false;
        }
        return true;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
