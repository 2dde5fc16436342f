/*
 * Lets the user pick a plan category, fetches the recharge plans for the operator and circle
 * passed in the launching intent, and hands the tapped plan's amount back as the activity result.
 * Picking a spinner entry sets plan_type and calls loadData, whose HTTPRequest reports back
 * through the HTTPCallback methods; onCompleted turns the JSON "data" array into BrowsePlanModel
 * rows for the list. While the activity is resumed, a local broadcast receiver shows push messages
 * in dialogs. A wallet-request message stores its table_id, and the dialog's accept and reject
 * buttons then post the decision through the OutwardSync background task, which reads the shared
 * fields type, wallet_request and table_id.
 */
package com.pelberen;

import Adapter.BrowsePlanAdapter;
import Adapter.GeneralFunctions;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Model.BrowsePlanModel;

import Service.APIResponse;
import Service.HTTPCallback;
import Service.HTTPRequest;
import Service.JsonParser;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NotificationUtils;

public class BrowsePlansActivity extends BaseActivity implements HTTPCallback {

	private ListView listView;
	/**
	 * The key_* values are the ones sent to the server in loadData, while the value_* values are
	 * only read from the launching intent here.
	 */
	private String key_circle;
	private String value_circle;
	private String key_operator;
	private String value_operator;
	/**
	 * Replaced with a new list on every onCompleted call, so rows from an earlier plan type never
	 * mix with a new response.
	 */
	private ArrayList<BrowsePlanModel> planList;
	private BrowsePlanAdapter adapter;
	/**
	 * Chooses both the spinner's category list and the endpoint loadData calls; it defaults to
	 * false (the DTH lists) when the intent has no "isMobile" extra.
	 */
	private boolean isMobile;
	private Spinner spinner_plan_type;
	private String[] spinnerArray;
	/**
	 * Server code for the selected category, one more than the spinner position, as a string.
	 */
	private String plan_type;
	private TextView textToast;
	ProgressBar prgs;
	ConnectionDetector cd;
	/**
	 * Shared between the push receiver, the wallet dialog and OutwardSync: table_id comes from the
	 * push, while type and wallet_request are set by the dialog before the task reads them in the
	 * background.
	 */
	String type, wallet_request, table_id;
	private SharedPreferences sharedPreferences;
	ActionBar ab;
	private String userId, apiKey;
	GeneralFunctions gnfn;
	JSONObject jsonResult;
	private NavUtils NavUtils;
	MediaPlayer mp;
	Integer selected_radio_button;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_plans);
		ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor("#009FE3"));
		ab.setBackgroundDrawable(colorDrawable);
		ab.setTitle("Plans");
		prgs = (ProgressBar) findViewById(R.id.progressBar1);
		prgs.setVisibility(View.VISIBLE);
		cd = new ConnectionDetector(this);
		gnfn = new GeneralFunctions(this);
		// Registered in onResume and removed in onPause, so push messages are only shown while
		// this screen is in the foreground.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// checking for type intent filter
				if (intent.getAction().equals("registrationComplete")) {
					// registration done: subscribe to the `global` topic to
					// receive app wide notifications
					FirebaseMessaging.getInstance().subscribeToTopic("global");
				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received
					String message = intent.getStringExtra("message");
					String title = intent.getStringExtra("title");
					// String.matches needs the whole title to match, so "HIPAY" does not catch
					// "HIPAY-WALLET"; both "HIPAY" and "HIPAY-WALLET-RESPONSE" end in the same
					// result dialog.
					if (title.matches("HIPAY")) {
						showDialog2(message);
					} else if (title.matches("HIPAY-WALLET")) {
						// Stored before the dialog opens because OutwardSync later sends it as the
						// "id" of the request being accepted or rejected.
						table_id = intent.getStringExtra("table_id");
						showDialogWallet(message);
					} else if (title.matches("HIPAY-WALLET-RESPONSE")) {
						showDialog2(message);
					}
				}
			}
		};

		sharedPreferences = getSharedPreferences(
				GlobalDeclarations.MY_PREFERENCE, MODE_PRIVATE);
		Intent intent = getIntent();
		key_circle = intent.getStringExtra("key_circle");
		value_circle = intent.getStringExtra("value_circle");
		key_operator = intent.getStringExtra("key_operator");
		value_operator = intent.getStringExtra("value_operator");
		isMobile = intent.getBooleanExtra("isMobile", false);

		if (isMobile) {
			spinnerArray = getResources().getStringArray(
					R.array.recharge_plan_types);
		} else {
			spinnerArray = getResources().getStringArray(
					R.array.dth_plan_types);
		}

		textToast = (TextView) findViewById(R.id.text_toast);

		spinner_plan_type = (Spinner) findViewById(R.id.spinner_plan_type);
		// The spinner reports its initial selection once it is laid out, and that callback runs
		// the first loadData, so no explicit load call is made in onCreate.
		setSpinnerData(spinner_plan_type);

		listView = (ListView) findViewById(R.id.list_plan_type);
		listView.setVisibility(View.VISIBLE);

		spinner_plan_type
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int i, long l) {
						prgs.setVisibility(View.VISIBLE);
						// Maps position to code by adding one, e.g. the third entry (i = 2) sends
						// plan=3; positions past 9 leave plan_type at its previous value.
						switch (i) {
						case 0:
							plan_type = "1";
							break;
						case 1:
							plan_type = "2";
							break;
						case 2:
							plan_type = "3";
							break;
						case 3:
							plan_type = "4";
							break;
						case 4:
							plan_type = "5";
							break;
						case 5:
							plan_type = "6";
							break;
						case 6:
							plan_type = "7";
							break;
						case 7:
							plan_type = "8";
							break;
						case 8:
							plan_type = "9";
							break;
						case 9:
							plan_type = "10";
							break;

						}

						loadData();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				// Returns only the amount, under the extra "amount", to whichever activity is
				// waiting for this result.
				BrowsePlanModel obj = (BrowsePlanModel) adapterView
						.getItemAtPosition(i);
				Intent intent = new Intent();
				intent.putExtra("amount", obj.getAmount());
				setResult(RESULT_OK, intent);
				finish();

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Also reports RESULT_OK, but with no "amount" extra, so the caller has to treat a
			// missing amount as "nothing chosen".
			setResult(RESULT_OK, new Intent());
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// register registration complete receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));

		// register new push message receiver
		// by doing this, the activity will be notified each time a new message
		// arrives
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));

		// clear the notification area when the app is opened
		NotificationUtils.clearNotifications(getApplicationContext());
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
		super.onPause();
	}

	private void setSpinnerData(Spinner spinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Shows a non-cancelable message dialog whose only button dismisses it. The first keyword
	 * found, tested in the order complete, success, SUCCESS, failed, FAILED, Failed, failure,
	 * picks the colour. For example, "success but failed" turns green, because "success" is tested
	 * before "failed". Messages with none of these keywords keep the default style.
	 */
	public void showDialog2(String detail) {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_alert, null);

		Button btn = (Button) view.findViewById(R.id.later);
		TextView msg = (TextView) view.findViewById(R.id.ticket);

		if (detail.contains("complete")) {
			msg.setText(detail);
			msg.setTextColor(Color.parseColor("#189605"));
			this.setHighLightedText(msg, "complete", "1");
		} else if (detail.contains("success")) {
			msg.setText(detail);
			msg.setTextColor(Color.parseColor("#189605"));
			this.setHighLightedText(msg, "success", "1");
		} else if (detail.contains("SUCCESS")) {
			msg.setText(detail);
			msg.setTextColor(Color.parseColor("#189605"));
			this.setHighLightedText(msg, "SUCCESS", "1");
		} else if (detail.contains("failed")) {
			msg.setText(detail);
			msg.setTextColor(Color.RED);
			this.setHighLightedText(msg, "failed", "0");
		} else if (detail.contains("FAILED")) {
			msg.setText(detail);
			msg.setTextColor(Color.RED);
			this.setHighLightedText(msg, "FAILED", "0");
		} else if (detail.contains("Failed")) {
			msg.setText(detail);
			msg.setTextColor(Color.RED);
			this.setHighLightedText(msg, "Failed", "0");
		} else if (detail.contains("failure")) {
			msg.setText(detail);
			msg.setTextColor(Color.RED);
			this.setHighLightedText(msg, "failure", "0");
		} else {
			msg.setText(detail);
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
	}

	/**
	 * Builds GET parameters plan, operator and circle, then sends them to the mobile or DTH
	 * endpoint chosen by isMobile. The answer arrives in onCompleted or onConnectionFailed.
	 */
	private void loadData() {
		showProgressBar();
		String url = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("plan", plan_type);
		params.put("operator", key_operator);
		params.put("circle", key_circle);
		if (cd.isConnectingToInternet()) {
			if (isMobile) {
				url = "http://recharge.example/api/mobileBrowsePlans";
			} else {
				url = "http://recharge.example/api/getDTHBrowsePlans";
			}

			new HTTPRequest(this, params, null, HTTPRequest.METHOD.GET, this)
					.execute(url);
		} else {
			Toast.makeText(BrowsePlansActivity.this, "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onConnectionStarted() {
	}

	@Override
	public void onConnectionFailed() {

		// Hides the progress bar on the UI thread, since the callback may come from the request's
		// worker.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideProgressBar();
			}
		});
	}

	@Override
	public void onCompleted(JSONObject result) {
		hideProgressBar();
		planList = new ArrayList<BrowsePlanModel>();
		if (result.has("status")) {
			String status_res = result.optString("status");
			if (status_res.equalsIgnoreCase("failed")) {
				prgs.setVisibility(View.GONE);
				textToast.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				Toast.makeText(BrowsePlansActivity.this,
						result.optString("status"), Toast.LENGTH_SHORT).show();
			} else if (status_res.equalsIgnoreCase("success")) {
				try {
					JSONArray data = result.getJSONArray("data");
					Log.e("result", data + "");
					// A non-empty array shows the list. An empty array, or an exception such as a
					// missing "data" key, goes to the clear-and-show-text_toast path instead.
					if (data.length() > 0 && data != null) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							BrowsePlanModel model = new BrowsePlanModel();
							// optString yields an empty string for any missing field, so a plan
							// object that lacks a key still becomes a row.
							model.setTalkTime(object.optString("talktime"));
							model.setValidity(object.optString("validity"));
							model.setAmount(object.optString("amount"));
							model.setDescription(object.optString("description"));
							planList.add(model);
						}
						textToast.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						setAdapter();
					} else {

						planList.clear();
						setAdapter();
						textToast.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					prgs.setVisibility(View.GONE);

				} catch (Exception ex) {
					ex.printStackTrace();
					planList.clear();
					setAdapter();
					textToast.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * A new BrowsePlanAdapter is built on each call. The list is then sorted in place using
	 * BrowsePlanModel's own comparison, so that class must stay Comparable.
	 */
	private void setAdapter() {
		adapter = new BrowsePlanAdapter(this, planList);
		listView.setAdapter(adapter);
		Collections.sort(planList);
	}

	/**
	 * Shows the wallet-request text with accept, reject and close controls. Close only dismisses
	 * the dialog. Accept sets wallet_request to "1" and reject sets it to "2", each with type
	 * "credit", and both dismiss the dialog whether or not a request was sent.
	 */
	public void showDialogWallet(String detail) {
		Log.e("success", "2");
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_wallet_request, null);

		Button btnAccept = (Button) view.findViewById(R.id.btn_accept);
		TextView desTxt = (TextView) view.findViewById(R.id.des);
		Button btnReject = (Button) view.findViewById(R.id.btn_reject);
		ImageButton imgbtn = (ImageButton) view.findViewById(R.id.close);

		desTxt.setText(detail);

		type = "credit";
		imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wallet_request = "1";
				if (cd.isConnectingToInternet()) {
					new OutwardSync()
							.execute("https://recharge.example/api/alter_requests");
				} else {
					Toast.makeText(BrowsePlansActivity.this,
							"No Internet Connection", Toast.LENGTH_LONG).show();
				}
				alertDialog.dismiss();
			}
		});

		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wallet_request = "2";
				if (cd.isConnectingToInternet()) {
					new OutwardSync()
							.execute("https://recharge.example/api/alter_requests");
				} else {
					Toast.makeText(BrowsePlansActivity.this,
							"No Internet Connection", Toast.LENGTH_LONG).show();
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

	}

	/**
	 * Sends the wallet decision off the UI thread, showing a blocking progress dialog from
	 * onPreExecute until onPostExecute.
	 */
	private class OutwardSync extends
			AsyncTask<Object, Object, HashMap<String, String>> {
		private ProgressDialog prgDialog;

		private OutwardSync() {

			// Built in the constructor, which runs on the UI thread inside the button click
			// handler.
			prgDialog = new ProgressDialog(BrowsePlansActivity.this,
					R.style.CustomDialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Object... arg0) {

			JsonParser parser = new JsonParser(BrowsePlansActivity.this);

			// The body combines the shared fields with the stored "user_id" and "token"
			// preferences and the device id. A failed put is only logged, so the request still
			// goes out with whatever keys were added.
			JSONObject params = new JSONObject();
			try {
				params.put("status", wallet_request);
				params.put("type", type);
				params.put("user_id",
						sharedPreferences.getString("user_id", null));
				params.put("id", table_id);
				params.put("access_token",
						sharedPreferences.getString("token", ""));
				params.put("device_id", gnfn.getDeviceID());
				Log.e("data", "status=" + wallet_request + ", type=" + type + ", id=" + table_id);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return parser.OutwardSyncJSON(
					"https://recharge.example/api/alter_requests", params);

		}

		@Override
		protected void onPostExecute(HashMap<String, String> responseMap) {
			super.onPostExecute(responseMap);
			prgDialog.dismiss();
			Log.e("result",responseMap+"");
			// A null map gets a generic error toast. Otherwise "Status" picks the branch: HTTP_OK
			// parses "Result" into jsonResult, and any other status shows the raw result text as a
			// toast.
			if (responseMap != null) {
				String status = responseMap.get("Status");
				String result = responseMap.get("Result");

				if (APIResponse.valueOf(status) == APIResponse.HTTP_OK) {
					try {

						jsonResult = new JSONObject(result);
						Log.e("response isss", jsonResult + "");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					Toast.makeText(BrowsePlansActivity.this, result,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BrowsePlansActivity.this,
						"An error occured please try again .",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Enlarges and colours every occurrence of textToHighlight (red for status "0", green otherwise)
	public void setHighLightedText(TextView tv, String textToHighlight,
			String status) {
		// Scans from ofs for each occurrence. In "ok success success" the word is found at 3 (span
		// 3–10), then from 4 at 11 (span 11–18), then from 12 nothing is found and the loop ends.
		// Advancing by ofe + 1 also finds overlapping occurrences.
		String tvt = tv.getText().toString();
		int ofe = tvt.indexOf(textToHighlight, 0);
		Spannable wordToSpan = new SpannableString(tv.getText());
		for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
			ofe = tvt.indexOf(textToHighlight, ofs);
			if (ofe == -1) {
				break;
			} else {
				// Each match is drawn at twice the normal text size over the dialog's base colour.
				wordToSpan.setSpan(new RelativeSizeSpan(2f), ofe, ofe
						+ textToHighlight.length(), 0);
				if (status.matches("0")) {
					wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), ofe,
							ofe + textToHighlight.length(), 0);

				} else {
					wordToSpan.setSpan(new ForegroundColorSpan(Color.GREEN),
							ofe, ofe + textToHighlight.length(), 0);
				}
				// The text is reset after each span; the last call leaves every highlighted
				// occurrence on the view.
				tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
			}
		}
	}
}
