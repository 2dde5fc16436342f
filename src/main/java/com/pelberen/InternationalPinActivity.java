/*
 * Reads one extra once, in onCreate, and sends both exits through goHome. goHome starts
 * NavigationHome with CLEAR_TOP, so an existing NavigationHome in the back stack comes forward and
 * the screens above it are finished; then this screen finishes too.
 */
package com.pelberen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the "data" text InternationalConfirmationActivity hands over; back (or the action bar's
 * up arrow) returns to NavigationHome.
 */
public class InternationalPinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_pin);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView data = (TextView) findViewById(R.id.int_pin_data);
        Bundle bundle = getIntent().getExtras();
        // Without extras the view keeps its layout text. A bundle lacking "data" makes getString
        // return null, and the view then shows empty text.
        if (bundle != null) {
            data.setText(bundle.getString("data"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    private void goHome() {
        Intent i = new Intent(getApplicationContext(), NavigationHome.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
