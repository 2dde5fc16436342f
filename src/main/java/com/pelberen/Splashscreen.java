/*
 * Shows a full-screen splash and, each time it resumes with a connection, requests the ads
 * endpoint. When the reply arrives it passes the "version" value to LoginActivity and closes.
 * Without a connection it shows a non-cancelable dialog that offers the Wi-Fi settings or
 * quitting. onActivityResult sends the same request for request code 0 when Wi-Fi is enabled.
 */
package com.pelberen;

import DB.DBHelper;

import Service.HTTPCallback;
import Service.HTTPRequest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import helper.ConnectionDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTPCallback; each request below passes this activity as the callback.
 */
public class Splashscreen extends AppCompatActivity implements HTTPCallback {
    ConnectionDetector cd;
    JSONObject jsonObject;
    String IsActive;
    String data;
    JSONArray jsonArray,jsonArray2;



    public String firebaseid;
    String image_url;

    DBHelper dbHelper;
    String url;
    String ver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);
        dbHelper=new DBHelper(Splashscreen.this);

        // The current instance token is read once at startup and may be null if none has been
        // issued yet.
        firebaseid= FirebaseInstanceId.getInstance().getToken();

        cd = new ConnectionDetector(Splashscreen.this);

        Window window = this.getWindow();

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);





    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onConnectionStarted() {
        Log.e("here","1");

    }

    @Override
    public void onConnectionFailed() {
        Log.e("here","2");

    }

    /**
     * The reply must contain both an "ads" array and a "version" string. If either is missing,
     * JSONException is caught and logged, and the splash stays up without moving on. The ads array
     * is kept in jsonArray, but only the version is passed to LoginActivity.
     */
    @Override
    public void onCompleted(JSONObject jsonObject) {


        try
        {
            jsonArray=jsonObject.getJSONArray("ads");

            ver=jsonObject.getString("version");
            Intent i=new Intent(Splashscreen.this,LoginActivity.class);
            i.putExtra("version",ver);
            startActivity(i);
            finish();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }



    /**
     * The dialog cannot be cancelled, so the user must choose one of its two buttons.
     */
    public void ShowNetworkInfo()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(Splashscreen.this);
        alert.setMessage("Connect to internet or quit").setCancelable(false)
                .setPositiveButton("Connect to Internet",
                        new DialogInterface.OnClickListener() {
                            // Opens the system Wi-Fi settings with a plain startActivity. When the
                            // user comes back, onResume runs again and retries the request.
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ExitActivity.exitApplication(Splashscreen.this);
                    }
                });
        final AlertDialog alert1 = alert.create();
        alert1.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        if (requestCode == 0) {
            WifiManager wifi;
            boolean wifiState;
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiState = wifi.isWifiEnabled();
            // Checks only whether Wi-Fi is switched on, not whether it is connected.
            if(wifiState==true) {
                url = "https://portal.example/mobile_api/ads";
                HTTPRequest httpRequest = new HTTPRequest(Splashscreen.this, null, null, HTTPRequest.METHOD.GET, Splashscreen.this);
                httpRequest.execute(url);
            }
        }

    }
    /**
     * Runs each time the activity returns to the foreground, including after the Wi-Fi settings
     * screen, so the ads request is sent again every time. While offline, each resume shows
     * another dialog and toast.
     */
    @Override
    public void onResume() {
        super.onResume();
          if (cd.isConnectingToInternet())
        {
            url="https://portal.example/mobile_api/ads";
            HTTPRequest httpRequest = new HTTPRequest(Splashscreen.this, null, null, HTTPRequest.METHOD.GET, Splashscreen.this);
            httpRequest.execute(url);

        }
        else {
              ShowNetworkInfo();

            Toast.makeText(Splashscreen.this,"No Internet Connection",Toast.LENGTH_LONG).show();
        }
    }
}
