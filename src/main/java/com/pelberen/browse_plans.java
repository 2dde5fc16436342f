/*
 * Lets the user pick a plan category from a spinner, fetches the matching plans for the operator
 * and circle passed in the launching Intent, and lists them. Tapping a plan returns its amount to
 * the caller as the activity result. The Intent's isMobile flag picks both the spinner's category
 * names and the request URL. Each spinner selection sends a GET request with the stored user id
 * and API key. The response arrives in onConnectionFailed or onCompleted, which rebuild planList
 * and replace the list adapter.
 */
package com.pelberen;

import Adapter.BrowsePlanAdapter;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Model.BrowsePlanModel;

import Service.HTTPCallback;
import Service.HTTPRequest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class renders screen for selecting the plan of any mobile/dth which user wants to Recharge.
 * Extends BaseActivity class and implements HTTPCallback interface
 */

public class browse_plans extends BaseActivity implements HTTPCallback {

    private String plan_type;
    private String userId;
    private String apiKey;
    private Spinner spinner_plan_type;

    private String[] spinnerArray;
    private TextView textToast;
    private SharedPreferences sharedPreferences;

    private BrowsePlanAdapter adapter;
    private ArrayList<BrowsePlanModel> planList;
    private ListView listView;

    /**
     * The key_ values are the ones sent to the server as operator and circle.
     */
    private String key_circle;
    private String key_operator;
    private String value_circle;
    private String value_operator;
    private boolean isMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plans);

        setupToolBar();

        setTitle("Browse Plans");

        displayBackNavigation();

        setupProgressBar();

        Intent intent = getIntent();
        key_circle = intent.getStringExtra("key_circle");
        value_circle = intent.getStringExtra("value_circle");
        key_operator = intent.getStringExtra("key_operator");
        value_operator = intent.getStringExtra("value_operator");
        isMobile = intent.getBooleanExtra("isMobile", false);
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, MODE_PRIVATE);
        // A missing user id or API key defaults to an empty string and is still sent with every
        // request.
        userId = sharedPreferences.getString("user_id", "");
        apiKey = sharedPreferences.getString(GlobalDeclarations.API_KEY, "");

        if (isMobile) {
            spinnerArray = getResources().getStringArray(R.array.recharge_plan_types);
        } else {
            spinnerArray = getResources().getStringArray(R.array.dth_plan_types);
        }

        textToast = (TextView) findViewById(R.id.text_toast);
        spinner_plan_type = (Spinner) findViewById(R.id.spinner_plan_type);
        // Setting the adapter makes the spinner select position 0 and fire onItemSelected, so the
        // first plan load starts without user action.
        setSpinnerData(spinner_plan_type);

        listView = (ListView) findViewById(R.id.list_plan_type);

        spinner_plan_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // plan_type is one-based: the first entry (position 0) sends "1", the third sends
                // "3". It must be set before loadData, which reads it.
                plan_type = String.valueOf(position + 1);
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the BrowsePlanModel held by the current adapter; only its amount
                // goes back, under "amount" with RESULT_OK, for the caller's onActivityResult.
                BrowsePlanModel model = (BrowsePlanModel) parent.getItemAtPosition(position);

                Intent intent = new Intent();
                intent.putExtra("amount", model.getAmount());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /** Displays the data in spinner.*/
    private void setSpinnerData(Spinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(browse_plans.this, android.R.layout.simple_spinner_item, spinnerArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Request data from server for browse plan.
     */
    private void loadData() {
        // The progress bar shown here is hidden again in onConnectionFailed or onCompleted.
        showProgressBar();

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("users_id", userId);
        postDataParams.put("key", apiKey);
        postDataParams.put("plantype", plan_type);
        postDataParams.put("operator", key_operator);
        postDataParams.put("circle", key_circle);

        String url = null;
        if (isMobile)
            url = GlobalDeclarations.RECHARGE_PLAN;
        else
            url = "https://recharge.example/api/getDTHBrowsePlans";

        // The activity is passed as both the first and the last argument; as the HTTPCallback it
        // receives the outcome in onCompleted or onConnectionFailed.
        new HTTPRequest(this, postDataParams, null, HTTPRequest.METHOD.GET, this).execute(url);
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {
        // runOnUiThread runs the hide on the main thread, where view changes must happen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        });
    }

    @Override
    public void onCompleted(JSONObject jsonObject) {
        Log.d("Result Data : ", jsonObject.toString());
        hideProgressBar();
        // Because only the success branches call setAdapter, an "error" status or a missing status
        // leaves the previously shown list on screen while planList is reset.
        planList = new ArrayList<>();

        if (jsonObject.has("status")) {
            String status = jsonObject.optString("status");

            // For "error", the server's response text is shown as a toast; any other status value
            // only hides the progress bar.
            if (status.equals("error")) {
                Toast.makeText(this, jsonObject.optString("response"), Toast.LENGTH_SHORT).show();
            } else if (status.equals("success")) {
                JSONObject json = null;
                JSONArray jsonArray = null;
                try {
                    jsonArray = jsonObject.getJSONArray("response");

                    // With at least one entry, each object becomes a model, the empty-state text
                    // is hidden and the list is shown; an empty array shows an empty list plus the
                    // empty-state text.
                    if (jsonArray.length() > 0 && jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i);

                            BrowsePlanModel model = new BrowsePlanModel();
                            // optString returns "" for missing fields, so each model gets non-null
                            // strings.
                            model.setTalkTime(json.optString("talktime"));
                            model.setValidity(json.optString("validity"));
                            model.setAmount(json.optString("amount"));
                            model.setDescription(json.optString("description"));

                            planList.add(model);
                        }

                        textToast.setVisibility(View.GONE);
                        setAdapter();
                    } else {
                        planList.clear();
                        setAdapter();
                        textToast.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    planList.clear();
                    setAdapter();
                    textToast.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Set browse plan adapter for listview.
     */
    private void setAdapter() {
        // A new adapter is built on each load instead of updating the existing one, so the list
        // always reflects the latest planList.
        adapter = new BrowsePlanAdapter(this, planList);
        listView.setAdapter(adapter);
    }
}
