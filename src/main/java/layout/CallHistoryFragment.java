/*
 * Loads the stored subscriber's last ten calls from a remote JSON service and shows them as a
 * list, or returns to the home screen when there are none. onCreateView reads the saved
 * credentials and, if the connection detector reports connectivity, starts the inner background
 * task. The task shows a blocking progress dialog, builds a query string, and fetches the response
 * through the JSON parser. Back on the main thread it turns each record into a list row and
 * attaches the adapter. The fragment and the task share state through fields such as the base url,
 * the credentials and planList.
 */
package layout;

import Adapter.CustomAdapter6;
import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Model.ListModel6;

import Service.APIResponse;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelberen.HomeFragment;
import com.pelberen.R;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} that loads and lists the last calls of the stored subscriber.
 * Use the {@link CallHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CallHistoryFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys that newInstance writes into the bundle and onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";
    JSONArray data;
    String data_main;

    ListView lv;

    private CustomAdapter6 adapter;
    /**
     * Rows appended by the task's onPostExecute; a fresh list is created in each onCreateView, so
     * a re-created view starts empty.
     */
    private ArrayList<ListModel6> planList;
    ListModel6 model;
    String cal = "1";
    Button rprt;

    ConnectionDetector cd;
    String url;

    GeneralFunctions gnfn;
    JSONObject ResultData;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String username_shared;
    private String password_shared;
    private String product_name;
    String st;
    String message;
    JSONObject jsonResult;
    JSONArray jsonArray;
    JSONObject jsonObject;
    String selected1;
    JSONObject user_data;
    String user_id;
    View rootview;
    Fragment fragment = null;
    Spinner spnr;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public CallHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CallHistoryFragment.
     */
    public static CallHistoryFragment newInstance(String param1, String param2) {
        // Passing values through setArguments rather than constructor parameters lets them survive
        // the fragment being re-created by the system.
        CallHistoryFragment fragment = new CallHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor rather than
        // newInstance, in which case both mParam fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_call_history, container, false);

        lv = (ListView) rootview.findViewById(R.id.lst1);
        planList = new ArrayList<>();


        // Credentials are read again every time the view is created; a missing key yields null.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username_shared = sharedPreferences.getString("USERNAME", null);
        password_shared = sharedPreferences.getString("PASSWORD", null);
        product_name = sharedPreferences.getString("BPNAME", null);


        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());


        // Base address only; doInBackground appends the query string to it directly.
        url = "http://203.0.113.10:8082/softphoneRequestJson.jsp";
        // Without connectivity no request is made, so the list gets no adapter and stays blank.
        if (cd.isConnectingToInternet()) {
            new OutwardSync().execute(url);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }


        return rootview;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Called once, after all records are in planList, so the adapter is built over the complete
     * list.
     */
    private void setAdapter() {
        adapter = new CustomAdapter6(getContext(), planList);
        lv.setAdapter(adapter);
    }


    /**
     * Runs the call-history request off the main thread; the returned map carries a "Status" entry
     * naming an APIResponse constant and a "Result" entry with the body text.
     */
    private class OutwardSync extends AsyncTask<Object, Object, HashMap<String, String>> {

        /**
         * The dialog is created when the task is constructed in onCreateView, while getContext()
         * is still available.
         */
        private ProgressDialog prgDialog = new ProgressDialog(getContext(), R.style.CustomDialog);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prgDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it and use the screen before the response
            // arrives; onPostExecute dismisses it first thing.
            prgDialog.setCancelable(false);
            prgDialog.show();

        }


        @Override
        protected HashMap<String, String> doInBackground(Object... params) {

            // Create an instance for JsonParser class
            JsonParser mJsonParser = new JsonParser(getContext());

            // A Uri.Builder with only query parameters renders as
            // "?actionId=retrieveLastCallsWithPassword&subscriberId=…&password=…&userId=…&noOfCalls=10",
            // with the values percent-encoded. Both subscriberId and userId carry the stored
            // username, and the call count is fixed at 10.
            String param = new Uri.Builder().appendQueryParameter("actionId", "retrieveLastCallsWithPassword")
                    .appendQueryParameter("subscriberId", username_shared).appendQueryParameter("password", password_shared)
                    .appendQueryParameter("userId", username_shared).appendQueryParameter("noOfCalls", "10").build().toString();

            HashMap<String, String> result = mJsonParser.OutwardSyncJSON3(url + param);

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            // The dialog is dismissed before this check so it never outlives a detached fragment;
            // once detached, there is no context or fragment manager for the steps below.
            if (!isAdded()) return;
            if (result != null) {
                String httpString = result.get("Status");
                String autoRecievedJSON = result.get("Result");

                // Enum.valueOf throws for null or for any string that is not exactly a constant
                // name, so "Status" must match an APIResponse name.
                if (APIResponse.valueOf(httpString) == APIResponse.HTTP_OK) {

                    try {
                        // If parsing fails here, a toast is shown and st stays null on a first
                        // run. The check below then takes the "No Calls Found" path back to the
                        // home screen.
                        jsonResult = new JSONObject(autoRecievedJSON);
                        st = jsonResult.getString("status");
                        message = jsonResult.getString("status");
                        data = jsonResult.getJSONArray("records");

                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Something went wrong...!!!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    try {
                        // Only a status of exactly "success" builds rows; any other status leads
                        // to the home fallback.
                        if ("success".equals(st)) {
                            jsonArray = jsonResult.getJSONArray("records");
                            if (jsonArray.length() > 0 && jsonArray != null) {

                                // One row per record: starttime becomes the label,
                                // originaldestinationalias the rate, endtime the changes,
                                // callduration the cash, and callamount the type. optString
                                // returns "" for a missing key, so absent fields show blank
                                // instead of throwing.
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    jsonObject = jsonArray.getJSONObject(j);
                                    model = new ListModel6();
                                    model.setlabel(jsonObject.optString("starttime"));
                                    model.setrate(jsonObject.optString("originaldestinationalias"));
                                    model.setChanges(jsonObject.optString("endtime"));
                                    model.setCash(jsonObject.optString("callduration"));
                                    model.setType(jsonObject.optString("callamount"));
                                    planList.add(model);

                                }
                                // An empty records array skips this call, leaving the list without
                                // an adapter.
                                setAdapter();
                            }

                        } else {

                            Toast.makeText(getContext(), "No Calls Found", Toast.LENGTH_SHORT).show();

                            // Swaps the content container to the home screen with an empty
                            // argument bundle and no back-stack entry. commitAllowingStateLoss
                            // lets the swap go through even if the activity has already saved its
                            // state.
                            fragment = new HomeFragment();
                            Bundle bundle = new Bundle();

                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_navigation_home, fragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    } catch (JSONException e) {

                        // Thrown when "records" is absent or an element is not an object; handled
                        // with the same fallback to the home screen.
                        Toast.makeText(getContext(), "No Calls Found", Toast.LENGTH_SHORT).show();

                        fragment = new HomeFragment();
                        Bundle bundle = new Bundle();

                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_navigation_home, fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }


                } else {

                    // For a non-OK HTTP status, the raw "Result" text itself is shown as the
                    // toast.
                    Toast.makeText(getContext(), autoRecievedJSON, Toast.LENGTH_SHORT).show();


                }
            } else {
                // A null map from the parser gets only a generic error toast; the screen stays as
                // it is.
                Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host to receive the Uri that onButtonPressed forwards when a listener
         * is set.
         */
        void onFragmentInteraction(Uri uri);
    }
}
