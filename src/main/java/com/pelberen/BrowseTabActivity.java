/*
 * Shows the recharge or DTH plans for an operator and circle as a tab strip over a ViewPager.
 * onCreate reads the selection from the launching Intent and calls loadData, which sends a GET
 * request with this activity as the callback. onCompleted turns each key of the response's "data"
 * object into one tab and one adapter page. Selecting a tab refills planList from that key's JSON
 * array and sets plan_type, and the public getters expose the selection, the plan list and
 * plan_type to other code. The parsed response in jsonObject and the key list in mylist are shared
 * state, set by onCompleted and read by the tab listener.
 */
package com.pelberen;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Model.BrowsePlanModel;

import Service.HTTPCallback;
import Service.HTTPRequest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import layout.PlasFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseTabActivity extends AppCompatActivity
        implements PlasFragment.OnFragmentInteractionListener,HTTPCallback {

    /**
     * Index of the selected tab, which is also the index into mylist.
     */
    int numTab = 0;
    /**
     * One list instance is filled on each tab change, so anyone holding it from getPlans sees the
     * new contents; onCompleted replaces it with a new instance.
     */
    private ArrayList<BrowsePlanModel> planList;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    String key;
    PagerAdapter adapter;
    String user_type;
    private String[] spinnerArray;
    private SharedPreferences sharedPreferences;
    private String key_circle,value_circle,key_operator,value_operator,plan_type;
    private boolean isMobile;
    /**
     * The "data" object of the last successful response, whose keys are the tab names.
     */
    JSONObject jsonObject;
    JSONObject jsonObject2;
    JSONArray jsonArray,jsonArray2;
    /**
     * Response keys in the order their tabs were added, so tab position N maps to mylist.get(N).
     */
    ArrayList<String>mylist;
    ConnectionDetector connectionDetector;
    GeneralFunctions generalFunctions;
    ProgressBar progressBar;
    ActionBar actionBar;
    View rootview;
    int width;

    Context context;
    ArrayList<Object>allProducts;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_tab);

        //set user type
        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE,MODE_PRIVATE);
        // This is null if no user type has been stored yet.
        user_type = sharedPreferences.getString("user_type",null);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009FE3")));
        actionBar.setTitle("Plans");


        //bind progress bar
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);

        //connectivity checker and helper functions
        connectionDetector = new ConnectionDetector(this);
        generalFunctions = new GeneralFunctions(this);


        Intent intent = getIntent();
        // Operator and circle keys are sent to the server, and the value strings are only kept for
        // the getters.
        key_circle = intent.getStringExtra("key_circle");
        value_circle = intent.getStringExtra("value_circle");
        key_operator = intent.getStringExtra("key_operator");
        value_operator = intent.getStringExtra("value_operator");
        isMobile = intent.getBooleanExtra("isMobile", false);

        // Both branches start at plan type "1", and only the spinner array differs between mobile
        // and DTH.
        if (isMobile) {
            spinnerArray = getResources().getStringArray(R.array.recharge_plan_types);
            plan_type = "1";
        } else {
            spinnerArray = getResources().getStringArray(R.array.dth_plan_types);
            plan_type = "1";
        }

        //request plans for the selected operator and circle
        loadData();


        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = (TabLayout)findViewById(R.id.tabs2);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF0000"));
        mTabLayout.setSelectedTabIndicatorHeight((int) (5 * getResources().getDisplayMetrics().density));
        mTabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#FF0000"));
        // Page swipes move the tab indicator, while the listener below handles tab taps and moves
        // the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old plans are cleared first so the new tab's plans replace them rather than
                // being appended.
                planList.clear();
                mViewPager.setCurrentItem(tab.getPosition());
                numTab = tab.getPosition();
                // Tabs are numbered from 1 for the server, so the third tab (position 2) gives
                // plan_type "3".
                plan_type = String.valueOf(numTab+1);
                key = mylist.get(numTab);

                try {
                    // Fields missing from a plan object become empty strings through optString,
                    // while a missing or non-array key ends in the catch with a partly filled or
                    // empty list.
                    jsonArray = jsonObject.getJSONArray(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject2 = jsonArray.getJSONObject(i);
                        BrowsePlanModel browsePlanModel = new BrowsePlanModel();
                        browsePlanModel.setTalkTime(jsonObject2.optString("talktime"));
                        browsePlanModel.setValidity(jsonObject2.optString("validity"));
                        browsePlanModel.setAmount(jsonObject2.optString("amount"));
                        browsePlanModel.setDescription(jsonObject2.optString("description"));
                        planList.add(browsePlanModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public ArrayList<BrowsePlanModel> getPlans() {
        return planList;
    }

    /**
     * Holds a title for each response key, and the titles list decides the page count.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new PlasFragment built from its position, not one of the fragments
            // stored by addFragment.
            return PlasFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The count equals the number of addFragment calls, which is one per response key.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object){
            // always recreate pages when the adapter is notified
            return POSITION_NONE;
        }
    }

    /**
     * Registers one page titled with the response key. The ViewPager argument is not used, because
     * the page goes to the shared adapter field.
     */
    private void setupViewPager(ViewPager viewPager,String s) {

        adapter.addFragment(new PlasFragment(), s);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ff0000"));
    }

    public String getKey_circle() {
        return key_circle;
    }

    public String getValue_circle() {
        return value_circle;
    }

    public String getKey_operator() {
        return key_operator;
    }

    public String getValue_operator() {
        return value_operator;
    }

    public boolean getIsMobile() {
        return isMobile;
    }

    public String getPlan() {
        return plan_type;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button returns RESULT_OK with an empty Intent and closes the screen. Other items
        // go only to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        String url;
        // These are the query parameters for the GET request: the current plan_type plus the
        // operator and circle keys.
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("plan",plan_type);
        pairs.put("operator",key_operator);
        pairs.put("circle",key_circle);

        // With no connection, only a toast is shown. No request is sent, onCompleted never runs,
        // no tabs are built and the progress bar stays visible.
        if(connectionDetector.isConnectingToInternet()) {

            if (isMobile) {
                url = "http://payments.example/api/newMobileBrowsePlans";
            } else {
                url = GlobalDeclarations.DTH_PLAN_URL;
                url = "http://payments.example/api/dthBrowsePlansNew";
            }
            // This activity is both the context and the HTTPCallback, so the response arrives in
            // onCompleted.
            new HTTPRequest(this, pairs, null, HTTPRequest.METHOD.GET,this)
                    .execute(url);
        }
        else
        {
            Toast.makeText(BrowseTabActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCompleted(JSONObject object) {
        // Fresh lists on each response make sure tab keys and plans from an earlier response don't
        // linger.
        planList = new ArrayList<>();
        mylist = new ArrayList<>();
        String status;

        // A response with no "status", or with a status other than failed or success, is ignored
        // with no message.
        if (object.has("status"))
        {
            status = object.optString("status");

            if (status.equalsIgnoreCase("failed"))
            {
                // The toast shows the raw status text, which here is "failed".
                Toast.makeText(BrowseTabActivity.this,object.optString("status"),Toast.LENGTH_SHORT).show();

            }
            else if (status.equalsIgnoreCase("success"))
            {
                try {

                    jsonObject = object.getJSONObject("data");
                    planList.clear();
                    adapter = new PagerAdapter(getSupportFragmentManager());
                    // Adding the tab, the mylist entry and the adapter page in the same pass keeps
                    // tab index, key index and page index aligned.
                    for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                        key = iter.next();
                        mylist.add(key);
                        mTabLayout.addTab(mTabLayout.newTab().setText(key));
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        setupViewPager(mViewPager,key);
                    }
                    // The adapter is attached only after all pages are registered, so getCount is
                    // final when the pager first asks for it.
                    mViewPager.setAdapter(adapter);

                } catch (final Exception e) {
                    e.printStackTrace();
                    // On a parse error, planList is left empty while any tabs already added
                    // remain.
                    planList.clear();

                }
            }
        }

    }

    /**
     * Removes the progress bar that onCreate shows, and nothing in this class calls it.
     */
    public void hidePrgs()
    {
        progressBar.setVisibility(View.GONE);
    }
}
