/*
 * Reads the stored user name, billing plan, currency and plan key from the app's private
 * preferences and shows them on a details screen. A plan image is set only when the stored plan
 * key is one of a fixed set of values. Pressing back opens NavigationHome and closes this screen,
 * rather than returning to whatever screen was below it.
 */
package com.pelberen;

import Global.GlobalDeclarations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class renders the screen for showing user details like plan selected, currency, etc.
 * Extends AppCompatActivity class.
 */
public class Userdetails extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    public String name;
    public String billingplan_string;
    public String currency_string;
    public String image_name;

    TextView name_textView;
    TextView billing_plan;
    TextView currency;
    ImageView plan_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userdetails);

        sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // Any key that was never saved comes back as null; a null image_name skips the plan image
        // below.
        name = sharedPreferences.getString("USERNAME", null);
        billingplan_string = sharedPreferences.getString("BILLING_PLAN", null);
        currency_string = sharedPreferences.getString("CURRENCY", null);
        image_name = sharedPreferences.getString("BPNAME", null);



        name_textView = (TextView) findViewById(R.id.name);
        name_textView.setText(name);


        plan_image  = (ImageView) findViewById(R.id.plan_image);

        Bitmap bitmap;
        // Only known billing plans get the plan image
        if (image_name != null) {
            // Switching on a null String throws NullPointerException, which is why the null check
            // above must come first.
            switch (image_name) {
                // The five listed keys all share one image; any other key leaves the ImageView as
                // the layout defines it.
                case "FLAT1000FLAT1000":
                case "MINI10":
                case "paki700":
                case "NEWDX":
                case "riyadhflat1000":
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.payinpay);
                    plan_image.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }



        billing_plan = (TextView) findViewById(R.id.billing_plan);
        billing_plan.setText(billingplan_string);


        currency = (TextView) findViewById(R.id.currency);
        currency.setText(currency_string);

        // The empty-string concatenation turns a null name into the text "null" in the log instead
        // of failing.
        Log.d("XX_NAME","" +name);

    }

    /** Back navigation*/
    @Override
    public void onBackPressed()
    {
        Log.d("Inside","Back_pressed");
        // Starting NavigationHome and then finishing makes back always land on the home screen;
        // overridePendingTransition after these calls sets the slide animation for that switch.
        Intent i=new Intent(Userdetails.this, NavigationHome.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }
}
