/*
 * Builds the wallet history screen from the arguments it is opened with: onCreate reads the raw
 * JSON reply and the date range, and onCreateView writes a header for that range. It then turns
 * each entry of the reply's "records" array into a ListModel_wallet and hands the list to
 * CustomAdapterWallet. Nothing is fetched here; the screen only reflects the bundle it was given.
 */
package layout;

import Adapter.CustomAdapterWallet;

import Model.ListModel_wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the wallet history that WalletFilterFragment fetched: "param1" is the raw reply, whose
 * "records" array holds one row per wallet movement.
 */
public class WalletHistoryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    /**
     * mParam1 holds the whole JSON reply as text; from_date and to_date only label the header and
     * do not filter any rows.
     */
    private String mParam1, from_date, to_date;
    private ArrayList<ListModel_wallet> planList;
    private CustomAdapterWallet adapter;
    ListView lv;
    TextView from_to;
    View rootview;

    public WalletHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three stay null, so the header reads "From :null To :null".
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            from_date = getArguments().getString("from_date");
            to_date = getArguments().getString("to_date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_wallet_history, container, false);
        lv = (ListView) rootview.findViewById(R.id.lst1);
        from_to = (TextView) rootview.findViewById(R.id.t_date);
        planList = new ArrayList<>();

        // When both dates are the same string, the header shows "As on :" with one date. A null
        // from_date always falls to the range form.
        if (from_date != null && from_date.equals(to_date)) {
            from_to.setText("As on :" + from_date);
        } else {
            from_to.setText("From :" + from_date + " " + "To :" + to_date);
        }

        try {
            // A reply that isn't JSON, lacks "records" or holds a non-object entry throws
            // JSONException. Rows already added stay, so the list may be partial or empty.
            JSONArray jsonArray = new JSONObject(mParam1).getJSONArray("records");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ListModel_wallet model = new ListModel_wallet();
                // optString gives "" for a missing key, so an incomplete record still yields a row
                // with blank fields.
                model.setdate(jsonObject.optString("date"));
                model.setAmount(jsonObject.optString("amount"));
                // "deduct" shows the amount in red, anything else ("add") in green.
                model.setType(jsonObject.optString("type"));
                model.setDetails(jsonObject.optString("details"));
                model.setOld(jsonObject.optString("old_balance"));
                model.setNew(jsonObject.optString("new_balance"));
                model.setRecMobile(jsonObject.optString("mobile"));
                planList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is set even after a parse failure, so the list then shows whatever rows were
        // collected before it.
        adapter = new CustomAdapterWallet(getContext(), planList);
        lv.setAdapter(adapter);
        return rootview;
    }
}
