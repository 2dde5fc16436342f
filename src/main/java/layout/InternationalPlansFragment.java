/*
 * Shows a list of international top-up plans parsed from a JSON string passed in the fragment
 * arguments, then lets the user pick one, enter a mobile number and amount, and opens
 * InternationalConfirmationActivity. onCreate reads the arguments, and onCreateView parses
 * products.Items into InternationalModel rows shown through InterAdapter. A list click sets
 * select_flag and copies that plan's SKU, send value and currencies into fields, which the proceed
 * button and OutwardSync then read. Proceed either launches confirmation at once or first posts a
 * price estimate through OutwardSync, whose onPostExecute launches it on success. Both launch
 * paths require the host activity to be NavigationHome, since they cast to it to read the balance.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.InterAdapter;

import Global.GlobalDeclarations;

import Model.InternationalModel;

import Service.APIResponse;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.InternationalConfirmationActivity;
import com.pelberen.NavigationHome;
import com.pelberen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalPlansFragment extends Fragment {

    /**
     * Only these two keys are constants; onCreate also reads the literal keys "param3", "iso",
     * "param4" and "provider".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * These fields are filled by the list click and read later by the proceed button and
     * OutwardSync, so they hold whatever plan was clicked last.
     */
    String amount, send_value,currencyIso,provider_code,receive_currencyIso,st;
    ListView lv;
    Button proceed, edit;
    EditText amt;
    TextView plan,code;
    JSONArray con_lst;
    JSONArray pro_array;
    ArrayAdapter<String> adapter2;
    List<String> provider = new ArrayList<String>();
    JSONObject jsonResult;
    JSONObject product;
    JSONArray plans;
    String DefaultDisplayText;
    JSONObject ResultData;
    String amount_send;
    String country_code, country_name, iso_code,num,adding_val,SkuCode,est_amount,usd_convertion;
    /**
     * "1" after a list item is clicked and "0" after Edit; proceed checks it before any
     * validation.
     */
    String select_flag = "0";
    EditText edit_mobile_num;
    ImageView con_flag;
    /**
     * Holds one entry per parsed item in the same order as the plans array, so a ListView position
     * indexes both.
     */
    private ArrayList<InternationalModel> planList;
    String max_val,min_val;
    String url,iso,err;
    private InterAdapter adapter;
    SharedPreferences sharedPreferences;
    View rootview;
    private OnFragmentInteractionListener mListener;

    JSONObject est;
    GeneralFunctions gnfn;
    Double balance;



    public InternationalPlansFragment() {
    }
    /**
     * Stores only param1 and param2; the other keys onCreate reads must be added to the arguments
     * by the caller, otherwise those fields stay null.
     */
    public static InternationalPlansFragment newInstance(String param1, String param2) {
        InternationalPlansFragment fragment = new InternationalPlansFragment();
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
            // The ARG_PARAM2 value is used as the country dialling code shown beside the number
            // field, not stored in mParam2.
            country_code= getArguments().getString(ARG_PARAM2);
            country_name=getArguments().getString("param3");
            iso_code=getArguments().getString("iso");
            num = getArguments().getString("param4");
            provider_code=getArguments().getString("provider");
            Log.e("iso",""+iso_code);
        }
        try {
            ResultData=new JSONObject(mParam1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootview = inflater.inflate(R.layout.fragment_international_plans, container, false);

        planList=new ArrayList<InternationalModel>();



        lv = (ListView)rootview.findViewById(R.id.intl_plns);
        edit_mobile_num = (EditText)rootview.findViewById(R.id.number);
        amt = (EditText)rootview.findViewById(R.id.amount);
        proceed = (Button)rootview.findViewById(R.id.proceed);
        edit = (Button)rootview.findViewById(R.id.edit);
        plan = (TextView)rootview.findViewById(R.id.plan);

        code = (TextView)rootview.findViewById(R.id.code);
        con_flag = (ImageView)rootview.findViewById(R.id.con_flag);
        edit.setVisibility(View.GONE);

        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"Manjari-Bold.ttf");
        edit_mobile_num.setTypeface(type);
        amt.setTypeface(type);
        plan.setTypeface(type);
        code.setTypeface(type);

        gnfn=new GeneralFunctions(getContext());
        // Holds the "token" value that OutwardSync sends as access_token.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        edit_mobile_num.setText(num);


        // Expects {"products":{"Items":[...]}}, where each item has DefaultDisplayText, Maximum
        // and Minimum objects with ReceiveValue and SendValue, and ValidityPeriodIso. A
        // JSONException on any item ends the loop, so planList keeps the items before it and drops
        // the rest.
        try {


            jsonResult = new JSONObject(mParam1);
            product = jsonResult.getJSONObject("products");
            plans = product.getJSONArray("Items");

            for(int i=0;i<plans.length();i++){



                JSONObject obj = plans.getJSONObject(i);
                // The field is reused, so after this loop it holds the last item's text until a
                // list click reassigns it.
                DefaultDisplayText = obj.getString("DefaultDisplayText");
                JSONObject max = obj.getJSONObject("Maximum");
                JSONObject min = obj.getJSONObject("Minimum");




                InternationalModel p = new InternationalModel();
                p.setKey(DefaultDisplayText);
                // Value holds the maximum receive value and Min the minimum; the click handler
                // copies both so proceed can compare them.
                p.setValue(max.getString("ReceiveValue"));
                p.setMin(min.getString("ReceiveValue"));
                p.setMinSend(min.getString("SendValue"));
                p.setMaxSend(max.getString("SendValue"));
                p.setValidity(obj.getString("ValidityPeriodIso"));


               planList.add(p);
            }

        }
        catch (JSONException e)
        {
            Log.e("exception",""+e);
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the list shows whatever rows were parsed, possibly
        // none.
        setAdapter();


        proceed.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Tapping proceed before picking a plan only shows the toast below.
                if (select_flag.matches("1")) {


                    if (validate()) {

                        // Fixed-value plans go straight to confirmation; ranged plans need a price estimate first
                        if (amount_send.matches(min_val)) {

                            // Casting to NavigationHome throws ClassCastException if another
                            // activity hosts this fragment. The 1.5 threshold is inclusive: a
                            // balance of 1.5 proceeds, while 1.49 shows the low-balance toast.
                            balance = ((NavigationHome)getActivity()).getBalance();

                            if(balance>=1.5) {
                                Intent intent = new Intent(getContext(), InternationalConfirmationActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_mobile_num.getText().toString().trim());
                                bundle.putString("amount", amt.getText().toString());
                                bundle.putString("sk", SkuCode);
                                // On this path send_value is the plan's Maximum.SendValue from the
                                // click; the estimate path sends the estimated Price.SendValue
                                // instead.
                                bundle.putString("send_value", send_value);
                                bundle.putString("currency", currencyIso);
                                bundle.putString("ciso",receive_currencyIso);
                                bundle.putString("country_code", country_code);
                                bundle.putString("DefaultDisplayText", DefaultDisplayText);
                                bundle.putString("iso_code", iso_code);
                                bundle.putString("provider_code",provider_code);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                            } else {
                                Toast.makeText(getActivity(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // Read on the UI thread before the task starts, because doInBackground
                            // runs on a worker thread and reads only this field.
                            est_amount=amt.getText().toString();
                            new OutwardSync().execute("https://backend.example/app/Api/estimatePrices");
                        }
                    }
                } else {

                    Toast.makeText(getActivity(), "Select a plan from the list", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Returns to the plan list and resets select_flag, so proceed refuses until a new plan is
        // picked. The SKU and currency fields from the earlier pick stay set until the next click.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edit.setVisibility(View.GONE);

                select_flag = "0";
                lv.setVisibility(View.VISIBLE);
                plan.setVisibility(View.VISIBLE);
                edit_mobile_num.setVisibility(View.GONE);
                code.setVisibility(View.GONE);
                amt.setVisibility(View.GONE);

            }
        });

        // The position indexes planList directly because the adapter was built from that same
        // list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                select_flag = "1";


                InternationalModel json = planList.get(position);

                String.valueOf(lv.getItemAtPosition(position)).split(".");
                amount = String.valueOf(lv.getItemAtPosition(position));


                edit.setVisibility(View.VISIBLE);


                lv.setVisibility(View.GONE);
                plan.setVisibility(View.GONE);

                // Builds the flag drawable name from the country name with spaces removed and
                // lowercased, so "South Africa" becomes "southafrica". getIdentifier returns 0
                // when no drawable has that name.
                String str = country_name.replace(" ", "").toLowerCase();

                int drawableId = getContext().getResources().getIdentifier("drawable/" + str, null, getContext().getPackageName());

                con_flag.setImageResource(drawableId);
                // A key containing "-" is treated as a range, and the user types the amount, with
                // a hint such as "Amount B/W 5 - 50". Otherwise the amount is prefilled with the
                // plan's minimum receive value.
                if (json.getKey().contains("-")) {
                    edit_mobile_num.setVisibility(View.VISIBLE);
                    code.setVisibility(View.VISIBLE);
                    con_flag.setVisibility(View.VISIBLE);
                    code.setText(country_code);
                    amt.setVisibility(View.VISIBLE);

                    amt.setHint("Amount B/W " + json.getKey());
                } else {
                    edit_mobile_num.setVisibility(View.VISIBLE);
                    code.setVisibility(View.VISIBLE);
                    con_flag.setVisibility(View.VISIBLE);
                    code.setText(country_code);
                    amt.setVisibility(View.VISIBLE);
                    amt.setText(json.getMin());
                }





                try {



                    // Searches the raw plans array again because planList does not keep SkuCode or
                    // the currency codes. Matching is by display text, so if two items share a
                    // text the first one wins.
                    for (int i = 0; i < plans.length(); i++) {

                        JSONObject obj = plans.getJSONObject(i);
                        DefaultDisplayText = obj.getString("DefaultDisplayText");

                        Log.e("details",""+obj);
                        // The loop stops at the picked plan, so DefaultDisplayText stays its text.
                        if (DefaultDisplayText.equals(json.getKey())) {

                            JSONObject max = obj.getJSONObject("Maximum");


                            // amount_send is the maximum and min_val the minimum receive value;
                            // proceed compares these to choose the direct or estimate path.
                            amount_send=json.getValue();
                            min_val=json.getMin();
                            SkuCode=obj.getString("SkuCode");


                            // The send value and both currency codes are always taken from the
                            // Maximum object, even for ranged plans.
                            send_value=max.getString("SendValue");
                            currencyIso=max.getString("SendCurrencyIso");
                            receive_currencyIso=max.getString("ReceiveCurrencyIso");
                            break;



                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        return rootview;
    }






    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Checks run in a fixed order: empty number, leading zero, empty amount, then a number shorter
     * than 5 characters. The first failure marks its field and returns false. For example,
     * "0123456" fails on the leading zero and "1234" fails on length. The amount is not checked to
     * be numeric or within the plan's range.
     */
    private boolean validate() {


        if (edit_mobile_num.getText().toString().trim().isEmpty()) {
            edit_mobile_num.setError("Provide a Mob No");
            return false;
        } else if (edit_mobile_num.getText().toString().trim().startsWith("0")) {
            edit_mobile_num.setError("Invalid number");
            return false;
        }else if (amt.getText().toString().trim().isEmpty()) {
            amt.setError("Provide an amount to recharge");
            return false;
        } else if(edit_mobile_num.getText().toString().trim().length()<5) {
            edit_mobile_num.setError("Provide a valid number");
            return false;
        }else
            return true;
    }

    private void setAdapter() {
        adapter = new InterAdapter(getContext(), planList);
        lv.setAdapter(adapter);
    }

    /**
     * Both launch paths use this request code; onActivityResult ignores the result.
     */
    private final int REQUEST_BROWSE_PLAN = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Posts a price estimate for the chosen SKU and typed amount on a worker thread, then, back on
     * the UI thread, opens confirmation or shows an error toast.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String,String>> {

        /**
         * Created when the task is constructed on the UI thread, so getContext() is read while the
         * fragment is attached.
         */
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set Cancelable as False
            prgDialog.setMessage("Please wait...");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
        @Override
        protected HashMap<String, String> doInBackground(Object... arg0) {

            // OutwardSyncJSON returns a map whose "Status" and "Result" entries onPostExecute
            // reads.
            JsonParser httpJsonParser = new JsonParser(getContext());

            JSONObject data = new JSONObject();
            try {
                data.put("amount",est_amount);
                data.put("SkuCode",SkuCode);
                data.put("currencyIso",receive_currencyIso);
                // Falls back to an empty token when none is stored.
                data.put("access_token", sharedPreferences.getString("token", ""));
                data.put("device_id",gnfn.getDeviceID());
                Log.e("post data_error","amount=" + est_amount + ", SkuCode=" + SkuCode + ", currencyIso=" + receive_currencyIso);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, String> response = httpJsonParser.OutwardSyncJSON("https://backend.example/server/api/estimatePrices",data);

            return response;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> feedback) {
            super.onPostExecute(feedback);

            prgDialog.dismiss();
            // A null map gets the generic retry toast.
            if (feedback != null) {

                Log.e("result_error","1");
                String status = feedback.get("Status");
                String result = feedback.get("Result");

                // status must be the exact name of an APIResponse constant, because Enum.valueOf
                // throws for any other string and for null.
                if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {

                    try {
                        // Overwrites jsonResult with the estimate response; the list is unaffected
                        // because the plans array and planList were already taken from the earlier
                        // parse.
                        jsonResult = new JSONObject(result);
                        JSONArray arr = jsonResult.getJSONArray("Items");

                        // Only the first item of Items is examined, and a ResultCode of "1" means
                        // the estimate succeeded.
                        est = arr.getJSONObject(0);
                        st= est.getString("ResultCode");

                        if (st.matches("1")) {
                            JSONObject price = arr.getJSONObject(0);

                            JSONObject object= price.getJSONObject("Price");
                            // This local send_value shadows the field, so the bundle gets the
                            // estimated SendValue while the field keeps the plan's maximum.
                            String send_value=object.getString("SendValue");

                            // Same NavigationHome cast and inclusive 1.5 balance check as the
                            // direct path.
                            balance = ((NavigationHome)getActivity()).getBalance();

                            if(balance>=1.5) {
                                Intent intent = new Intent(getContext(), InternationalConfirmationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("number", edit_mobile_num.getText().toString().trim());
                                bundle.putString("amount", amt.getText().toString());
                                bundle.putString("sk", SkuCode);
                                bundle.putString("send_value",send_value);
                                bundle.putString("currency", currencyIso);
                                bundle.putString("ciso",receive_currencyIso);
                                bundle.putString("country_code", country_code);
                                bundle.putString("DefaultDisplayText", DefaultDisplayText);
                                bundle.putString("iso_code", iso_code);
                                bundle.putString("provider_code",provider_code);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                            } else {
                                Toast.makeText(getActivity(), "Low Balance.Minimum Balance Should be 1.5 USD", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e("here_error","1");
                            // Shows the Code of the first error; if ErrorCodes is empty, err keeps
                            // the value from an earlier failure.
                            JSONArray errors= est.getJSONArray("ErrorCodes");
                            if(errors.length()>0)
                            {
                                JSONObject obj=errors.getJSONObject(0);
                                err= obj.getString("Code");

                            }
                            Toast.makeText(getContext(),err, Toast.LENGTH_SHORT).show();


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any non-OK status shows the raw Result text as the toast.
                    Toast.makeText(getContext(),result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(),"An error occured please try again .", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
