/*
 * Loads the user's data cards from a remote service into a list, then lets the user choose a
 * quantity and open a review screen for one card. onCreate reads the card group from the
 * arguments, and the user id and key from shared preferences. onCreateView shows the progress bar
 * and, when online, posts the request through getCardDetails. The reply arrives in onCompleted,
 * which maps each entry of "data" to a DataCCModel and rebuilds the list through setAdapter, which
 * also hides the progress bar. ShowCount and ShowDetails are public entry points that open a
 * quantity picker and a detail popup.
 */
package layout;

import Adapter.DataCCAdapter;
import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Model.DataCCModel;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.pelberen.DataCCReviewActivity;
import com.pelberen.HomeFragment;
import com.pelberen.NavigationHome;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCCFragment extends Fragment implements HTTPCallback,
        NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

    private DataCCAdapter adapter;
    private ListView list_cc;
    /**
     * Request code passed to startActivityForResult when the quantity dialog is confirmed.
     */
    private final int REQUEST_BROWSE_PLAN = 2;
    /**
     * Rows shown by the list; onCompleted appends parsed cards here and setAdapter wraps whatever
     * it currently holds.
     */
    private ArrayList<DataCCModel> dataList = new ArrayList<>();
    /**
     * type is the card group sent to the server as "card_group".
     */
    String type,card;
    ConnectionDetector cd;
    private SharedPreferences sharedPreferences;
    private String userId,apiKey;
    GeneralFunctions gnfn;
    ProgressBar prgs;
    static Dialog d;
    public DataCCFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the group falls back to "na", and that value is still sent as
        // card_group.
        if(getArguments() != null)
            type = getArguments().getString("type");
        else
            type = "na";
        // Preferences are read here, before onCreateView, because getCardDetails needs userId and
        // the stored token.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        userId=sharedPreferences.getString("user_id", "");
        apiKey = sharedPreferences.getString(GlobalDeclarations.API_KEY, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = View.inflate(getActivity(), R.layout.fragment_data_cc, null);
        list_cc = (ListView) view.findViewById(R.id.list_cc);
        prgs = (ProgressBar)view.findViewById(R.id.progressBar1);
        // Stays visible until setAdapter runs or the server answers with a failed status.
        prgs.setVisibility(View.VISIBLE);
        cd= new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        // When offline no request is made, so onCompleted never runs and the list stays empty.
        if(cd.isConnectingToInternet()) {
            getCardDetails();
        }else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }


    /**
     * Builds the POST form from the user id, stored token, device id, the fixed card type
     * "data_cards" and the card group; this fragment is the callback, so the reply reaches
     * onCompleted.
     */
    private void getCardDetails(){

        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("user_id", userId);
        hashMap.put("access_token",sharedPreferences.getString("token",""));
        hashMap.put("device_id",gnfn.getDeviceID());
        // Logs only the key names added so far, not their values.
        Log.e("data",""+hashMap.keySet());
        hashMap.put("card_type","data_cards");
        hashMap.put("card_group",type);
        new HTTPRequest2(getContext(),hashMap,null, HTTPRequest2.METHOD.POST,this)
                .execute("https://api.example/recharge_api/getCardList");
    }


    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onCompleted(final JSONObject response) {
        // A reply without "status", or with any status other than "failed" or "success", changes
        // nothing; "failed" matches in any case, but "success" must match exactly, so "SUCCESS" is
        // ignored.
        if (response.has("status")) {
            String status = response.optString("status");
            if (status.equalsIgnoreCase("failed")) {
                prgs.setVisibility(View.GONE);
                Toast.makeText(getContext(), "No cards available", Toast.LENGTH_SHORT).show();
            } else
                if (status.equals("success")) {
                try {
                    JSONArray array = response.getJSONArray("data");
                    // Each element's "card", "amount", "text" and "image" are read with optString,
                    // so a missing field becomes an empty string instead of an error.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            DataCCModel model = new DataCCModel();

                            model.setCardName(object.optString("card"));
                            model.setAmount(object.optString("amount"));
                            // The card's "text" field goes into setCard, not its name.
                            model.setCard(object.optString("text"));
                            model.setImageUrl(object.optString("image"));

                            dataList.add(model);
                        }
                        setAdapter();
                    } else {
                        // An empty array clears the list and still calls setAdapter so the
                        // progress bar is hidden.
                        dataList.clear();
                        setAdapter();
                    }
                } catch (JSONException e) {
                    // malformed card data leaves the list unchanged
                } catch (OutOfMemoryError e) {
                    // Out of memory normally shows only a toast; only if that toast itself runs
                    // out of memory does the screen switch to HomeFragment with the back count
                    // reset to 0.
                    try {
                        Toast.makeText(getContext(), "No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                    } catch (OutOfMemoryError e1) {
                        Toast.makeText(getContext(), "No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                        Fragment fragment = new HomeFragment();
                        Bundle arguments = new Bundle();
                        fragment.setArguments(arguments);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content_navigation_home, fragment);
                        ((NavigationHome) getActivity()).setCount_back(0);
                        ft.commit();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        dataList.clear();
                        setAdapter();
                    }
                } catch (Exception e) {
                    // Any other failure empties the list and hides the progress bar.
                    e.printStackTrace();
                    dataList.clear();
                    setAdapter();
                }
            }
        }

    }

    /**
     * Opens a dialog whose picker runs from 1 to 10 and wraps around; confirming sends the card
     * name, amount, card id, chosen count and name to DataCCReviewActivity, with the card id also
     * sent as "type".
     */
    public void ShowCount(final String cd_name, final String amt, final String crd,final String name) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("NumberPicker");
        dialog.setContentView(R.layout.popup_count);
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        np.setMaxValue(10);
        np.setMinValue(1);
        np.setWrapSelectorWheel(true);
        np.setOnValueChangedListener(this);
        np.setOnScrollListener(this);
        int childCount = np.getChildCount();

        // Finds the picker's EditText child, then uses reflection on the picker's private paint
        // field to draw the wheel numbers in red with text size 20; if the field is missing or
        // inaccessible the error is only logged and the picker keeps its default look.
        for (int i = 0; i < childCount; i++) {
            View child = np.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = np.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(np)).setColor(0xFFFF0000);
                    ((EditText) child).setTextSize(20);
                    np.invalidate();
                } catch (NoSuchFieldException e) {
                    Log.e("setNumberPickerColor1", ""+e);
                } catch (IllegalAccessException e) {
                    Log.e("setNumberPickerColor2", ""+e);
                } catch (IllegalArgumentException e) {
                    Log.e("setNumberPickerColor3", ""+e);
                }
            }
        }
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DataCCReviewActivity.class);
                intent.putExtra("cardName", cd_name);
                intent.putExtra("amount", amt);
                intent.putExtra("cardid", crd);
                // The count travels as a string, so picking 3 sends "3".
                intent.putExtra("count", String.valueOf(np.getValue()));
                intent.putExtra("type", crd);
                intent.putExtra("name",name);
                startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The popup cannot be cancelled by back or outside taps, so only the OK button closes it; the
     * first two lines get "Card " and "Amount " prefixes.
     */
    public void ShowDetails(final String name, final String amt, final String detail ) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.popup_details, null);
        Button btnOK = (Button) dialoglayout.findViewById(R.id.button1);
        TextView txt1 = (TextView) dialoglayout.findViewById(R.id.txt1);
        TextView txt2 = (TextView) dialoglayout.findViewById(R.id.txt2);
        TextView txt3 = (TextView) dialoglayout.findViewById(R.id.txt3);
        txt1.setText("Card " + name);
        txt2.setText("Amount " + amt);
        txt3.setText(detail);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Sets the custom layout with no padding around it.
        dialog.setView(dialoglayout, 0, 0, 0, 0);
        dialog.show();
    }




    /**
     * Creates a new adapter over the same dataList on every call instead of notifying the old one,
     * and hides the progress bar.
     */
    private void setAdapter() {
        adapter = new DataCCAdapter(getContext(), this, dataList);
        list_cc.setAdapter(adapter);
       prgs.setVisibility(View.GONE);
    }

    /**
     * Copies the elements into a list, logging and skipping any that are not objects, sorts them
     * by their "amount" strings and returns a new array; the comparison is textual, so "100" comes
     * before "20".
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
                String lid = null;
                String rid = null;// Here you could parse string id to integer and then compare.
                try {
                    lid = lhs.getString("amount");
                    rid = rhs.getString("amount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return lid.compareTo(rid);
            }
        });
        return new JSONArray(jsons);
    }
    @Override
    public void onConnectionFailed() {

    }

    /**
     * Only logs the new value once per child view; no state changes.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.e("found", "1");
        int childCount = picker.getChildCount();
        for(int i = 0; i < childCount; i++){
            picker.getChildAt(i);
            Log.e("heree", ""+newVal);
        }
    }

    /**
     * On every scroll state change the picker is activated, enabled, raised to elevation 20 and
     * given gravity 10; the lint suppression covers setElevation, which needs a newer API level.
     */
    @SuppressLint("NewApi")
    @Override
    public void onScrollStateChange(NumberPicker picker, int scrollState) {
        Log.e("god", "1");
        Log.e("god", "" + picker);
        picker.setActivated(true);
        picker.setElevation(20.0f);
        picker.setEnabled(true);
        picker.setGravity(10);
    }
}
