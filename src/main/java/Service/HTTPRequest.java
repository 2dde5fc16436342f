/*
 * Runs one HTTPBase.readJSONFeed call on a background thread and reports the outcome to an
 * HTTPCallback. onConnectionStarted is called from doInBackground, so on the worker thread.
 * onPostExecute then runs on the UI thread and calls onConnectionFailed when no text came back or
 * the text is not a JSON object, and otherwise calls onCompleted with the parsed object.
 */
package Service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequest extends AsyncTask<String, Void, String> {
    Context context;
    HTTPCallback callback;
    String accessToken;
    HashMap<String, String> data;
    String url = "";
    String httpMethod;

    public HTTPRequest(Context context, HashMap<String, String> data, String accessToken, String mMethod, HTTPCallback callbackListener) {
        callback = callbackListener;
        this.data = data;
        this.accessToken = accessToken;
        this.context = context;
        this.httpMethod = mMethod;
        Log.d("Inside", "" + mMethod);


    }

    @Override
    protected String doInBackground(String... urls) {

        // Called before the request, from the worker thread rather than the UI thread.
        callback.onConnectionStarted();

        Log.d("do in back", "ground" + urls[0]);

        String response = null;
        try {
            // Only the first URL passed to execute is used.
            url = urls[0];

            response = HTTPBase.readJSONFeed(url, httpMethod, accessToken, data);
        } catch (Exception e) {
            // The null response is reported once, by onPostExecute on the UI thread.
        }

        return response;
    }


    /**
     * Returns true for text that parses as either a JSON object or a JSON array, and false
     * otherwise.
     */
    public boolean isJSONValid(String test) {
        Log.e("data in json", "" + test);
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(String result) {
        JSONObject data = null;
        if (result == null) {
            if (callback != null) {
                callback.onConnectionFailed();

            }


        } else {
            try {

                // A reply that is not a JSON object, such as an array or empty text, is reported
                // as a failed connection.
                data = new JSONObject(result);
                callback.onCompleted(data);

            } catch (JSONException e1) {
                callback.onConnectionFailed();
            }
        }

    }


    public static class METHOD {
        /**
         * HTTPBase compares the method string with equals against GET and DELETE to decide whether
         * a body is written.
         */
        public static String GET = "GET";
        public static String PUT = "PUT";
        public static String POST = "POST";

        public static String DELETE = "DELETE";
        public static String UPDATE = "UPDATE";
    }

}
