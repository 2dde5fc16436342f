/*
 * Shows the home screen inside the hosting NavigationHome activity: it inflates the layout, fills
 * in the name, number and scrolling news text from shared preferences, and wires a set of buttons
 * that each swap another fragment into the content_navigation_home container when the device is
 * online. On each resume, if the fragment held in that container when the view was created is a
 * HomeFragment, it posts the stored user id, token and device id to the balance endpoint. It then
 * shows the balance from the reply with two decimals, and below 20 it blinks the balance and shows
 * a low-balance label. onCreateView must run before onResume, because onResume reads the
 * preferences, detector, progress bar and container fragment that onCreateView sets. The fragment
 * also reads the file path of a picked image from an activity result and can show a bitmap in a
 * dialog with a close button.
 */
package com.pelberen;

import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;

import Service.HTTPCallback;
import Service.HTTPRequest2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import layout.CcSelectionFragment;
import layout.CutFragment;
import layout.Dth_Fragment;
import layout.EntertainmentFragment;
import layout.InternationalFragment;
import layout.OfferFragment;
import layout.Recharge_Fragment;

import org.json.JSONObject;

/**
 * The host activity must be a NavigationHome, because the code casts getActivity() to it for the
 * title, the back count and the balance, and any other host would throw a ClassCastException.
 */
public class HomeFragment extends Fragment implements HTTPCallback{

    /**
     * Request code that onActivityResult matches before it reads a picked image, so a picker must
     * be started with 1 for its result to be handled here.
     */
    private static int RESULT_LOAD_IMAGE =1 ;

    public String consumer_name;
    public String name;
    public String name1;
    public String billingplan_string;
    public String currency_string;
    public String image_name1;
    public String password;
    public String pic;
    public TextView Balance_display;
    TextView name_textView, text_name;
    ConnectionDetector connectionDetector;

    GeneralFunctions generalFunctions;
    Context context;


    ImageView bmImage;


