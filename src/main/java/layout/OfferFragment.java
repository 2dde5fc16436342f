/*
 * Loads offer ads with a GET request and shows each entry of the reply's "ads" array as a
 * DataCCModel row in a list through OfferAdapter. The fragment acts as its own HTTP callback, so
 * onCompleted fills dataList and rebuilds the adapter. ShowCount opens a dialog where the user
 * picks a count from 1 to 10, then starts DataCCReviewActivity with the card details, that count
 * and the fragment's type. sortJsonArray is a standalone helper that orders ad objects by their
 * amount.
 */
package layout;

import Adapter.OfferAdapter;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelberen.DataCCReviewActivity;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because this fragment is the HTTPCallback passed to HTTPRequest2, the request's results arrive
 * in onCompleted and onConnectionFailed below.
 */
public class OfferFragment extends Fragment implements HTTPCallback, NumberPicker.OnValueChangeListener {
    static Dialog d;
    ProgressBar prgs;
    String type,card;
    ConnectionDetector cd;
    JSONObject jsonObject;
    JSONArray jsonArray;
    /**
     * Request code passed with the review activity launch in ShowCount.
     */
    private final int REQUEST_BROWSE_PLAN = 2;
    private String apiKey;
    private String userId;
    private ArrayList<DataCCModel> dataList = new ArrayList<>();
    private OfferAdapter adapter;
    private SharedPreferences sharedPreferences;
    private ListView list_cc;
    public OfferFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A Bundle without a "type" key leaves type null; only a missing Bundle gives "data".
            type = getArguments().getString("type");
    }   else {
            type = "data";
        }
        // userId and apiKey become "" when the preferences lack them.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        apiKey = sharedPreferences.getString(GlobalDeclarations.API_KEY, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_data_cc, null);
        list_cc = (ListView) v.findViewById(R.id.list_cc);
        prgs = (ProgressBar) v.findViewById(R.id.progressBar1);
        // The spinner stays visible until setAdapter hides it, so it keeps spinning when there is
        // no connection, the request fails, or the reply cannot be parsed.
        prgs.setVisibility(View.VISIBLE);
        cd = new ConnectionDetector(getContext());
        if (cd.isConnectingToInternet()) {
           getCardDetails();
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private void getCardDetails() {
        HashMap<String,String> data = new HashMap<>();
        data.put("user_id", userId);
        Log.e("data", "" + data);
        // A GET with no parameter map; the reply is delivered to this fragment's onCompleted.
        HTTPRequest2 request = new HTTPRequest2(getContext(), null, null, HTTPRequest2.METHOD.GET, this);
        String url = "https://wallet.example/Hipay_api/ads";
        request.execute(url);
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onCompleted(JSONObject result) {
        try {
            // getJSONArray throws when "ads" is missing, which lands in the catch below and leaves
            // the list and spinner unchanged.
            jsonArray = result.getJSONArray("ads");
            if (jsonArray.length() > 0) {
                dataList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    DataCCModel m = new DataCCModel();
                    m.setImageUrl(jsonObject.optString("image"));
                    m.setCardName(jsonObject.optString("card"));
                    m.setAmount(jsonObject.optString("amount"));
                    // The card name comes from "card", while the card text comes from "text".
                    m.setCard(jsonObject.optString("text"));
                    // dataList was cleared above, so a second response replaces the earlier
                    // entries.
                    dataList.add(m);
                }
                setAdapter();
            } else {
                // An empty array still rebuilds the adapter, so earlier rows disappear and the
                // spinner is hidden.
                dataList.clear();
                setAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * The three values arrive final so the button listener can read them after the dialog opens.
     * The picked count is sent as a string; for example, picker value 3 becomes "3".
     */
    public void ShowCount(final String cd_name,final String amt,final String crd) {
        final Dialog d = new Dialog(getContext());
        d.setTitle("NumberPicker");
        d.setContentView(R.layout.popup_count);
        Button b1 = (Button) d.findViewById(R.id.button1);
        Button b2 = (Button) d.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        np.setMaxValue(10);
        np.setMinValue(1);
        // Wrapping lets scrolling past 10 return to 1, and the reverse.
        np.setWrapSelectorWheel(true);
        np.setOnValueChangedListener(this);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getContext(), DataCCReviewActivity.class);
                intent1.putExtra("cardName", cd_name);
                intent1.putExtra("amount", amt);
                intent1.putExtra("cardid", crd);
                intent1.putExtra("count", String.valueOf(np.getValue()));
                // The "type" extra carries the card id, and "name" carries the fragment's type.
                intent1.putExtra("type", crd);
                intent1.putExtra("name", type);
                startActivityForResult(intent1, REQUEST_BROWSE_PLAN);
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }
    /**
     * A new adapter is built on each call, and it also hides the progress spinner.
     */
    private void setAdapter() {
        adapter = new OfferAdapter(getContext(), this, dataList);
        list_cc.setAdapter(adapter);
        prgs.setVisibility(View.GONE);
    }
    /**
     * Returns a new array and leaves the input unchanged. Entries that are not JSON objects are
     * skipped, and an entry without an amount sorts as "".
     */
    public static JSONArray sortJsonArray(JSONArray array)
    {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                jsons.add(array.getJSONObject(i));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        // orders by the "amount" string, not numerically
        Collections.sort( jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String lid = null;
                String rid=null;
                try {
                    lid = lhs.getString("amount");
                    rid = rhs.getString("amount");


                } catch (JSONException e) {
                    e.printStackTrace();
                    lid = lhs.optString("amount");
                    rid = rhs.optString("amount");
                }
                // String comparison goes by characters, so "100".compareTo("20") is negative and
                // "100" sorts before "20".
                return lid.compareTo(rid);

            }
        });
        // The sorted objects are wrapped in a new JSONArray in their sorted order.
        return new JSONArray(jsons);
    }

}
