/*
 * Shows the calling cards in the server's "cutting" group as a list, and offers dialogs for card
 * details and for choosing a purchase count. onCreate reads the type argument and the user's
 * credentials from shared preferences. When online, onCreateView shows a progress bar and
 * getCardDetails posts user id, token and device id, with this fragment as the HTTPCallback.
 * onCompleted walks the keys of the response's details object, turns each element of the "cutting"
 * array into a DataCCModel in dataList, and rebinds a CuttingAdapter that is given this fragment.
 * ShowCount lets the user pick a count from 1 to 10 and starts CallingReviewActivity with the card
 * data.
 */
package layout;

import Adapter.CuttingAdapter;
import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Model.DataCCModel;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.CallingReviewActivity;
import com.pelberen.HomeFragment;
import com.pelberen.NavigationHome;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutFragment extends Fragment implements HTTPCallback, NumberPicker.OnValueChangeListener {

    private String userId;
    private String apiKey;
    private ListView list_cc;
    ProgressBar prgs;
    /**
     * Request code that ShowCount passes to startActivityForResult.
     */
    private final int REQUEST_BROWSE_PLAN = 2;
    private CuttingAdapter adapter;
    /**
     * One list shared by every CuttingAdapter that setAdapter creates; it is cleared at the start
     * of each "success" response.
     */
    private ArrayList<DataCCModel> dataList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    GeneralFunctions gnfn;
    String type;
    String card;

    ConnectionDetector cd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type is "na"; it is only logged in this class.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        } else {
            type = "na";
        }
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // Missing preference values default to empty strings.
        userId = sharedPreferences.getString("user_id", "");
        apiKey = sharedPreferences.getString(GlobalDeclarations.API_KEY, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_recharge_cc, null);
        list_cc = (ListView) view.findViewById(R.id.list_cc);
        prgs = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The spinner stays visible until setAdapter runs or a "failed" status hides it.
        prgs.setVisibility(View.VISIBLE);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        // When offline, only a toast is shown; no request is made and the spinner keeps showing.
        if (cd.isConnectingToInternet()) {
            getCardDetails();
        }
        else{
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void getCardDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("access_token", sharedPreferences.getString("token", ""));
        map.put("device_id", gnfn.getDeviceID());
        // Passing this as the callback routes the response to onCompleted and onConnectionFailed
        // below.
        HTTPRequest2 httpRequest = new HTTPRequest2(getContext(), map, null, HTTPRequest2.METHOD.POST, this);
        httpRequest.execute("https://api.example/app_api/callingcards");
    }

    @Override
    public void onConnectionStarted() {
    }

    @Override
    public void onCompleted(JSONObject result) {
        Log.e("result",""+result);
        // The response can arrive after the fragment has been detached; the guard stops the code
        // from touching views or a null context in that case.
        if (!isAdded()) return;
        if(result.has("status")){
            String status = result.optString("status");
            // "failed" is matched ignoring case and "success" exactly. Any other status does
            // nothing, and the spinner stays visible.
            if (status.equalsIgnoreCase("failed")) {
                prgs.setVisibility(View.GONE);
                Toast.makeText(getContext(),"No cards available",Toast.LENGTH_SHORT).show();


            }
            else if(status.equals("success")){
                try {
                    // If details is missing or is not an object, the outer catch clears the list
                    // and binds it empty.
                    JSONObject details = result.getJSONObject("details");
                    dataList.clear();
                    Iterator<String> iter = details.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            // get throws JSONException for a missing key, and its value is
                            // discarded.
                            details.get(key);
                            // A non-array value throws here; the inner catch swallows it, so the
                            // remaining keys are still processed.
                            JSONArray dataArray = details.getJSONArray(key);
                            if (dataArray.length() > 0) {
                                // The key test sits in the loop condition, so only the "cutting"
                                // array adds rows, but setAdapter below still runs for every
                                // non-empty key. For example, details
                                // {"cutting":[a,b],"other":[c]} gives dataList [a,b] and binds the
                                // adapter twice.
                                for (int i = 0; i < dataArray.length() && key.toLowerCase().equalsIgnoreCase("cutting"); i++) {
                                    Log.e("god", "" + key);
                                    Log.e("god here", "" + type);
                                    JSONObject singData = dataArray.getJSONObject(i);
                                    Log.e("card",""+singData.optString("card"));
                                    DataCCModel ccFormModel = new DataCCModel();
                                    // The display name comes from "card", and the "text" field is
                                    // stored through setCard.
                                    ccFormModel.setCardName(singData.optString("card"));
                                    ccFormModel.setAmount(singData.optString("amount"));
                                    ccFormModel.setCard(singData.optString("text"));
                                    ccFormModel.setImageUrl(singData.optString("image"));
                                    dataList.add(ccFormModel);
                                }

                                // The adapter is rebound after each non-empty key, not once per
                                // response.
                                setAdapter();
                            } else {
                                // An empty "cutting" array clears the rows; an empty array under
                                // another key leaves the cutting rows collected so far.
                                if (key.equalsIgnoreCase("cutting")) dataList.clear();
                                setAdapter();
                            }
                        } catch (JSONException e) {

                        }catch (OutOfMemoryError e){
                            // Running out of memory while handling one key shows a toast and moves
                            // on to the next key.
                            Toast.makeText(getContext(),"No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataList.clear();
                    setAdapter();
                }catch (OutOfMemoryError e){
                    Toast.makeText(getContext(),"No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                    Fragment fragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_navigation_home, fragment);
                    ((NavigationHome) getActivity()).setCount_back(0);
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /**
     * Shows card, amount and detail text in a non-cancelable dialog whose only button dismisses
     * it.
     */
    public void ShowDetails(String card, String amount, String detail) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View yourCustomView = inflater.inflate(R.layout.popup_details,null);
        final Button yourButton = (Button) yourCustomView.findViewById(R.id.button1);
        TextView text1 = (TextView) yourCustomView.findViewById(R.id.txt1);
        TextView text2 = (TextView) yourCustomView.findViewById(R.id.txt2);
        TextView text3 = (TextView) yourCustomView.findViewById(R.id.txt3);
        text1.setText("Card "+card);
        text2.setText("Amount "+amount);
        text3.setText(detail);
        yourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(yourCustomView,0,0,0,0);
        alertDialog.show();
    }

    public void ShowCount(final String card, final String amount, final String cardid, final String name){

        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("NumberPicker");
        dialog.setContentView(R.layout.popup_count);
        Button d1 = (Button) dialog.findViewById(R.id.button1);
        Button d2 = (Button) dialog.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        // The range is 1 to 10 with wrapping, so scrolling past 10 returns to 1.
        np.setMaxValue(10);
        np.setMinValue(1);
        np.setWrapSelectorWheel(true);
        np.setOnValueChangedListener(this);
        // Looks for the picker's EditText child. The reflection failures listed below are only
        // logged, so the dialog still opens.
        int total = np.getChildCount();
        for (int i = 0; i <total ; i++) {
            View child = np.getChildAt(i);
            if (child instanceof  EditText) {
                try {
                    // Recolor the picker's selector wheel via its private paint field
                    Field NumPickerselectorWheelPaintFiled = np.getClass().getDeclaredField("mSelectorWheelPaint");
                    NumPickerselectorWheelPaintFiled.setAccessible(true);
                    ((Paint)NumPickerselectorWheelPaintFiled.get(np)).setColor(Color.RED);
                    ((EditText)child).setTextSize(20);
                    np.invalidate();
                } catch (NoSuchFieldException nsfe)
                {
                    Log.e("setNumberPickerColor1",""+nsfe);
                }
                catch (IllegalAccessException iae)
                {Log.e("setNumberPickerColor2",""+iae);}
                catch (IllegalArgumentException iae)
                {Log.e("setNumberPickerColor3",""+iae);}
            }
        }
        Log.e("found",""+card);
        Log.e("found",""+amount);
        Log.e("found",""+cardid);
        // The count is sent as a string, so a picker at 3 sends "3". The "type" extra also carries
        // cardid.
        d1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CallingReviewActivity.class);
                intent.putExtra("cardName",card);
                intent.putExtra("amount",amount);
                intent.putExtra("cardid",cardid);
                intent.putExtra("count",String.valueOf(np.getValue()));
                intent.putExtra("type",cardid);
                intent.putExtra("name",name);
                // The review activity is launched with request code 2, and the dialog then closes.
                startActivityForResult(intent,REQUEST_BROWSE_PLAN);
                dialog.dismiss();
            }
        });
        d2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Builds a new adapter over the same dataList on each call and hides the spinner, since a bind
     * means the load has finished.
     */
    private void setAdapter() {
        adapter = new CuttingAdapter(getContext(), CutFragment.this, dataList);
        list_cc.setAdapter(adapter);
        prgs.setVisibility(View.GONE);
    }

    /**
     * Copies the array's objects into a list, sorts them by their "amount" strings and returns a
     * new array. An element that is not an object is skipped after its trace is printed.
     */
    public static JSONArray sortJsonArray(JSONArray array) {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                jsons.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String amt1 = null;
                String amt2 = null;
                try {
                    amt1 = lhs.getString("amount");
                    amt2 = rhs.getString("amount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // String comparison is lexicographic, so amounts "50", "100" and "20" sort as
                // "100", "20", "50".
                return amt1.compareTo(amt2);
            }
        });
        return new JSONArray(jsons);
    }
}
