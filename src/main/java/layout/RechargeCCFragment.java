/*
 * onCreate fixes the card group and reads user_id from the shared preferences. onCreateView shows
 * a progress bar and, when online, posts one getCardList request with that group and the stored
 * token. onCompleted turns the returned data array into DataCCModel rows and binds a new
 * RechargeCCAdapter. That adapter receives this fragment, the owner of the public ShowCount and
 * ShowDetails dialogs. ShowCount forwards the chosen card, amount, id and quantity to the review
 * screen.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.RechargeCCAdapter;

import Global.GlobalDeclarations;

import Model.DataCCModel;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;
import com.pelberen.RechargeCCReviewActivity;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the recharge cards of one operator fetched from getCardList and lets the user pick a
 * quantity for one card before opening RechargeCCReviewActivity.
 */
public class RechargeCCFragment extends Fragment implements HTTPCallback {

    private RechargeCCAdapter adapter;
    private ListView list_cc;
    private final int REQUEST_BROWSE_PLAN = 2;
    /**
     * Reused across responses; it is cleared before each parse and handed to a fresh adapter.
     */
    private ArrayList<DataCCModel> dataList = new ArrayList<>();
    /**
     * Sent in the request as card_group.
     */
    String type;
    ConnectionDetector cd;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate; it is empty if no user_id is stored, and is sent as is.
     */
    private String userId;
    GeneralFunctions gnfn;
    ProgressBar prgs;

    public RechargeCCFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer opens this screen without arguments; the group is then "na".
        if (getArguments() != null)
            type = getArguments().getString("type");
        else
            type = "na";
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's parameters aren't resolved against the
        // container.
        View view = View.inflate(getActivity(), R.layout.fragment_recharge_cc, null);
        list_cc = (ListView) view.findViewById(R.id.list_cc);
        prgs = (ProgressBar) view.findViewById(R.id.progressBar1);
        // Shown before the request and hidden only in setAdapter or on a "failed" status. When
        // offline, or on a connection failure, it keeps spinning.
        prgs.setVisibility(View.VISIBLE);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        if (cd.isConnectingToInternet()) {
            getCardDetails();
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void getCardDetails() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", userId);
        // The token comes from the "token" pref that the login stores, or an empty string if
        // absent.
        hashMap.put("access_token", sharedPreferences.getString("token", ""));
        hashMap.put("device_id", gnfn.getDeviceID());
        hashMap.put("card_type", "recharge_cards");
        hashMap.put("card_group", type);
        new HTTPRequest2(getContext(), hashMap, null, HTTPRequest2.METHOD.POST, this)
                .execute("https://api.example/recharge_api/getCardList");
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onCompleted(JSONObject response) {
        Log.e("result", "" + response);
        // A response without status, or with a status other than failed or success, changes
        // nothing on screen.
        if (response.has("status")) {
            String status = response.optString("status");
            // "failed" is matched ignoring case but "success" must match exactly, so "Success"
            // falls through and leaves the list untouched.
            if (status.equalsIgnoreCase("failed")) {
                prgs.setVisibility(View.GONE);
                Toast.makeText(getContext(), "No cards available", Toast.LENGTH_SHORT).show();
            } else if (status.equals("success")) {
                try {
                    // If the data array is missing, this throws before the clear. dataList keeps
                    // its earlier rows (empty on first load), and setAdapter still runs and hides
                    // the bar.
                    JSONArray array = response.getJSONArray("data");
                    dataList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        DataCCModel model = new DataCCModel();
                        // optString gives "" for missing fields, so an incomplete card still
                        // becomes a row. The JSON card field becomes the name and text becomes the
                        // card value.
                        model.setCardName(object.optString("card"));
                        model.setAmount(object.optString("amount"));
                        model.setCard(object.optString("text"));
                        model.setImageUrl(object.optString("image"));
                        dataList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAdapter();
            }
        }
    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * Asks for a quantity between 1 and 10 before opening the review screen for the chosen card.
     */
    public void ShowCount(final String cd_name, final String amt, final String crd, final String name) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("NumberPicker");
        dialog.setContentView(R.layout.popup_count);
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        // Min and max bound the picker to 1..10, and wrapping rolls it from 10 to 1, so getValue
        // always returns a count in that range.
        np.setMaxValue(10);
        np.setMinValue(1);
        np.setWrapSelectorWheel(true);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RechargeCCReviewActivity.class);
                intent.putExtra("cardName", cd_name);
                intent.putExtra("amount", amt);
                intent.putExtra("cardid", crd);
                // The count travels as a string, for example "3".
                intent.putExtra("count", String.valueOf(np.getValue()));
                // "recharge" gives the review screen its "Recharge Card" title.
                intent.putExtra("name", name);
                // Because the fragment starts the activity, the result is delivered to this
                // fragment with request code 2.
                startActivityForResult(intent, REQUEST_BROWSE_PLAN);
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second button only closes the dialog; no screen is opened.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows card name, amount and detail text; only the OK button closes it.
     */
    public void ShowDetails(final String name, final String amt, final String detail) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.popup_details, null);
        Button btnOK = (Button) dialoglayout.findViewById(R.id.button1);
        TextView txt1 = (TextView) dialoglayout.findViewById(R.id.txt1);
        TextView txt2 = (TextView) dialoglayout.findViewById(R.id.txt2);
        TextView txt3 = (TextView) dialoglayout.findViewById(R.id.txt3);
        // The labels get prefixes; for example, amount "100" shows as "Amount 100".
        txt1.setText("Card " + name);
        txt2.setText("Amount " + amt);
        txt3.setText(detail);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero spacing lets the custom layout fill the dialog body without the default padding.
        dialog.setView(dialoglayout, 0, 0, 0, 0);
        dialog.show();
    }

    private void setAdapter() {
        // Every successful response creates a new adapter over the same dataList, replacing the
        // previous one.
        adapter = new RechargeCCAdapter(getContext(), this, dataList);
        list_cc.setAdapter(adapter);
        prgs.setVisibility(View.GONE);
    }
}
