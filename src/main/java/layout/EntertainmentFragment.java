/*
 * Loads the user's redeemable cards from the server and shows them as a list, or returns to the
 * home screen when there are none. onCreate reads the user id and API key from shared preferences.
 * onCreateView inflates the layout, shows a progress bar and, when online, calls getCardDetails,
 * which posts the request with this fragment as the HTTPCallback. onCompleted turns every card
 * array in the reply's "details" object into DataCCModel entries in dataList, and setAdapter binds
 * that list. ShowDetails opens a popup for one card, and sortJsonArray is a standalone helper that
 * orders a card array by amount.
 */
package layout;

import Adapter.EntertainmentAdapter;
import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Model.DataCCModel;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.HomeFragment;
import com.pelberen.NavigationHome;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntertainmentFragment extends Fragment implements HTTPCallback {

    /**
     * Set in onCreate from the "type" argument, or "data" when the fragment is created without
     * arguments.
     */
    String type;

    private SharedPreferences sharedPreferences;
    private String userId;
    private String apiKey;
    private ListView list_cc;
    private EntertainmentAdapter adapter;
    /**
     * The single list that onCompleted fills and setAdapter hands to the adapter, so the adapter
     * and this fragment share the same instance.
     */
    private ArrayList<DataCCModel> dataList = new ArrayList<>();
    ProgressBar prgs;
    String card;
    ConnectionDetector connectionDetector;
    GeneralFunctions generalFunctions;

    public EntertainmentFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        } else {
            type = "data";
        }
        // Missing preference values read as "", and that value is sent as is in the request.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        apiKey = sharedPreferences.getString(GlobalDeclarations.API_KEY, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_recharge_cc, null);
        list_cc = (ListView) view.findViewById(R.id.list_cc);
        prgs = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The bar stays visible until a reply hides it through the "failed" branch, setAdapter or
        // the empty-list path. The offline toast leaves it showing.
        prgs.setVisibility(View.VISIBLE);
        connectionDetector = new ConnectionDetector(getContext());
        generalFunctions = new GeneralFunctions(getContext());
        if(connectionDetector.isConnectingToInternet()) {
            getCardDetails();
        }
        else
        {
            Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }


        return view;


    }

    /**
     * Builds the POST form from the stored user id, the stored "token" as access_token and the
     * device id. The reply arrives asynchronously in onCompleted, not here.
     */
    private void getCardDetails() {
        HashMap<String, String> getData = new HashMap<>();
        getData.put("user_id", userId);
        getData.put("access_token", sharedPreferences.getString("token", ""));
        getData.put("device_id", generalFunctions.getDeviceID());
        HTTPRequest2 httpRequest = new HTTPRequest2(getContext(), getData, null, HTTPRequest2.METHOD.POST, this);
        httpRequest.execute("https://app.example/Hipay_api/redeemcodes");
    }


    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCompleted(JSONObject result) {
        Log.e("result", "" + result);
        // A reply that arrives after the user has left the screen has no context to show it in.
        if (!isAdded()) {
            return;
        }
        // A reply without "status", or with a status other than "failed" or "success", changes
        // nothing on screen.
        if (result.has("status")) {
            String status = result.optString("status");
            if (status.equalsIgnoreCase("failed")) {
                prgs.setVisibility(View.GONE);
                Toast.makeText(getContext(),"No cards available",Toast.LENGTH_SHORT).show();
            } else if (status.equals("success")) {

                try {
                    // If "details" is missing or is not an object, the outer catch(Exception)
                    // handles it and binds an empty list.
                    JSONObject details = result.getJSONObject("details");
                    dataList.clear();
                    Iterator<String> iterator = details.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            Object value = details.get(key);
                            // Throws for any key whose value is not an array, and the inner catch
                            // skips that key. For example, {"a":[{…},{…}],"b":"x"} yields two
                            // cards, and "b" is ignored.
                            JSONArray jsonArray = details.getJSONArray(key);
                            if (jsonArray.length() > 0) {

                                for ( int N = 0; N < jsonArray.length(); N++ ) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(N);

                                        DataCCModel dataModel = new DataCCModel();
                                        // optString turns missing fields into "", so a partial
                                        // card object still produces a model.
                                        dataModel.setCardName(jsonObject.optString("card"));
                                        dataModel.setAmount(jsonObject.optString("amount"));
                                        dataModel.setCard(jsonObject.optString("text"));
                                        dataModel.setImageUrl(jsonObject.optString("image"));
                                        // Cards accumulate here. The list is cleared before the
                                        // keys are read, so a repeated request starts afresh.
                                        dataList.add(dataModel);
                                }
                            }

                        }
                        catch (JSONException e) {
                            // entries that are not card arrays are skipped
                        }
                        catch (OutOfMemoryError e){

                            // Running out of memory on one key only shows a toast, and the loop
                            // then continues with the remaining keys.
                            Toast.makeText(getContext(), "No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Only a reply with at least one card object reaches the list. An empty or
                    // card-less "details" sends the user home instead.
                    if (dataList.size() > 0) {
                        setAdapter();


                    }
                    else if (dataList.size()==0)
                    {
                        dataList.clear();
                        prgs.setVisibility(View.GONE);
                        Toast.makeText(getContext(),"No cards available", Toast.LENGTH_LONG).show();
                        // Replaces the shared content container with an argument-less HomeFragment
                        // and resets the activity's back counter before committing. This relies on
                        // the host activity being a NavigationHome.
                        Fragment frag = new HomeFragment();
                        Bundle args = new Bundle();
                        frag.setArguments(args);
                        FragmentManager frgmt = getFragmentManager();
                        FragmentTransaction transaction3 = frgmt.beginTransaction();

                        transaction3.replace(R.id.content_navigation_home, frag);
                        ((NavigationHome)getActivity()).setCount_back(0);
                        transaction3.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataList.clear();

                    setAdapter();

                }
                catch (OutOfMemoryError e){

                    Toast.makeText(getContext(), "No sufficient storage space in your device", Toast.LENGTH_LONG).show();
                    Fragment frag = new HomeFragment();
                    Bundle args = new Bundle();

                    frag.setArguments(args);
                    FragmentManager frgmt = getFragmentManager();
                    FragmentTransaction transaction3 = frgmt.beginTransaction();

                    transaction3.replace(R.id.content_navigation_home, frag);
                    ((NavigationHome)getActivity()).setCount_back(0);
                    transaction3.commit();
                }

            }
        }
    }







    /**
     * Creates a new adapter each time, passing this fragment along with the shared list, and then
     * hides the progress bar.
     */
    private void setAdapter() {
        adapter = new EntertainmentAdapter(getContext(), EntertainmentFragment.this, dataList);
        list_cc.setAdapter(adapter);
        prgs.setVisibility(View.GONE);
    }



    /**
     * Sorts card objects by "amount" as strings, so the order is lexicographic: "100" comes before
     * "20". A card without an amount sorts as "". Elements that are not objects are left out, and
     * a new array is returned.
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
                String rid;
                try {
                    lid = lhs.getString("amount");
                    rid = rhs.getString("amount");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when either object lacks "amount". Both sides are then reread with
                    // optString, which gives "" for a missing key, so neither string is null at
                    // compareTo.
                    lid = lhs.optString("amount");
                    rid = rhs.optString("amount");
                }
                return lid.compareTo(rid);
            }
        });
        return new JSONArray(jsons);
    }
    /**
     * Shows a card's name, amount and text in a custom popup.
     */
    public void ShowDetails(String mCard_name,String mAmount,String details)
    {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // The dialog cannot be dismissed by back or by touching outside it. Only the button's
        // listener closes it.
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.popup_details, null);
        Button d_cancel = (Button) dialogLayout.findViewById(R.id.button1);
        TextView m_card_name = (TextView) dialogLayout.findViewById(R.id.txt1);
        TextView m_amount = (TextView) dialogLayout.findViewById(R.id.txt2);
        TextView details_card = (TextView) dialogLayout.findViewById(R.id.txt3);
        m_card_name.setText("Card " + mCard_name);
        m_amount.setText("Amount " + mAmount);
        details_card.setText(details);
        d_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout, 0, 0, 0, 0);
        dialog.show();
    }

}
