/*
 * Fetches calling-card data from a remote endpoint, lists the entries found under the "noncutting"
 * key, and offers dialogs for a card's details and for choosing a quantity before a review screen.
 * onCreate reads the "type" argument and the stored user id and API key; onCreateView shows a
 * progress bar and, when a connection is detected, posts the user id, stored token and device id
 * through HTTPRequest2 with this fragment as the callback. onCompleted fills dataList from the
 * reply, and setAdapter hands that list and this fragment to a NonCutAdapter. ShowDetails and
 * ShowCount are public, and nothing in this class calls them. sortJsonArray is a standalone static
 * helper.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.NonCutAdapter;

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

public class NonCutFragment extends Fragment implements HTTPCallback, NumberPicker.OnValueChangeListener {
    private NonCutAdapter adapter;
    private ListView list_cc;
    private SharedPreferences sharedPreferences;
    private final int REQUEST_BROWSE_PLAN = 2;
    private String userId, apiKey;
    /**
     * The same list object is refilled by onCompleted and handed to every adapter built in
     * setAdapter.
     */
    private ArrayList<DataCCModel> dataList = new ArrayList<DataCCModel>();
    String card, type;
    ProgressBar prgs;
    ConnectionDetector cd;
    GeneralFunctions gnfn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments type becomes "na"; the value is only written to the log.
        if(getArguments() != null){
            type = getArguments().getString("type");
        } else{
            type = "na";
        }
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // Blank defaults keep the request map free of null values.
        userId = sharedPreferences.getString("user_id", "");
        apiKey = sharedPreferences.getString(GlobalDeclarations.API_KEY, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_recharge_cc, null);
        list_cc = (ListView) view.findViewById(R.id.list_cc);
        prgs = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The bar stays visible until setAdapter or a "failed" reply hides it; without a
        // connection no request is made, so it stays visible.
        prgs.setVisibility(View.VISIBLE);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        if(cd.isConnectingToInternet()){
            getCardDetails();
        } else{
            Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void getCardDetails() {
        // Posts to a fixed endpoint; the reply arrives later through onCompleted on this fragment.
        String Url = "https://api.example/Hipay_api/callingcards";
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("access_token", sharedPreferences.getString("token", ""));
        map.put("device_id", gnfn.getDeviceID());
        new HTTPRequest2(getContext(), map, null, HTTPRequest2.METHOD.POST, this)
                .execute(Url);
    }

    /**
     * Registered by ShowCount but does nothing; the confirm button reads the picker's value
     * directly.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {

    }

    @Override
    public void onConnectionStarted() {

    }

    /**
     * A failed connection changes nothing here: the list stays as it was and the progress bar
     * stays visible.
     */
    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCompleted(JSONObject response) {
        Log.e("result", "" + response);
        // A reply that arrives after the user has left the screen has no context to show it in.
        if (!isAdded()) {
            return;
        }
        // A reply without "status", or with any status other than "failed" (any case) or "success"
        // (exact case), is ignored.
        if (response.has("status")) {
            String status = response.optString("status");
            if (status.equalsIgnoreCase("failed")) {
                prgs.setVisibility(View.GONE);
                Toast.makeText(getContext(), "No cards available", Toast.LENGTH_SHORT).show();
            } else if (status.equals("success")) {
                try {
                    JSONObject details = response.getJSONObject("details");
                    Iterator<String> iter = details.keys();
                    dataList.clear();
                    // Every key under "details" is visited in iterator order. Every array rebuilds
                    // the adapter, not only the noncutting one. The rows of an earlier request are
                    // cleared before the first key.
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            details.get(key);
                            // getJSONArray throws when the value is not an array; the inner catch
                            // then skips that key and moves on.
                            JSONArray cardArray = details.getJSONArray(key);
                            if (cardArray.length() > 0) {
                                // Only the key "noncutting", in any case, adds rows; with keys
                                // "cutting" and "noncutting" the list ends up holding only the
                                // second key's cards.
                                if(key.toLowerCase().equalsIgnoreCase("noncutting")){
                                    for (int j = 0; j < cardArray.length(); j++) {
                                        Log.e("god",""+key);
                                        Log.e("god here",""+type);
                                        JSONObject obj = cardArray.getJSONObject(j);
                                        Log.e("card", "" + obj.optString("card"));
                                        DataCCModel model = new DataCCModel();
                                        // Maps "card" to the card name, "amount" to the amount,
                                        // "text" to the card and "image" to the image URL; a
                                        // missing field becomes "".
                                        model.setCardName(obj.optString("card"));
                                        model.setAmount(obj.optString("amount"));
                                        model.setCard(obj.optString("text"));
                                        model.setImageUrl(obj.optString("image"));
                                        dataList.add(model);
                                    }
                                }
                                setAdapter();
                            } else {
                                setAdapter();
                            }


                        } catch (JSONException e) {
                        } catch (OutOfMemoryError e) {
                            Toast.makeText(getContext(), "No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataList.clear();
                    setAdapter();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getContext(), "No sufficient storage space in your device", Toast.LENGTH_LONG).show();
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

    /**
     * Shows a dialog that cannot be cancelled by touch or back; only its button closes it.
     */
    public void ShowDetails(String cd_name, String amt, String rt) {

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.popup_details, null);
        Button button = (Button) dialogview.findViewById(R.id.button1);
        TextView txt1 = (TextView) dialogview.findViewById(R.id.txt1);
        TextView txt2 = (TextView) dialogview.findViewById(R.id.txt2);
        TextView txt3 = (TextView) dialogview.findViewById(R.id.txt3);
        txt1.setText("Card " + cd_name);
        txt2.setText("Amount " + amt);
        txt3.setText(rt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogview, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * Shows a picker from 1 to 10 that wraps around; confirm opens CallingReviewActivity with the
     * chosen count as text, and crd is sent both as "cardid" and as "type".
     */
    public void ShowCount(final String cd_name, final String amt, final String crd, final String name) {
        final Dialog dialog = new Dialog(getContext());

        dialog.setTitle("NumberPicker");
        dialog.setContentView(R.layout.popup_count);


        Button confirm = (Button) dialog.findViewById(R.id.button1);
        Button cancel = (Button) dialog.findViewById(R.id.button2);

        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        np.setMaxValue(10);
        np.setMinValue(1);
        np.setWrapSelectorWheel(true);
        np.setOnValueChangedListener(this);
        final int count = np.getChildCount();
        // recolour the picker's selector wheel through reflection
        for (int i = 0; i < count; i++) {
            View child = np.getChildAt(i);
            if (child instanceof EditText)
                try {
                    Field selectorWheelPaintField = np.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(np)).setColor(Color.RED);
                    ((EditText) child).setTextSize(20);
                    np.invalidate();
                } catch (NoSuchFieldException e) {
                    Log.e("setNumberPickerColor1", "" + e);
                } catch (IllegalAccessException e) {
                    Log.e("setNumberPickerColor2", "" + e);
                } catch (IllegalArgumentException e) {
                    Log.e("setNumberPickerColor3", "" + e);
                }
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CallingReviewActivity.class);
                intent.putExtra("cardName", cd_name);
                intent.putExtra("amount", amt);
                intent.putExtra("cardid", crd);
                // The picker value is read at click time, so it is the count shown when confirm is
                // pressed.
                intent.putExtra("count", String.valueOf(np.getValue()));
                intent.putExtra("type", crd);
                intent.putExtra("name", name);
                startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                // The dialog closes right after the review screen is started.
                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a new adapter on every call over the shared dataList and hides the progress bar, so
     * even an empty list ends the loading state.
     */
    private void setAdapter() {
        adapter = new NonCutAdapter(getContext(), this, dataList);
        list_cc.setAdapter(adapter);
        prgs.setVisibility(View.GONE);
    }
    /**
     * Returns a new array sorted by "amount" compared as text, not as numbers: "100" sorts before
     * "20". An entry without an amount sorts as "". Entries that are not objects are dropped, and
     * the input array is only read.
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
        // Collections.sort is stable, so entries with equal amount text keep their input order.
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String lid = null;
                String rid;
                try {
                    lid = lhs.getString("amount");
                    rid = rhs.getString("amount");
                } catch (JSONException e) {
                    e.printStackTrace();
                    lid = lhs.optString("amount");
                    rid = rhs.optString("amount");
                }
                return lid.compareTo(rid);
            }
        });

        // The sorted objects go into a new array, which leaves the input array unchanged.
        return new JSONArray(jsons);
    }
}
