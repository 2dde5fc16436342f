/*
 * Shows a confirmation screen for a mobile, DTH or landline recharge whose details arrive as
 * intent extras, converts the amount into a second currency for display, and submits the recharge
 * when the user presses the button. onCreate reads the extras through getIntentData, fills the
 * views, refreshes the stored balance with a separate HTTPRequest, and wires the proceed button.
 * That button posts through HTTPRequest2 with this activity as the callback and then closes the
 * screen with a result. While the screen is resumed, a local broadcast receiver turns push
 * messages into either a status dialog or a wallet accept/reject dialog, and the wallet dialog
 * reports its choice through OutwardSync. Shared preferences supply the login, surcharge, token
 * and user id, and store the fetched balance.
 */
package com.pelberen;

import Adapter.GeneralFunctions;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest;
import Service.HTTPRequest2;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import helper.ConnectionDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NotificationUtils;

/**
 * Acts as the HTTPCallback for the recharge request sent from the proceed button, so onCompleted
 * below receives the recharge server's JSON reply.
 */
public class ConfirmationActivity extends BaseActivity implements
		HTTPCallback {
	public String name, password, product_name;
	/**
	 * Filled from the launching intent by getIntentData; for landline requests keyCircle,
	 * valueCircle, rechargeType and post_pre are set to empty strings rather than read.
	 */
	private String number, amount, valueOperator, valueCircle, txn_id,
			accountNumber, keyOperator, keyCircle, rechargeType, amount_usd, tag;
	/**
	 * dth holds the recharge kind ("dth", "landline", or "recharge" when the extra is absent), and
	 * convertion holds the exchange rate as text, parsed wherever a converted amount is shown.
	 */
	String dth, user_id, post_pre, convertion;
	ConnectionDetector cd;
	MediaPlayer mp;
	private TextView textNumber, textOperator, textCircle, textAmount,txtaed,aed_amount;
	private Button buttonProceed;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private TextView txt4;
	private TextView txt5;
	/**
	 * table_id, type and wallet_request are written by the push handler and the wallet dialog on
	 * the UI thread and read later by OutwardSync.doInBackground to build its request body.
	 */
	String status_message, status_send, url, table_id, type, wallet_request;
	String optional, message, st, url_dth;
	private String dob;
	JSONArray data;
	private SharedPreferences sharedPreferences;
	private SharedPreferences loginPreferences;
	Context context;
	JSONObject user_data;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	BaseActivity activity;
	private SharedPreferences.Editor editor;
	ActionBar ab;
	String surcharge;
	/**
	 * Starts as the parsed amount and is then scaled by a per-product factor in onCreate.
	 */
	private Double Recharge_Amount_Conerted;
	Integer selected_radio_button;

	String newdx_user = "NEWDX_USER_PLACEHOLDER";
	String newdx_password = "NEWDX_PASSWORD_PLACEHOLDER";
	String common_user = "COMMON_USER_PLACEHOLDER";
	String common_password = "COMMON_PASSWORD_PLACEHOLDER";
	String mini_user = "MINI_USER_PLACEHOLDER";
	String mini_password = "MINI_PASSWORD_PLACEHOLDER";

	GeneralFunctions gnfn;
	String url_recharge;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimpleDateFormat dateformat;
		dateformat = new SimpleDateFormat("dd-MM-yyyy");
		Date curDate = new Date();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);

		// Must run before any view is filled or any amount is computed, because everything below
		// reads the fields it sets.
		getIntentData();

		ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Confirm Recharge");
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009FE3")));

		cd = new ConnectionDetector(this);
		gnfn = new GeneralFunctions(this);
		
		// If amount is not a number, the exception is swallowed and the field stays null.
		try{
			Recharge_Amount_Conerted = Double.parseDouble(amount);
		}catch(Exception e){
			
		}
		
		// One receiver handles both local actions: on "registrationComplete" it subscribes to the
		// Firebase topic, and on "pushNotification" it picks a dialog based on the title extra.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@SuppressWarnings({ "static-access" })
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("registrationComplete")) {
					// registration finished; subscribe to the `global` topic
					// to receive app wide notifications
					FirebaseMessaging.getInstance().subscribeToTopic(
							"global");

				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received
					String message = intent.getStringExtra("message");
					String title = intent.getStringExtra("title");
					// String.matches needs the whole title to match, so a title that only contains
					// one of these words falls through every branch and shows nothing.
					if (title.matches("HIPAY")) {
						showDialog2(message);
					} else if (title.matches("HIPAY-WALLET")) {
						// Kept in a field because the accept and reject buttons of the wallet
						// dialog send this id later through OutwardSync.
						table_id = intent.getStringExtra("table_id");
						showDialogWallet(message);
					} else if (title.matches("HIPAY-WALLET-RESPONSE")) {
						Log.e("ok", "3");
						showDialog2(message);
					}
				}
			}
		};

		textNumber = (TextView) findViewById(R.id.text_number);
		textOperator = (TextView) findViewById(R.id.text_operator);
		textCircle = (TextView) findViewById(R.id.text_circle);
		textAmount = (TextView) findViewById(R.id.text_amount);
		txtaed= (TextView) findViewById(R.id.txtaed);
		aed_amount= (TextView) findViewById(R.id.aed_amount);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);
		txt5 = (TextView) findViewById(R.id.cir);
		Typeface type = Typeface.createFromAsset(getAssets(), "Manjari-Bold.ttf");
		txt1.setTypeface(type);
		txt2.setTypeface(type);
		txt3.setTypeface(type);
		txt4.setTypeface(type);
		txt5.setTypeface(type);

		txtaed.setTypeface(type);
		aed_amount.setTypeface(type);

		textNumber.setTypeface(type);
		textOperator.setTypeface(type);
		textCircle.setTypeface(type);
		textAmount.setTypeface(type);
		buttonProceed = (Button) findViewById(R.id.button_proceed);

		context = this;
		activity = this;
		// Every value read here may be null if it was never saved; surcharge and product_name are
		// used below without a null check.
		sharedPreferences = getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, MODE_PRIVATE);
		editor = sharedPreferences.edit();
		surcharge = sharedPreferences.getString("surcharge", null);
		name = sharedPreferences.getString("USERNAME", null);
		password = sharedPreferences.getString("PASSWORD", null);
		product_name = sharedPreferences.getString("BPNAME", null);
		user_id = sharedPreferences.getString("user_id", null);

		// Body of the balance request sent further down; the user name is sent as both
		// subscriberId and userId.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("actionId", "getBalanceWithPassword");
		parameters.put("subscriberId", name);
		parameters.put("Password", password);
		parameters.put("userId", name);
		parameters.put("Domain", "203.0.113.10");

		textNumber.setText(number);
		textOperator.setText(valueOperator);

		textCircle.setText(valueCircle);

		textAmount.setText(amount);
		
		// Both choices need the whole value to match. For dth and landline the circle row is
		// hidden and the converted amount is computed without the circle.
		if(dth.matches("dth") || dth.matches("landline")){
			textCircle.setVisibility(View.GONE);
			 txt5.setVisibility(View.GONE);
			 Double surcharge_dth=0.0;
			 // Double.parseDouble throws on a null or non-numeric surcharge preference. Amounts
			 // above 1000 add a flat 5 to the surcharge.
			 surcharge_dth=Double.parseDouble(surcharge);
			 if(Double.parseDouble(amount)>1000.0){

				        surcharge_dth+=5.0;
			 }
			 
			 String aed_rs=""; 
			 // Only landline adds the surcharge before conversion. For example, amount 1200,
			 // surcharge "10" and conversion "0.05" give (1200 + 15) * 0.05 = "60.75", while DTH
			 // converts just 1200 * 0.05 = "60.00".
			 if(dth.matches("landline")){
				 aed_rs=String.format("%.2f", (Double.parseDouble(amount)+surcharge_dth)*Double.parseDouble(convertion));
			 }else{
			
				 aed_rs=String.format("%.2f", Double.parseDouble(amount)*Double.parseDouble(convertion));
			 }
			
			 aed_amount.setText(aed_rs);
		}else{
			textCircle.setVisibility(View.VISIBLE);
			 txt5.setVisibility(View.VISIBLE);
			 Double surcharge_mobile=0.0;
			 surcharge_mobile=Double.parseDouble(surcharge);
			 if(Double.parseDouble(amount)>1000.0){
				 surcharge_mobile+=5.0;
			 }
			 String aed_rs=null;
			// For mobile recharges only postpaid includes the surcharge; prepaid converts the bare
			// amount, formatted to two decimals.
			if(post_pre.equalsIgnoreCase("postpaid")){
				 aed_rs=String.format("%.2f", (Double.parseDouble(amount)+surcharge_mobile)*Double.parseDouble(convertion));
			}else{
			
			 aed_rs=String.format("%.2f", Double.parseDouble(amount)*Double.parseDouble(convertion));
			}
			 aed_amount.setText(aed_rs);
			
		}
		// Scales the amount by a factor chosen by the stored product name, with unlisted names
		// using the default. For example, amount 500 under "NEWDX" becomes about 14.29, and under
		// "paki700" becomes 20.0. A null product_name throws here.
		switch (product_name){
			case "riyadhflat1000":
				Recharge_Amount_Conerted*=0.025;
				break;
				
			case "2WAYGOLD":
				Recharge_Amount_Conerted*=0.025;
				break;
				
			case "paki700":
				Recharge_Amount_Conerted*=0.04;
				break;

			case "MINI10":
				Recharge_Amount_Conerted*=0.090909;
				break;

			case "FLAT1000FLAT1000":
				Recharge_Amount_Conerted*=0.021052;
				break;
			case "NEWDX":
				Recharge_Amount_Conerted*=0.02857142857;
				break;
			default:
				Recharge_Amount_Conerted*=0.0285714286;
				
			}
		// Refreshes the balance only when a connection exists; the callback runs independently of
		// the rest of onCreate.
		if (cd.isConnectingToInternet()) {
			new HTTPRequest(context, parameters, null, HTTPRequest.METHOD.POST,
					new HTTPCallback() {

						@Override
						public void onConnectionStarted() {
						}

						@Override
						public void onConnectionFailed() {
						}

						@Override
						public void onCompleted(JSONObject data) {
							String status;
							String r_message;
							String cur_type = "";
							String balance="";
							// A reply without "status" is ignored. "error" shows the response
							// text, and "success" stores the top-level "Balance" value in
							// preferences.
							if (data.has("status")) {
								status = data.optString("status");

								if (status.equals("error")) {
									r_message = data.optString("response");
									Toast.makeText(activity, r_message,
											Toast.LENGTH_SHORT).show();
								} else if (status.equals("success")) {
									JSONObject b_details;
									try {
										b_details = data.optJSONObject("response");
										balance = data.optString("Balance");
										cur_type = data.optString("CurrencyType");
																		// commit writes synchronously, so later reads of
																		// "balance" in this activity see the new value.
																		editor.putString("balance", balance);
																		editor.commit();
																		
																		
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						}
					}).execute(GlobalDeclarations.GET_BALANCE);
		} else {
			Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
		

		buttonProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The button's text serves as its state: "Proceed" submits the recharge,
					// "Back" returns home, and "Processing.." matches neither branch, so extra
					// taps do nothing.
					if (buttonProceed.getText().equals("Proceed")) {
						// Disabling the button and changing its text before the request keeps a
						// second tap from sending the same recharge twice.
						buttonProceed.setEnabled(false);
						buttonProceed.setText("Processing..");
						try {
							Integer balance = Integer
									.parseInt(sharedPreferences.getString(
											"balance", null));
							Integer amount2 = Integer.parseInt(amount);
						} catch (Exception e) {
						}
						// Recharge request body, shared by all three endpoints; the access token
						// defaults to an empty string when none is stored.
						HashMap<String, String> parameters = new HashMap<String, String>();

						parameters.put("mobile", number);
						parameters.put("circle", keyCircle);
						parameters.put("operator", keyOperator);
						parameters.put("amount", amount);
						parameters.put("post_pre", post_pre);
						parameters.put("user_id", user_id);
						// Set only on the landline path in getIntentData; otherwise it is null.
						parameters.put("optional1", optional);
						parameters.put("access_token",
								sharedPreferences.getString("token", ""));
						parameters.put("device_id", gnfn.getDeviceID());
						
						if (cd.isConnectingToInternet()) {
							// Picks the endpoint from the recharge kind: "dth" sends to
							// DTH_RECHARGE, "landline" to LAND_LINE, and everything else,
							// including the default "recharge", to TRANSFER_AMOUNT_IN.
							if (dth.matches("dth")) {
								new HTTPRequest2(ConfirmationActivity.this,
										parameters, null,
										HTTPRequest2.METHOD.POST,
										ConfirmationActivity.this).execute(GlobalDeclarations.DTH_RECHARGE);
							} else if (dth.equalsIgnoreCase("landline")) {
								new HTTPRequest2(ConfirmationActivity.this,
										parameters, null,
										HTTPRequest2.METHOD.POST,
										ConfirmationActivity.this).execute(GlobalDeclarations.LAND_LINE);
							} else {
								new HTTPRequest2(ConfirmationActivity.this,
										parameters, null,
										HTTPRequest2.METHOD.POST,
										ConfirmationActivity.this).execute(GlobalDeclarations.TRANSFER_AMOUNT_IN);
							}
							// The caller gets the extra type "finish" with RESULT_OK and the
							// screen closes right after the request starts, without waiting for
							// the reply.
							Intent intent = new Intent();
							intent.putExtra("type", "finish");
							setResult(RESULT_OK, intent);
							finish();	
						} else {
							Toast.makeText(ConfirmationActivity.this,
									"No internet Connection", Toast.LENGTH_SHORT)
									.show();
						}

					} else if (buttonProceed.getText().equals("Back")) {

						// Reached only after an exception set the text to "Back"; it opens
						// NavigationHome and closes this screen with a slide animation.
						Intent i = new Intent(getApplicationContext(), NavigationHome.class);
						startActivityForResult(i, 0);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

					}
				} catch (Exception ex) {

					// Any exception during submission re-enables the button as "Back", so the user
					// can leave instead of retrying.
					buttonProceed.setEnabled(true);
					buttonProceed.setText("Back");

				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow reports type "back", which lets the caller tell a cancelled confirmation
		// apart from a submitted one ("finish").
		case android.R.id.home:
			// action bar back arrow clicked; return to the caller
			Intent intent = new Intent();
			intent.putExtra("type", "back");
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// registering the receiver for new notification
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));

		// Clears pending system notifications, since the receiver now handles new ones in the app.
		NotificationUtils.clearNotifications(getApplicationContext());
	}

	@Override
	protected void onPause() {
		// One unregister call removes both registrations made in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Shows a push result in a dialog that cannot be cancelled and closes only through its button,
	 * playing a sound first.
	 */
	public void showDialog2(String response) {
		final AlertDialog alert1 = new AlertDialog.Builder(this).create();
		alert1.setCancelable(false);
		audioPlayer();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the custom layout/view
		View customView = inflater.inflate(R.layout.popup_alert, null);
		Button later = (Button) customView.findViewById(R.id.later);
		TextView ticket = (TextView) customView.findViewById(R.id.ticket);

		// The first keyword found decides the colour, so a message containing both "success" and
		// "failed" is shown green. The checks are case-sensitive, and the success words are
		// checked first.
		if (response.contains("complete")) {
			ticket.setText(response);
			ticket.setTextColor(Color.parseColor("#189605"));
			setHighLightedText(ticket, "complete", "1");
		} else if (response.contains("success")) {
			ticket.setText(response);
			ticket.setTextColor(Color.parseColor("#189605"));
			setHighLightedText(ticket, "success", "1");
		} else if (response.contains("SUCCESS")) {
			ticket.setText(response);
			ticket.setTextColor(Color.parseColor("#189605"));
			setHighLightedText(ticket, "SUCCESS", "1");
		} else if (response.contains("failed")) {
			ticket.setText(response);
			ticket.setTextColor(Color.RED);
			setHighLightedText(ticket, "failed", "0");
		} else if (response.contains("FAILED")) {
			ticket.setText(response);
			ticket.setTextColor(Color.RED);
			setHighLightedText(ticket, "FAILED", "0");
		} else if (response.contains("Failed")) {
			ticket.setText(response);
			ticket.setTextColor(Color.RED);
			setHighLightedText(ticket, "Failed", "0");
		} else if (response.contains("failure")) {
			ticket.setText(response);
			ticket.setTextColor(Color.RED);
			setHighLightedText(ticket, "failure", "0");
		} else {
			ticket.setText(response);
		}

		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert1.dismiss();
			}

		});

		alert1.setView(customView, 0, 0, 0, 0);
		alert1.show();

	}

	/**
	 * Plays the bundled raw sound. Any failure, such as MediaPlayer.create returning null, is
	 * swallowed so the dialog still shows.
	 */
	public void audioPlayer() {
		try {
			mp = new MediaPlayer();
			mp.reset();

			// set up MediaPlayer
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mp = MediaPlayer.create(this, R.raw.finalplay);
			mp.setVolume(1, 1);
			mp.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Assumes the intent has extras; a null bundle throws on the first read.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		number = bundle.getString("number");
		amount = bundle.getString("amount");
		dth = bundle.getString("dth");
		if (dth == null) {
			dth = "recharge";
		}
		// Landline uses the "operator" extra as its key and also reads "optional1"; other kinds
		// read the key/value pairs for operator and circle.
		if(dth.equalsIgnoreCase("landline")){
			valueOperator = bundle.getString("value_operator");
			keyCircle = "";
			valueCircle = "";
			rechargeType = "";
			post_pre = "";
			keyOperator = bundle.getString("operator");
			optional = bundle.getString("optional1");
			convertion = bundle.getString("conversion");
		}else{
			keyOperator = bundle.getString("key_operator");
			valueOperator = bundle.getString("value_operator");
			keyCircle = bundle.getString("key_circle");
			valueCircle = bundle.getString("value_circle");
			rechargeType = bundle.getString("recharge_type");
			post_pre = bundle.getString("post_pre");
			convertion = bundle.getString("conversion");
		}
	}

	@Override
	public void onCompleted(JSONObject data) {

		try {
			status_send = data.getString("status");
			status_message = data.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing or "failed" status shows the server message; "pending" shows a wait notice.
		if (status_send == null || status_send.equalsIgnoreCase("failed")) {
			Toast.makeText(this, status_message, Toast.LENGTH_LONG).show();
		} else if (status_send.equalsIgnoreCase("pending")) {
			Toast.makeText(this, "Please wait.Request in process",
					Toast.LENGTH_LONG).show();
		} else if (!status_send.matches("") || status_send != null) {
			Toast.makeText(this, status_send, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionStarted() {
	}

	@Override
	public void onConnectionFailed() {
	}

	/**
	 * Shows a wallet request from a push message with accept, reject and close buttons; close
	 * dismisses without contacting the server.
	 */
	public void showDialogWallet(String mes) {

		final AlertDialog alert1 = new AlertDialog.Builder(this).create();
		alert1.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the custom layout/view
		View customView = inflater.inflate(R.layout.popup_wallet_request, null);
		Button bt_accept = (Button) customView.findViewById(R.id.btn_accept);
		TextView txt = (TextView) customView.findViewById(R.id.des);
		Button bt_reject = (Button) customView.findViewById(R.id.btn_reject);
		ImageButton close = (ImageButton) customView.findViewById(R.id.close);
		txt.setText(mes);
		// Each wallet action sent from this dialog is marked as type "credit".
		type = "credit";

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert1.dismiss();
			}
		});
		bt_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cd.isConnectingToInternet()) {
					// Accept sends status "1" and reject sends "2". The dialog closes only when a
					// connection exists, so the user can retry offline.
					wallet_request = "1";
					new OutwardSync()
							.execute("https://api.example/app_api/alter_requests");
					alert1.dismiss();
				} else {
					Toast.makeText(ConfirmationActivity.this,
							"No Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		bt_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cd.isConnectingToInternet()) {
					wallet_request = "2";
					new OutwardSync()
							.execute("https://api.example/app_api/alter_requests");
					alert1.dismiss();

				} else {
					Toast.makeText(ConfirmationActivity.this,
							"No Internet Connection", Toast.LENGTH_SHORT).show();

				}

			}
		});

		alert1.setView(customView, 0, 0, 0, 0);
		alert1.show();

	}

	/**
	 * Sends the wallet decision off the UI thread and shows a progress dialog that cannot be
	 * cancelled until the reply arrives.
	 */
	private class OutwardSync extends
			AsyncTask<Object, Object, HashMap<String, String>> {
		private ProgressDialog prgDialog = new ProgressDialog(
				ConfirmationActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Object... params) {
			JsonParser jParser = new JsonParser(ConfirmationActivity.this);

			JSONObject jObject = new JSONObject();
			try {
				jObject.put("status", wallet_request);
				jObject.put("type", type);
				jObject.put("user_id",
						sharedPreferences.getString("user_id", null));
				jObject.put("id", table_id);
				jObject.put("access_token",
						sharedPreferences.getString("token", ""));
				jObject.put("device_id", gnfn.getDeviceID());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String url_alter_requests = "https://api.example/app_api/alter_requests";
			return jParser.OutwardSyncJSON(url_alter_requests, jObject);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			super.onPostExecute(resultMap);
			prgDialog.dismiss();
			if (resultMap != null) {
				String status = resultMap.get("Status");
				String result = resultMap.get("Result");
				if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
					try {
						jsonResult = new JSONObject(result);
						Toast.makeText(ConfirmationActivity.this,
								jsonResult.getString("message"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ConfirmationActivity.this, result,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ConfirmationActivity.this,
						"An error occured please try again .",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds the last parsed wallet reply from OutwardSync.onPostExecute.
	 */
	JSONObject jsonResult;

	/**
	 * Makes every occurrence of a word in the view's text twice as large and colours it red when
	 * type is "0" and green otherwise.
	 */
	public void setHighLightedText(TextView tv, String textToHighlight,
			String type) {
		String tvt = tv.getText().toString();
		int ofe = tvt.indexOf(textToHighlight, 0);

		Spannable wordToSpan = new SpannableString(tv.getText());
		// Each pass searches from just past the previous match. For example, "success" in
		// "Recharge success: success" is found at 9, then at 18, and then the search returns -1
		// and the loop ends.
		for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
			ofe = tvt.indexOf(textToHighlight, ofs);

			if (ofe == -1)
				break;
			else {
				wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe
						+ textToHighlight.length(), 0);
				if (type.matches("0")) {
					wordToSpan.setSpan(new ForegroundColorSpan(Color.RED),
							ofe, ofe + textToHighlight.length(), 0);
				} else {
					wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN),
							ofe, ofe + textToHighlight.length(), 0);
				}

				// Resets the same spannable on each match, so after the loop the view shows every
				// span added.
				tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
			}
		}
	}

}