    LinearLayout bn1;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btn8;
    Button btn9;
    Button btn10;
    InputMethodManager inputMethodManager;
    View view;
    ActionBar actionBar;
    private Activity activity;
    Fragment fragment;
    TextView currency,low,flash;
    ImageView plan_image;
    String picturePath;
    ScrollTextView scrolltext;
    /**
     * flash_news is the raw "flash" preference text, and flash1, flash2 and digits are the pieces
     * split out of it in onCreateView.
     */
    String flash_news,flash_news1, flash1, flash2, digits,user_id;
    FragmentManager fragmentManager;
    /**
     * Whatever fragment sits in the content container at view creation, kept so that onResume can
     * decide whether to fetch the balance.
     */
    Fragment currentFragment;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences,sharedPreferences2;
    /**
     * Static, so every HomeFragment instance shares one dialog reference, and the instance whose
     * view was created last replaces it.
     */
    static ProgressDialog progressDialog;
    int countImage;
    ProgressBar prgs;
    List<Bitmap> myList = new ArrayList<>();
    private int mRndDuration = 25 * 1000;
    int currentImage=-1;


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        fragmentManager = getFragmentManager();
        // Read from the same container that every button replaces, so this is the fragment shown
        // at the moment the home view is built.
        currentFragment = fragmentManager.findFragmentById(R.id.content_navigation_home);
        context = getActivity();
        activity = getActivity();
        connectionDetector=new ConnectionDetector(getContext());
        generalFunctions = new GeneralFunctions(getContext());
        ((NavigationHome) getActivity()).setActionBarTitle("2waytopup");
        // The bold font is loaded from the app assets and applied to the balance and the
        // phone-number text further down.
        Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "Manjari-Bold.ttf");


        Balance_display = (TextView)view.findViewById(R.id.hm_bal);
        low = (TextView)view.findViewById(R.id.low_bal);
        bn1 = (LinearLayout)view.findViewById(R.id.bn1);
        btn1 = (Button)view.findViewById(R.id.btn1);
        btn3 = (Button)view.findViewById(R.id.btn3);
        btn4 = (Button)view.findViewById(R.id.btn4);
        btn6 = (Button)view.findViewById(R.id.btn6);
        btn7 = (Button)view.findViewById(R.id.btn7);
        btn8 = (Button)view.findViewById(R.id.btn8);
        btn9 = (Button)view.findViewById(R.id.btn9);
        btn10 = (Button)view.findViewById(R.id.btn10);
        prgs = (ProgressBar) view.findViewById(R.id.prgs);
        scrolltext = (ScrollTextView) view.findViewById(R.id.scrolltext);
        // The low-balance label stays hidden until onResume finds a balance below 20.
        low.setVisibility(View.GONE);



        Log.e("god",""+btn1.getMeasuredWidth());
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
        Balance_display.getBackground().clearColorFilter();

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time rather than once at creation, so a button
                // works again as soon as the network returns, and offline it only shows a toast
                // and stays on this screen.
                if(connectionDetector.isConnectingToInternet()) {
                    fragment = new InternationalFragment();
                    Bundle args = new Bundle();
                    // The "int" type argument is passed to InternationalFragment, which reads it
                    // on its side.
                    args.putString("type", "int");
                    fragment.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Replacing in the shared container and adding the transaction to the "home"
                    // back stack lets Back return to this screen, and every button below follows
                    // the same pattern.
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                    fragment = new Recharge_Fragment();
                    Bundle args = new Bundle();
                    // Recharge_Fragment gets type "data" here.
                    args.putString("type", "data");
                    fragment.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                    fragment = new CcSelectionFragment();
                    Bundle args = new Bundle();
                    // The same CcSelectionFragment is opened by btn7 with type "data", so the
                    // "recharge" value here is what tells the two entries apart.
                    args.putString("type", "recharge");
                    fragment.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                fragment = new CutFragment();
                Bundle args = new Bundle();
                // CutFragment gets an empty Bundle, so it has arguments but no keys in them.
                fragment.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                ((NavigationHome) getActivity()).setCount_back(0);
                ft.commit();
            }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
        }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                    fragment = new CcSelectionFragment();
                    Bundle args = new Bundle();
                    // CcSelectionFragment gets type "data" from this button, in contrast with
                    // "recharge" from btn4.
                    args.putString("type", "data");
                    fragment.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                }
        });


        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                    // Dth_Fragment, EntertainmentFragment and OfferFragment are opened without
                    // setArguments, so their arguments stay null.
                    fragment = new Dth_Fragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                    fragment = new EntertainmentFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnectingToInternet()) {
                    fragment = new OfferFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_navigation_home, fragment).addToBackStack("home");
                    ((NavigationHome) getActivity()).setCount_back(0);
                    ft.commit();
                }
                else  {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Two preference files are used: MY_PREFERENCE holds the user id, token, flash texts,
        // login name, password, display name and currency, while "loginPrefs" holds the stored
        // image key.
        sharedPreferences = activity.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        sharedPreferences2 = activity.getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
        // A missing user id comes back as null and is put into the map unchanged, and the token
        // falls back to an empty string.
        user_id = sharedPreferences.getString("user_id",null);
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("user_id",user_id);
        postData.put("access_token",sharedPreferences.getString("token", ""));
        postData.put("device_id",generalFunctions.getDeviceID());
        flash_news = sharedPreferences.getString("flash",null);
        flash_news1 = sharedPreferences.getString("flash1",null);
        // The stored "flash" text must be present. For example, "Get 50 bonus" gives digits "50",
        // flash1 "Get " and flash2 " bonus". Since all digit runs are joined, "Pay 10 get 5" gives
        // "105", which splits into a single piece, so flash2 is then empty. A text of digits alone
        // splits into no piece, so both are empty.
        digits = flash_news.replaceAll("\\D+","");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // digits holds only 0-9 characters, so as a regex it matches itself literally. When the
        // text has no digits, digits is empty and split("") cuts between characters, so "Hello"
        // gives flash1 "H" and flash2 "e".
        String listOfStrings[]= flash_news.split(digits);
        // String.split never returns null, so this block runs whenever the split itself succeeds.
        if (listOfStrings!=null) {
            flash1 = listOfStrings.length > 0 ? listOfStrings[0] : "";
            flash2 = listOfStrings.length > 1 ? listOfStrings[1] : "";
            // The whole run of digits is coloured blue over its full length and appended to the
            // local builder.
            SpannableString ss = new SpannableString(digits);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, ss.length(), 0);
            stringBuilder.append(ss);
            String str = "<font color='#0633ab'>" + digits + "</font>";
        }
        // The scroller shows the "flash1" preference parsed as HTML, which is a separate text from
        // the "flash" text split above, and scrolling starts straight away.
        scrolltext.setText(Html.fromHtml(flash_news1));
        scrolltext.startScroll();
        // The dialog is set up as an indeterminate spinner bound to this view's context.
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setMessage("Wait Please in home.....");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getFragmentManager().findFragmentById(R.id.content_navigation_home);
        // The "img" value comes from the "loginPrefs" file, while the other user fields come from
        // the main preference file.
        pic = sharedPreferences2.getString("img", null);
        name =  sharedPreferences.getString("USERNAME",null);
        password =  sharedPreferences.getString("PASSWORD",null);
        consumer_name =  sharedPreferences.getString("name",null);
        Balance_display.setTypeface(myCustomFont);
        currency_string =  sharedPreferences.getString("CURRENCY",null);
        GlobalDeclarations.product_image = image_name1;
        name_textView = (TextView) view.findViewById(R.id.hm_number);
        text_name = (TextView) view.findViewById(R.id.hm_name);
        // The stored USERNAME goes into the number view and the display name into the name view,
        // and either shows empty if its key is missing.
        name_textView.setText(name);
        text_name.setText(consumer_name);
        name_textView.setTypeface(myCustomFont);

        return view;
    }


    public void setMarquee(String text){
        flash.setText(text);
        flash.setSelected(true);
        flash.setSingleLine(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a success result and non-null data is handled, and any other
        // result is passed to the super call above and otherwise ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == getActivity().RESULT_OK && null != data) {
            // Get the Image from data

            Uri selectedImage = data.getData();
            // Asks the content resolver for the DATA column, which holds the media file path for
            // the chosen image URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            // getColumnIndex returns -1 when the column is not in the result, and the path read is
            // taken from the first row only.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);

            sharedPreferences2 = getContext().getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
            editor = sharedPreferences2.edit();
            editor.commit();
            // The cursor is closed only after the path has been read from it.
            cursor.close();

        }
    }

    public void showDialog2(Bitmap bmp)
    {

        // setCancelable(false) ignores Back presses and outside touches, so the close button is
        // the only way to dismiss this dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        // The bitmap is wrapped with this fragment's Resources so the drawable uses the screen
        // density.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        Log.e("on post exe 6",""+drawable);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ads,null);
        ImageButton close = (ImageButton)layout.findViewById(R.id.close);
        ImageView img = (ImageView) layout.findViewById(R.id.img);
        img.setImageDrawable(drawable);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero spacing on every side lets the custom ads layout fill the dialog without the
        // default padding.
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

    }




    /**
     * The fragment's own HTTPCallback methods are empty, because the balance request in onResume
     * supplies its own anonymous callback.
     */
    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCompleted(JSONObject obj) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user id and token are read again on each resume, so values changed while another
        // screen was shown are used in the request.
        user_id = sharedPreferences.getString("user_id",null);
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("user_id",user_id);
        postData.put("access_token",sharedPreferences.getString("token", ""));
        postData.put("device_id",generalFunctions.getDeviceID());
        // new HomeFragment().getClass() is HomeFragment.class, so the balance is fetched only when
        // the container fragment captured at view creation is a HomeFragment.
        if (currentFragment.getClass().equals(new HomeFragment().getClass())) {
            if(connectionDetector.isConnectingToInternet()) {
                // The progress bar is shown while the request runs and is hidden once a reply with
                // a balance key arrives.
                prgs.setVisibility(View.VISIBLE);
                // The request goes out as a POST with the user id, token and device id as its form
                // data, and the target URL is the GET_BALANCE constant passed to execute.
                new HTTPRequest2(context, postData, null, HTTPRequest2.METHOD.POST, new HTTPCallback() {
                    @Override
                    public void onConnectionStarted() {

                    }

                    @Override
                    public void onConnectionFailed() {

                    }

                    @Override
                    public void onCompleted(JSONObject obj) {
                        // Only a reply that has a "balance" key updates the screen, and any other
                        // reply leaves the screen as it is.
                        if (obj.has("balance")) {
                            try {

                                prgs.setVisibility(View.GONE);
                                // A balance that is not a number makes parseDouble throw, and the
                                // catch below only prints the stack trace, after the progress bar
                                // has already been hidden.
                                Double bal = Double.parseDouble(obj.optString("balance"));
                                Log.e("data bal in home", "" + bal);
                                ((NavigationHome)getActivity()).setBalance(bal);
                                // The balance is formatted with two decimals in the default
                                // locale, so 12.5 shows as "12.50 SAR" and 25 as "25.00 SAR".
                                Balance_display.setText(String.format("%.2f",bal) + " " + "SAR");
                                // A balance of 12.5 shows the low label and starts the blink,
                                // while 25 skips this block.
                                if (bal < 20.0){
                                    low.setVisibility(View.VISIBLE);
                                    // Fading from invisible to opaque and back forever makes the
                                    // balance blink, with each full fade-in and fade-out taking
                                    // about 2 seconds.
                                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                    anim.setDuration(1000); //You can manage the blinking time with this parameter
                                    anim.setStartOffset(20);
                                    anim.setRepeatMode(Animation.REVERSE);
                                    anim.setRepeatCount(Animation.INFINITE);
                                    Balance_display.startAnimation(anim);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }).execute(GlobalDeclarations.GET_BALANCE);


            }
            else  {
                // Offline, only a toast is shown and the balance text keeps its previous value.
                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
