/*
 * Shows a recharge transaction history from a JSON response passed in as a fragment argument,
 * totals it, and lets the user open a receipt dialog for each row or download a PDF report.
 * onCreate parses the response string into ResultData. onCreateView then picks one of three
 * parsing paths by the flag argument (0 or 2, then 3, then any other value), fills planList with
 * RechargeHistoryModel rows, binds them through CustomAdapter8 and writes the success, failed and
 * commission totals. Tapping a row copies its fields into a Bundle, resolves an operator name from
 * the inline tables where one applies, and passes the bundle to showDialog2, whose retry button
 * forwards it to a confirmation activity. The report link runs DownloadFileFromURL, which saves
 * the file under external storage and then offers to open it through view().
 */
package layout;

import Adapter.CustomAdapter8;

import Global.GlobalDeclarations;

import Model.RechargeHistoryModel;
import Model.RechargeModel;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.ConfirmationActivity;
import com.pelberen.InternationalConfirmationActivity;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recharge_historyFragment extends Fragment {

    /**
     * Argument key for the raw JSON response string that onCreate parses.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument key for the flag that chooses how the response is read and how a tapped row
     * behaves.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Only read in onButtonPressed, which skips the call while it is null.
     */
    private transactionhist.OnFragmentInteractionListener mListener;

    ConnectionDetector connectionDetector;

    ListView listView;
    /**
     * planList backs both the list adapter and the click handler, so a tapped position indexes the
     * same row that was drawn.
     */
    private ArrayList<RechargeHistoryModel> planList,planList2;
    private CustomAdapter8 adapter;
    RechargeModel model2;
    /**
     * Shared scratch fields: jsonObject and jsonArray are reused by the history loops, the
     * click-time operator lookups and setOperatorSpinnerAdapter, so each use overwrites whatever
     * the previous one left.
     */
    JSONObject jsonObject,ResultData;
    JSONArray jsonArray;
    TextView name,topdf,user,totalView,t_amount,t_amount_aed,from_to,t_commision,t_failed,to_pdf;
    /**
     * convertion holds the sellprice preference used as the INR-to-SAR factor for the flag 0, 2
     * and 3 totals; operator and val_op are fields, so their values carry over from one tap to the
     * next.
     */
    String txt_name,txt_number,operator,data_operator,data_circles,data_prepaid,data_postpaid,data_dth,data_landline,
            paths,val_op,surcharge,convertion,url;
    private SharedPreferences sharedPreferences;
    /**
     * file_name is set by the PDF click and read both by the download task, which saves under that
     * name, and by view(), which opens the same name, so the two must stay in step.
     */
    private String file_name,folder_name,file_url,cur_value,adding_value;

    Calendar calendar = Calendar.getInstance();
    int startYear = calendar.get(Calendar.YEAR);
    int starthMonth = calendar.get(Calendar.MONTH);
    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
    String from_date,to_date;
    View rootview;
    Float total=0.0f;
    private String flag;
    /**
     * These totals start at zero each time onCreateView builds the view. Only onCreateView adds to
     * them.
     */
    Double total_amount = 0.0;
    Double total_commision = 0.0;
    Double total_failed_amount = 0.0;

    /**
     * Bundle of the receipt currently shown; the dialog's listeners read this field instead of
     * their own argument, so they act on whichever bundle showDialog2 stored last.
     */
    Bundle dialogBundle;

    /**
     * Puts param1 as the JSON response and param2 as the flag. onCreate also reads from_date and
     * to_date from the same bundle, and onCreateView uses them for the date label, so callers must
     * add those two keys to the arguments themselves.
     */
    public static Recharge_historyFragment newInstance(String param1, String param2) {
        Recharge_historyFragment fragment = new Recharge_historyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public Recharge_historyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            // ARG_PARAM2 is read into flag, not mParam2; flag is the value every later branch
            // tests.
            flag = getArguments().getString(ARG_PARAM2);
            from_date = getArguments().getString("from_date");
            to_date = getArguments().getString("to_date");
        }

        // If parsing fails the exception is only printed and ResultData stays null for
        // onCreateView.
        try {
            ResultData = new JSONObject(mParam1);
            Log.e("resulyttttt",""+ResultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every call inflates a fresh view and a new planList and resets the totals, so rebuilding
        // the view after back navigation does not double the sums or the rows.
        rootview= inflater.inflate(R.layout.fragment_recharge_history, container, false);
        listView = (ListView)rootview.findViewById(R.id.lst1);
        planList = new ArrayList<>();
        total_amount = 0.0;
        total_commision = 0.0;
        total_failed_amount = 0.0;
        t_amount        = (TextView)rootview.findViewById(R.id.t_amount);
        t_amount_aed        = (TextView)rootview.findViewById(R.id.t_amount_aed);
        t_commision     = (TextView)rootview.findViewById(R.id.t_commision);
        t_failed        = (TextView)rootview.findViewById(R.id.t_failed);
        from_to          = (TextView)rootview.findViewById(R.id.t_date);
        to_pdf          = (TextView)rootview.findViewById(R.id.pdf);

        // The sellprice preference becomes convertion, which only the flag 0, 2 and 3 totals
        // multiply by.
        sharedPreferences = getContext().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        convertion = sharedPreferences.getString("sellprice",null);
        surcharge = sharedPreferences.getString("surcharge",null);

        connectionDetector = new ConnectionDetector(getContext());

        // Circle table in the same data-array shape as the operator tables below.
        data_circles = "{\"data\":\n" +
                "[\n" +
                "\t{\"key\":1,\"value\":\"Andhra Pradesh\"},\n" +
                "\t{\"key\":2,\"value\":\"Assam\"},\n" +
                "\t{\"key\":3,\"value\":\"Bihar and Jharkhand\"},\n" +
                "\t{\"key\":4,\"value\":\"Chennai\"},\n" +
                "\t{\"key\":5,\"value\":\"Delhi\"},\n" +
                "\t{\"key\":6,\"value\":\"Gujarat\"},\n" +
                "\t{\"key\":8,\"value\":\" Himachal Pradesh\"},\n" +
                "\t{\"key\":7,\"value\":\"Haryana\"},\n" +
                "\t{\"key\":9,\"value\":\"Jammu and Kashmir\"},\n" +
                "\t{\"key\":11,\"value\":\"Kerala\"},\n" +
                "\t{\"key\":10,\"value\":\"Karnataka\"},\n" +
                "\t{\"key\":12,\"value\":\"Kolkata\"},\n" +
                "\t{\"key\":13,\"value\":\"Maharashtra\"},\n" +
                "\t{\"key\":14,\"value\":\"Madhya Pradesh and Chhattisgarh\"},\n" +
                "\t{\"key\":15,\"value\":\"Mumbai\"},\n" +
                "\t{\"key\":16,\"value\":\"North East India \"},\n" +
                "\t{\"key\":17,\"value\":\"Odisha\"},\n" +
                "\t{\"key\":18,\"value\":\"Punjab\"},\n" +
                "\t{\"key\":19,\"value\":\"Rajasthan\"},\n" +
                "\t{\"key\":20,\"value\":\"Tamil Nadu\"},\n" +
                "\t{\"key\":21,\"value\":\"Uttar Pradesh(East)\"},\n" +
                "\t{\"key\":22,\"value\":\"Uttar Pradesh (West)\"},\n" +
                "\t{\"key\":23,\"value\":\"West Bengal\"}\n" +
                "]}";

        // Operator tables: each is a JSON object whose data array maps a numeric key to a display
        // name. The click handler reparses the one that fits the row on every tap and compares its
        // keys with the row's operator field.
        data_dth = "{\"data\":\n" +
                "[\n" +
                "\t{\"key\":18,\"value\":\"Dish TV DTH\"},\n" +
                "\t{\"key\":19,\"value\":\"Tata Sky DTH\"},\n" +
                "\t{\"key\":20,\"value\":\"Big TV DTH\"},\n" +
                "\t{\"key\":21,\"value\":\"Videocon DTH\"},\n" +
                "\t{\"key\":22,\"value\":\"Sun DTH\"},\n" +
                "\t{\"key\":23,\"value\":\"Airtel DTH\"}\n" +
                "]}";

        data_prepaid = "{\"data\":\n" +
                "[\n" +
                "\t{\"key\":8,\"value\":\"Idea\"},\n" +
                "\t{\"key\":1,\"value\":\"Airtel\"},\n" +
                "\t{\"key\":2,\"value\":\"Vodafone\"},\n" +
                "\t{\"key\":3,\"value\":\"BSNL\"},\n" +
                "\t{\"key\":400,\"value\":\"Jio\"},\n" +
                "\t{\"key\":4,\"value\":\"Reliance\"},\n" +
                "\t{\"key\":6,\"value\":\"Aircel\"},\n" +
                "\t{\"key\":25,\"value\":\"MTNL\"},\n" +
                "\t{\"key\":9,\"value\":\"Tata Indicom\"},\n" +
                "\t{\"key\":11,\"value\":\"Tata Docomo\"},\n" +
                "\t{\"key\":13,\"value\":\"MTS\"},\n" +
                "\t{\"key\":14,\"value\":\"Virgin\"},\n" +
                "\t{\"key\":16,\"value\":\"Uninor\"},\n" +
                "\t{\"key\":17,\"value\":\"Videocon\"}\n" +
                "]}";


        data_postpaid = "{\"data\":\n" +
                "[\n" +
                "\t{\"key\":32,\"value\":\"Idea\"},\n" +
                "\t{\"key\":31,\"value\":\"Airtel\"},\n" +
                "\t{\"key\":33,\"value\":\"Vodafone\"},\n" +
                "\t{\"key\":36,\"value\":\"BSNL\"},\n" +
                "\t{\"key\":35,\"value\":\"Reliance\"},\n" +
                "\t{\"key\":38,\"value\":\"Tata Docomo\"}\n" +
                "]}";

        // The landline table also carries a short code, and the flag 3 click path compares the
        // row's operator field with that code instead of the key.
        data_landline = "{\"data\":\n" +
                "[\n" +
                "\t{\"key\":42,\"value\":\"Airtel Landline\",\"code\":\"AL\"},\n" +
                "\t{\"key\":37,\"value\":\"BSNL Landline\",\"code\":\"BL\"},\n" +
                "\t{\"key\":41,\"value\":\"MTNL Landline\",\"code\":\"ML\"}\n" +
                "]}";


        // String.matches requires the whole flag to match, so 0 and 2 share this path (the click
        // handler later marks them as recharge and dth), 3 is landline, and every other value,
        // including 1 and 5, is read as an international history.
        if(flag.matches("0") || flag.matches("2"))
        {
            try {
                // getJSONArray and getString throw JSONException when details, path or sellprice
                // is missing, and parseDouble throws NumberFormatException on an empty amount or
                // commission. The catch then leaves the list without an adapter.
                jsonArray  = ResultData.getJSONArray("details");
                // path is kept for the report download started from the PDF link.
                file_url = ResultData.getString("path");
                cur_value = ResultData.getString("sellprice");

                // Rows are built only when details is non-empty; an empty array leaves the list
                // without an adapter and the total labels unchanged.
                if (jsonArray.length()>0 && jsonArray!=null){

                    Log.e("hereee",""+jsonArray);
                    for (int i=0;i<jsonArray.length();i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        RechargeHistoryModel model = new RechargeHistoryModel();
                        // The model setters are filled by position rather than by name: setKey
                        // gets the mobile number, setValue the date and setdate the amount, and
                        // the click handler reads them back through the matching getters.
                        model.setKey(jsonObject.optString("mobile"));
                        model.setValue(jsonObject.optString("date"));
                        model.setdate(jsonObject.optString("amount"));
                        model.setOp(jsonObject.optString("operator"));
                        model.setType(jsonObject.optString("type"));
                        model.setCircle(jsonObject.optString("circle"));
                        // The operator is stored twice; setValueOp is the copy the click handler
                        // compares against the operator tables.
                        model.setValueOp(jsonObject.optString("operator"));
                        model.setTxn(jsonObject.optString("user_txid"));
                        model.setStatus(jsonObject.optString("status"));
                        model.setPost_pre(jsonObject.optString("post_pre"));
                        // Each row carries the response-level sellprice, which showDialog2 later
                        // uses as that receipt's conversion factor.
                        model.setSellprice(cur_value);
                        model.setCommision(jsonObject.optString("commission_applied"));
                        model.setProvider(jsonObject.optString("operator_name"));
                        model.setReason(jsonObject.optString("reason"));


                        // Worked example: a success row of 100 with commission 2 and a failed row
                        // of 50 with commission 1 give total_amount 100, total_failed_amount 50
                        // and total_commision 3. Commission is summed for every row whatever its
                        // status.
                        if (jsonObject.optString("status").equalsIgnoreCase("success") || jsonObject.optString("status").equalsIgnoreCase("complete")){
                            // Double.parseDouble throws NumberFormatException on a missing amount,
                            // since optString gives "". The catch below takes it with the
                            // JSONException.
                            total_amount = total_amount + Double.parseDouble(jsonObject.optString("amount"));
                        }else {
                            total_failed_amount = total_failed_amount + Double.parseDouble(jsonObject.optString("amount"));
                        }

                        total_commision = total_commision + Double.parseDouble(jsonObject.optString("commission_applied"));

                        planList.add(model);
                    }

                    // The adapter is set once after the loop, over the complete list.
                    setAdapter();

                    t_amount.setVisibility(View.VISIBLE);
                    // Only the success and failed sums are multiplied by convertion. With
                    // convertion 0.05 the example above shows INR 100.00, SAR 5.00, failed SAR
                    // 2.50 and commission SAR 3.00, the commission being printed as summed.
                    t_amount.setText("Total success transaction amount INR :"+String.format("%.2f",total_amount));
                    t_amount_aed.setText("Total success transaction amount SAR :"+String.format("%.2f",total_amount*Double.parseDouble(convertion)));
                    t_commision.setText("Total amount of commision  SAR :"+String.format("%.2f",total_commision));
                    t_failed.setText("Total Failed Amount SAR :"+String.format("%.2f",total_failed_amount*Double.parseDouble(convertion)));

                    // Equal dates give a single As on label, different ones a From and To range.
                    if (!from_date.matches(to_date)){
                        from_to.setText("From :"+from_date+" To :"+to_date);
                    }else {
                        from_to.setText("As on :"+from_date);
                    }

                }

            }catch (JSONException | NumberFormatException e){
                e.printStackTrace();
                Log.e("exceptiojn",""+e);
            }

        }else if (flag.matches("3"))
        {
            // Landline path: same shape as above, but the transaction id comes from agent_id,
            // optional1 is kept for the receipt bundle, and only status success counts toward
            // total_amount, so a complete row is added to the failed sum here.
            try {
                jsonArray  = ResultData.getJSONArray("details");
                file_url = ResultData.getString("path");
                cur_value = ResultData.getString("sellprice");

                if (jsonArray.length()>0 && jsonArray!=null){

                    for (int i=0;i<jsonArray.length();i++){
                    jsonObject = jsonArray.getJSONObject(i);
                    RechargeHistoryModel model = new RechargeHistoryModel();
                    model.setKey(jsonObject.optString("mobile"));
                    model.setValue(jsonObject.optString("date"));
                    model.setdate(jsonObject.optString("amount"));
                    model.setOp(jsonObject.optString("operator"));
                    model.setValueOp(jsonObject.optString("operator"));
                    model.setTxn(jsonObject.optString("agent_id"));
                    model.setStatus(jsonObject.optString("status"));
                    model.setOptional(jsonObject.optString("optional1"));
                    model.setSellprice(cur_value);
                    model.setCommision(jsonObject.optString("commission_applied"));
                    model.setProvider(jsonObject.optString("operator"));
                    model.setReason(jsonObject.optString("reason"));

                    if (jsonObject.optString("status").equalsIgnoreCase("success")){
                        total_amount = total_amount + Double.parseDouble(jsonObject.optString("amount"));
                    }else {
                        total_failed_amount = total_failed_amount + Double.parseDouble(jsonObject.optString("amount"));
                    }

                    total_commision = total_commision + Double.parseDouble(jsonObject.optString("commission_applied"));


                    planList.add(model);
                    }

                    setAdapter();

                    t_amount.setVisibility(View.VISIBLE);
                    t_amount.setText("Total success transaction amount INR :"+String.format("%.2f",total_amount));
                    t_amount_aed.setText("Total success transaction amount SAR :"+String.format("%.2f",total_amount*Double.parseDouble(convertion)));
                    t_commision.setText("Total amount of commision  SAR :"+String.format("%.2f",total_commision));
                    t_failed.setText("Total Failed Amount SAR :"+ String.format("%.2f",total_failed_amount*Double.parseDouble(convertion)));

                    if (!from_date.matches(to_date)){
                        from_to.setText("From :"+from_date+" To :"+to_date);
                    }else {
                        from_to.setText("As on :"+from_date);
                    }

            }}catch (JSONException | NumberFormatException e){
                e.printStackTrace();
                Log.e("exceptiojn",""+e);
            }

        }else
        {
            try {
                jsonArray  = ResultData.getJSONArray("details");
                file_url = ResultData.getString("path");
                cur_value = ResultData.getString("sellprice");

                Log.e("history_found",""+jsonArray);

                // Flag 5 keeps only rows whose country is AE, ignoring case; the other
                // international flags take every row.
                if (flag.matches("5"))
                {
                    Log.e("uae","1");
                    if (jsonArray.length()>0 && jsonArray!=null)
                    {
                        for (int i=0;i<jsonArray.length();i++){
                            jsonObject = jsonArray.getJSONObject(i);

                            if (jsonObject.optString("country").equalsIgnoreCase("AE")) {
                                RechargeHistoryModel model = new RechargeHistoryModel();
                                // International rows use capitalised keys. setdate and setSend
                                // both take SendValue, and the status is read from a separate
                                // provider status key, not from status, which is only logged.
                                model.setKey(jsonObject.optString("Mobile"));
                                model.setValue(jsonObject.optString("date"));
                                model.setdate(jsonObject.optString("SendValue"));
                                model.setValueOp(jsonObject.optString("key_operator"));
                                model.setSku(jsonObject.optString("SkuCode"));
                                model.setCIso(jsonObject.optString("ReceiveCurrencyIso"));
                                model.setSend(jsonObject.optString("SendValue"));
                                model.setTxn(jsonObject.optString("DistributorRef"));
                                model.setStatus(jsonObject.optString("ding_status"));
                                model.setSend_iso(jsonObject.optString("SendCurrencyIso"));
                                model.setDefault_display(jsonObject.optString("Amount"));
                                model.setSellprice(cur_value);
                                model.setCountry(jsonObject.optString("country"));
                                model.setCommision(jsonObject.optString("commission_applied"));
                                model.setProvider(jsonObject.optString("provider"));
                                model.setReason(jsonObject.optString("reason"));

                                Log.e("found_ok", "" + jsonObject.optString("status"));

                                // complete or success counts as success. The sums are in SendValue
                                // units and are not converted below.
                                if ((jsonObject.optString("ding_status").equalsIgnoreCase("complete") || jsonObject.optString("ding_status").equalsIgnoreCase("success"))) {
                                    total_amount = total_amount + Double.parseDouble(jsonObject.optString("SendValue"));
                                } else {
                                    total_failed_amount = total_failed_amount + Double.parseDouble(jsonObject.optString("SendValue"));
                                }

                                total_commision = total_commision + Double.parseDouble(jsonObject.optString("commission_applied"));

                                planList.add(model);
                            }
                        }

                        // When the AE filter keeps nothing, a toast is shown and the back stack is
                        // popped if it has an entry, returning to the previous screen.
                        if (planList.size()==0)
                        {
                            Toast.makeText(getContext(),"No Data Found",Toast.LENGTH_SHORT).show();
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.findFragmentById(R.id.content_navigation_home);
                            if (fragmentManager.getBackStackEntryCount()>0){
                                fragmentManager.popBackStack();
                            }
                        }else {
                            setAdapter();

                            // t_amount is filled but hidden. The SAR labels show the raw sums,
                            // because no conversion factor is applied on the international paths.
                            t_amount.setText("Total amount of transaction  SAR :"+String.format("%.2f",total_amount));
                            t_amount.setVisibility(View.GONE);
                            t_amount_aed.setText("Total Success Transaction Amount SAR :"+String.format("%.2f",total_amount));
                            t_commision.setText("Total amount of commision  SAR :"+String.format("%.2f",total_commision));
                            t_failed.setText("Total Failed Amount SAR :"+ String.format("%.2f",total_failed_amount));

                            if (!from_date.matches(to_date)){
                                from_to.setText("From :"+from_date+" To :"+to_date);
                            }else {
                                from_to.setText("As on :"+from_date);
                            }
                        }
                    }
                }else {
                    // Other international flags: the same row mapping as flag 5, without the
                    // country filter.
                    Log.e("international","1");
                    if (jsonArray.length()>0 && jsonArray!=null){
                        Log.e("array",""+jsonArray);
                        for (int i=0;i<jsonArray.length();i++){
                            jsonObject = jsonArray.getJSONObject(i);

                            RechargeHistoryModel model = new RechargeHistoryModel();
                            model.setKey(jsonObject.optString("Mobile"));
                            model.setValue(jsonObject.optString("date"));
                            model.setdate(jsonObject.optString("SendValue"));
                            model.setValueOp(jsonObject.optString("key_operator"));
                            model.setSku(jsonObject.optString("SkuCode"));
                            model.setCIso(jsonObject.optString("ReceiveCurrencyIso"));
                            model.setSend(jsonObject.optString("SendValue"));
                            model.setTxn(jsonObject.optString("DistributorRef"));
                            model.setStatus(jsonObject.optString("ding_status"));
                            model.setSend_iso(jsonObject.optString("SendCurrencyIso"));
                            model.setDefault_display(jsonObject.optString("Amount"));
                            model.setSellprice(cur_value);
                            model.setCountry(jsonObject.optString("country"));
                            model.setCommision(jsonObject.optString("commission_applied"));
                            model.setProvider(jsonObject.optString("provider"));
                            model.setReason(jsonObject.optString("reason"));

                            Log.e("found","2");

                            if ((jsonObject.optString("ding_status").equalsIgnoreCase("complete") || jsonObject.optString("ding_status").equalsIgnoreCase("success"))){
                                total_amount = total_amount + Double.parseDouble(jsonObject.optString("SendValue"));
                            }else {
                                total_failed_amount = total_failed_amount + Double.parseDouble(jsonObject.optString("SendValue"));
                            }

                            total_commision = total_commision + Double.parseDouble(jsonObject.optString("commission_applied"));


                            planList.add(model);
                        }
                        // Same empty-list handling as the AE path: a toast, then a pop when the
                        // back stack allows it.
                        if (planList.size()==0)
                        {
                            Toast.makeText(getContext(),"No Data Found",Toast.LENGTH_SHORT).show();
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.findFragmentById(R.id.content_navigation_home);
                            if (fragmentManager.getBackStackEntryCount()>0){
                                fragmentManager.popBackStack();
                            }
                        }else {
                            setAdapter();

                            t_amount.setText("Total amount of transaction  SAR :"+String.format("%.2f",total_amount));
                            t_amount.setVisibility(View.GONE);
                            t_amount_aed.setText("Total Success Transaction Amount SAR :"+String.format("%.2f",total_amount));
                            t_commision.setText("Total amount of commision  SAR :"+String.format("%.2f",total_commision));
                            t_failed.setText("Total Failed Amount SAR :"+ String.format("%.2f",total_failed_amount));

                            if (!from_date.matches(to_date)){
                                from_to.setText("From :"+from_date+" To :"+to_date);
                            }else {
                                from_to.setText("As on :"+from_date);
                            }
                        }
                    }
                }
            }catch (JSONException | NumberFormatException e){
                e.printStackTrace();
                Log.e("exceptiojn",""+e);
            }

        }


        // position indexes planList, which is the adapter's own list. The flag decides which
        // bundle keys are filled and which table, if any, supplies the operator name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RechargeHistoryModel model = planList.get(position);

                if(flag.matches("0")) {

                    if (model != null) {

                        Bundle b1 = new Bundle();
                        b1.putString("number",model.getKey());
                        b1.putString("amount",model.getdate());
                        b1.putString("date",model.getValue());
                        b1.putString("key_circle",model.getCircle());
                        b1.putString("recharge_type",model.getType());
                        b1.putString("key_operator",model.getValueOp());
                        b1.putString("txn_id",model.getTxn());
                        b1.putString("status",model.getStatus());
                        b1.putString("post_pre",model.getPost_pre());
                        b1.putString("conversion",model.getSellprice());
                        b1.putString("reason",model.getReason());

                        Log.e("txn_id",""+model.getTxn());
                        Log.e("b1",""+b1);

                        // post_pre chooses the table. A value that is neither postpaid nor prepaid
                        // skips the lookup, and value_operator then gets whatever operator already
                        // held.
                        if (model.getPost_pre().equalsIgnoreCase("postpaid")) {
                            data_operator = data_postpaid;

                            try {
                                // The table string is reparsed on every tap, and the loop has no
                                // break, so if several keys match, the last one wins.
                                jsonObject = new JSONObject(data_operator) ;
                                jsonArray  = jsonObject.getJSONArray("data");

                                for (int x = 0; x<jsonArray.length(); x++) {
                                    JSONObject operatorObject = jsonArray.getJSONObject(x);


                                    // The row's operator value is the pattern and must match the
                                    // whole key, so an operator of 8 matches key 8 but not key 18.
                                    if (operatorObject.optString("key").matches(model.getValueOp())) {

                                        operator = operatorObject.optString("value");

                                    }
                                }

                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }
                        else if (model.getPost_pre().equalsIgnoreCase("prepaid")) {
                            data_operator = data_prepaid;

                            try {
                                jsonObject = new JSONObject(data_operator) ;
                                jsonArray  = jsonObject.getJSONArray("data");

                                for (int x = 0; x<jsonArray.length(); x++) {
                                    JSONObject operatorObject = jsonArray.getJSONObject(x);


                                    if (operatorObject.optString("key").matches(model.getValueOp())) {

                                        operator = operatorObject.optString("value");
                                        Log.e("here",""+operator);
                                    }
                                }

                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }
                        // Because operator is a field, a tap with no match passes on the name from
                        // an earlier tap, or null if none has matched yet.
                        b1.putString("value_operator",operator);
                        // Marks the bundle as a mobile recharge; the DTH and landline branches put
                        // dth and landline under the same key.
                        b1.putString("dth","recharge");
                        showDialog2(b1);
                    }
                }
                else if (flag.matches("2"))
                {

                    if (model != null) {

                        Bundle b1 = new Bundle();
                        b1.putString("number",model.getKey());
                        b1.putString("amount",model.getdate());
                        b1.putString("date",model.getValue());
                        b1.putString("key_circle",model.getCircle());
                        b1.putString("key_operator",model.getValueOp());
                        b1.putString("txn_id",model.getTxn());
                        b1.putString("status",model.getStatus());
                        b1.putString("conversion",model.getSellprice());
                        b1.putString("reason",model.getReason());

                        // DTH rows are looked up by key, the same way as the mobile rows.
                        data_operator = data_dth;
                        try {
                            jsonObject = new JSONObject(data_operator) ;
                            jsonArray  = jsonObject.getJSONArray("data");

                            for (int x = 0; x<jsonArray.length(); x++) {
                                JSONObject operatorObject = jsonArray.getJSONObject(x);


                                if (operatorObject.optString("key").matches(model.getValueOp())) {

                                    operator = operatorObject.optString("value");

                                }
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        b1.putString("value_operator",operator);
                        // The retry button puts dth into the intent again for flag 2, so this key
                        // already holds the same value there.
                        b1.putString("dth","dth");
                        showDialog2(b1);
                    }

                }
                else if (flag.matches("3"))
                {
                    if (model != null) {

                        Bundle b1 = new Bundle();
                        b1.putString("number",model.getKey());
                        b1.putString("amount",model.getdate());
                        b1.putString("date",model.getValue());
                        b1.putString("key_operator",model.getValueOp());
                        b1.putString("txn_id",model.getTxn());
                        b1.putString("status",model.getStatus());
                        b1.putString("conversion",model.getSellprice());
                        b1.putString("reason",model.getReason());
                        Log.e("txn_id",""+model.getTxn());
                        Log.e("b1",""+b1);

                        data_operator = data_landline;
                        try {
                            jsonObject = new JSONObject(data_operator) ;
                            jsonArray  = jsonObject.getJSONArray("data");

                            for (int x = 0; x<jsonArray.length(); x++) {
                                JSONObject operatorObject = jsonArray.getJSONObject(x);


                                // Landline rows match on code. operator then holds the code and
                                // val_op the display name, and both go into the bundle.
                                if (operatorObject.optString("code").matches(model.getValueOp())) {

                                    operator = operatorObject.optString("code");
                                    val_op = operatorObject.optString("value");
                                }
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        b1.putString("value_operator",val_op);
                        b1.putString("operator",operator);
                        b1.putString("optional1",model.getOptional());
                        // optional1 travels in the bundle, so the retry button forwards it along
                        // with the other fields.
                        b1.putString("dth","landline");
                        showDialog2(b1);
                    }
                }
                else
                {

                    // International receipts take the row fields as they are, with no table
                    // lookup.
                    if (model != null) {
                        Bundle b1 = new Bundle();
                        b1.putString("number",model.getKey());
                        b1.putString("amount",model.getdate());
                        b1.putString("date",model.getValue());
                        b1.putString("sk",model.getSku());
                        b1.putString("ciso",model.getCIso());
                        b1.putString("send_value",model.getSend());
                        b1.putString("txn_id",model.getTxn());
                        b1.putString("status",model.getStatus());
                        b1.putString("ref_id",model.getRef());
                        b1.putString("currency",model.getSend_iso());
                        b1.putString("conversion",model.getSellprice());
                        b1.putString("iso_code",model.getCountry());
                        b1.putString("DefaultDisplayText",model.getDefault_display());
                        b1.putString("provider_code",model.getProvider());
                        b1.putString("reason",model.getReason());


                        showDialog2(b1);
                    }
                }

            }
        });

        to_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts only with a connection. file_name is whatever follows the
                // last slash of path, so reports/r1.pdf gives r1.pdf, and a path with no slash is
                // used whole, since lastIndexOf returns -1 and the substring starts at 0.
                if (connectionDetector.isConnectingToInternet()){
                    String fileName = file_url;
                    file_name = fileName.substring(fileName.lastIndexOf("/") + 1);

                    new DownloadFileFromURL().execute(file_url);

                }else {
                    Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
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

    /**
     * Builds a fresh CustomAdapter8 over planList with the flag, so the adapter can lay out rows
     * per mode; it runs once per successful parse.
     */
    private void setAdapter() {

        adapter = new CustomAdapter8(getContext(), planList,flag);
        listView.setAdapter(adapter);
    }

    /**
     * Parses an operator table and creates a RechargeModel for each entry in model2. Each pass
     * replaces the previous one, so model2 ends up holding the last entry, and a malformed table
     * only prints the exception.
     */
    private void setOperatorSpinnerAdapter(String data_operator)
    {

        try {
            jsonObject = new JSONObject(data_operator) ;
            jsonArray  = jsonObject.getJSONArray("data");

            for (int i = 0; i<jsonArray.length(); i++) {
                JSONObject operatorObject = jsonArray.getJSONObject(i);
                model2 = new RechargeModel();
                model2.setKey(operatorObject.optString("key"));
                model2.setValue(operatorObject.optString("value"));


            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the receipt dialog for one row. It is not cancelable, so back and outside touches do
     * nothing, and only the close and retry buttons, which both dismiss it, close it.
     */
    public void showDialog2(Bundle b1){
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        dialogBundle = b1;

        LayoutInflater lf = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

        View dialogView = lf.inflate(R.layout.invoice, null);

        ImageButton close = (ImageButton)dialogView.findViewById(R.id.close);
        Button btn_re = (Button)dialogView.findViewById(R.id.btn_re);
        final TextView first_amount = (TextView)dialogView.findViewById(R.id.first_amount);
        final TextView amount = (TextView)dialogView.findViewById(R.id.amount);
        final TextView order_id = (TextView)dialogView.findViewById(R.id.order_id);
        final ImageView cpy = (ImageView)dialogView.findViewById(R.id.cpy);
        TextView t_num = (TextView)dialogView.findViewById(R.id.num);
        final TextView aed = (TextView)dialogView.findViewById(R.id.aed);
        TextView reason = (TextView)dialogView.findViewById(R.id.reason);


        btn_re.setVisibility(View.VISIBLE);

        // Receipt value is amount times the row's conversion, so amount 200 with conversion 0.05
        // gives 10.00. Both strings come from the bundle built on tap.
        Double a1 = Double.parseDouble(dialogBundle.getString("amount",""));

        Double a2 = Double.parseDouble(dialogBundle.getString("conversion",""));

        Double a3 = a1*a2;

        // Flags 1 and 5 show the amount unconverted, matching the unconverted international
        // totals.
        if (flag.matches("1")||flag.matches("5")) {

            aed.setText(dialogBundle.getString("amount",""));
        }else {
            aed.setText(String.format("%.2f",a3));
        }

        // Status drives colour and buttons: success is green with retry shown, pending is amber
        // with retry hidden, and any other status is red, with the reason shown only when it is
        // non-empty.
        if (dialogBundle.getString("status").equalsIgnoreCase("success")){
            first_amount.setText("Payment of "+dialogBundle.getString("amount","")+" is Successs");
            first_amount.setTextColor(Color.parseColor("#51f10b"));
            btn_re.setVisibility(View.VISIBLE);
            reason.setVisibility(View.GONE);
        }else if (dialogBundle.getString("status").equalsIgnoreCase("pending")) {
            first_amount.setText("Please wait. payment of " + dialogBundle.getString("amount", "") + " is pending");
            first_amount.setTextColor(Color.parseColor("#f1b20b"));

            btn_re.setVisibility(View.GONE);
            reason.setVisibility(View.GONE);
        }else {
            first_amount.setText("Payment of " + dialogBundle.getString("amount", "") + " "+dialogBundle.getString("status"));
            first_amount.setTextColor(Color.parseColor("#f1230b"));

            btn_re.setVisibility(View.VISIBLE);
            reason.setVisibility(View.VISIBLE);
            if (dialogBundle.getString("reason").isEmpty()){
                reason.setVisibility(View.GONE);
            }else {
                reason.setVisibility(View.VISIBLE);
                reason.setText(dialogBundle.getString("reason"));
            }

        }
        // The view named amount receives the transaction id, and order_id receives the amount.
        amount.setText(dialogBundle.getString("txn_id",""));
        order_id.setText(dialogBundle.getString("amount",""));
        t_num.setText("Number : "+dialogBundle.getString("number",""));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Copies the transaction id from dialogBundle to the clipboard under the label Txn Id,
        // then confirms with a toast.
        cpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("Txn Id", dialogBundle.getString("txn_id",""));
                myClipboard.setPrimaryClip(myClip);
                showToast();
            }
        });

        // Retry dismisses the dialog first, then forwards the whole bundle as intent extras: flags
        // 1 and 5 go to InternationalConfirmationActivity, all others to ConfirmationActivity.
        btn_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag.matches("1")||flag.matches("5")){

                    dialog.dismiss();
                    Intent Interntional_conform = new Intent(getContext(), InternationalConfirmationActivity.class);
                    Interntional_conform.putExtras(dialogBundle);
                    startActivity(Interntional_conform);
                }else {
                    dialog.dismiss();
                    Log.e("bundle",""+dialogBundle);
                    Intent confurm = new Intent(getContext(),ConfirmationActivity.class);
                    confurm.putExtras(dialogBundle);
                    if (flag.matches("2")) {
                        confurm.putExtra("dth", "dth");
                    }
                    startActivity(confurm);
                }
            }
        });

        // Sets the inflated layout as the dialog content with no spacing around it.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }

//-----------------------------------------------------------file open  -----------------------------------------------------------------------------------------------
    private ProgressDialog pDialog;

    /**
     * pDialog is created only in onPreExecute, so this must run after a download has started.
     */
    public void Dismiss(){
        pDialog.dismiss();
    }

    /**
     * Opens the downloaded report through a FileProvider content URI and grants the viewer read
     * permission on it. The authority given must match a provider declared for the app, or
     * getUriForFile throws.
     */
    public void view()
    {
        Toast.makeText(getContext(),"Report downloaded",Toast.LENGTH_SHORT).show();

        Log.e("folder_name",""+folder_name);
        // The path is rebuilt from file_name, so it reaches the saved file only because the task
        // used the same storage root, folder and name.
        File file = new File(Environment.getExternalStorageDirectory() + "/HiPay/" + file_name);
        Uri apkURI = FileProvider.getUriForFile(getContext(), "com.hipay_uae" + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(apkURI, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }

    }

    public void showToast(){

        Toast.makeText(getContext(),"Txn Id copied to clip board",Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to open the finished report: open dismisses and calls view(), later only
     * dismisses.
     */
    public void showDialog1(){
        final AlertDialog dialog1 = new AlertDialog.Builder(getContext()).create();
        dialog1.setCancelable(false);

        LayoutInflater lf = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

        View dialogView = lf.inflate(R.layout.file_open, null);

        Button later = (Button)dialogView.findViewById(R.id.later);
        Button open = (Button)dialogView.findViewById(R.id.open);

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                view();
            }
        });

        dialog1.setView(dialogView, 0, 0, 0, 0);

        dialog1.show();
    }

    /**
     * Downloads the report on a background thread, reports percent progress to pDialog, and leaves
     * the choice between the open prompt and an error toast to onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built on the UI thread before doInBackground runs, which is
            // why onProgressUpdate and Dismiss can rely on pDialog.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(Service.HTTPUtil.serverURL(f_url[0]));
                URLConnection connection = url.openConnection();
                connection.connect();

                // The content length comes from this connection, while the bytes are read through
                // url.openStream, which opens a separate one.
                int lenghtOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                String rootPath = Environment.getExternalStorageDirectory().toString();

                Long tsLong = System.currentTimeMillis()/1000;
                String ts = tsLong.toString();

                // folder_name copies file_name, and the file is written under that name in a
                // folder directly under the external storage root.
                folder_name = file_name;

                File direct = new File(rootPath,"HiPay");
                // The result of mkdir is ignored; it is false when the folder already exists,
                // which is the usual case after the first download.
                direct.mkdir();

                File file = new File(direct, folder_name);

                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                // Copies 1024 bytes at a time. Progress is bytes so far times 100 over the length,
                // so 512000 of 1024000 bytes publishes 50.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();

            } catch (Exception e) {
                // A failure is logged and returned, so onPostExecute does not offer to open a file
                // that may not exist.
                Log.e("Error: ", "" + e);
                return "" + e;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with each percent string published from the copy loop.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(final String error) {

            // doInBackground returns null only when the download succeeded. After one second this
            // closes the progress dialog and offers to open the file, or reports the failure.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dismiss runs before either outcome, so the progress dialog is gone once the
                    // delay ends.
                    Dismiss();
                    if (error == null) {
                        showDialog1();
                    } else {
                        Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1000);
        }

    }


    /**
     * Single-method callback contract that takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
