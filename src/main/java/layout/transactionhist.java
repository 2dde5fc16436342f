/*
 * Lists money transfers from a JSON string passed as an argument and marks each one as a credit or
 * a debit for the logged-in user. onCreate parses the argument into ResultData. onCreateView then
 * turns each "details" row into a ListModel5 bean and hands the list to CustomAdapter5 through
 * setAdapter. The user id that decides credit or debit comes from SharedPreferences.
 */
package layout;

import Adapter.CustomAdapter5;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Model.ListModel5;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class transactionhist extends Fragment {
    Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int starthMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);
    private String user_id;
    private ArrayList<ListModel5> planList,planList2;
    private CustomAdapter5 adapter;
    ListView lv;
    TextView topdf;
    Float total = 0.0f;
    ConnectionDetector cd;
    private BaseActivity activity;
    Context context;
    String paths;
    TextView tot;
    ProgressDialog progressDialog;
    String url;
    private static final String ARG_PARAM1 = "param1";
    JSONObject ResultData;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    View rootview;
    JSONArray jsonArray;
    JSONObject jsonObject;
    private SharedPreferences sharedPreferences;

    public transactionhist() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        try {
            // Invalid JSON is only printed, which leaves ResultData null.
            ResultData = new JSONObject(mParam1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_transactionhist, container, false);
        lv = (ListView) rootview.findViewById(R.id.lst1);
        // A fresh list is made each time the view is created, so rows are not added twice when the
        // view is rebuilt.
        planList = new ArrayList<ListModel5>();
        cd = new ConnectionDetector(getContext());
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        user_id = sharedPreferences.getString("user_id", null);

            try {

                // A missing "details" key throws JSONException, which is printed and leaves the
                // list without an adapter; an empty array also sets no adapter.
                JSONArray jsonArray = ResultData.getJSONArray("details");
                if (jsonArray.length() > 0 && jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ListModel5 bean = new ListModel5();

                        bean.setlabel(jsonObject.optString("sender_name"));
                        bean.setrate(jsonObject.optString("receiver_name"));
                        bean.setChanges(jsonObject.optString("amount"));
                        bean.setTrnDate(jsonObject.optString("date"));
                        bean.setFromId(jsonObject.optString("from_id"));
                        bean.setToId(jsonObject.optString("to_id"));
                        bean.setRecMobile(jsonObject.optString("receiver_mobile"));
                        bean.setTrnId(jsonObject.optString("id"));
                        bean.setTrnStatus(jsonObject.optString("status"));
                        bean.setCommision(jsonObject.optString("commission"));
                        // a transfer received by the current user is a credit, otherwise a debit
                        if (jsonObject.optString("to_id").equalsIgnoreCase(user_id)) {
                            bean.setType("credit");
                        } else {
                            bean.setType("debit");
                        }
                        planList.add(bean);
                    }
                    setAdapter();
                }

            } catch (JSONException E) {
                E.printStackTrace();
            }

            return rootview;
        }

        public void onButtonPressed (Uri uri){
            if (mListener != null) {
                mListener.onFragmentInteraction(uri);
            }
        }
        /**
         * Builds the adapter over planList, and is called only after all rows have been added.
         */
        private void setAdapter() {
            adapter = new CustomAdapter5(getContext(), planList);
            lv.setAdapter(adapter);
        }

        public interface OnFragmentInteractionListener {
            void onFragmentInteraction(Uri uri);
        }
}
