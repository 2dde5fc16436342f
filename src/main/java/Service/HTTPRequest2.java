/*
 * Runs one HTTPBase2.readJSONFeed call, which sends a JSON body, on a background thread and
 * reports to an HTTPCallback. onConnectionStarted is called from the worker thread before the
 * request. Then onPostExecute, on the UI thread, calls either onCompleted with the reply parsed as
 * a JSON object, or onConnectionFailed when the call threw or the reply is not an object.
 */
package Service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequest2 extends AsyncTask<String, Void, String> {
    Context context;
    HTTPCallback callback;
    String accessToken;
    HashMap<String, String> data;
    String url = "";
    String httpMethod;

    public HTTPRequest2(Context context, HashMap<String, String> data, String accessToken, String mMethod, HTTPCallback callbackListener) {
        callback = callbackListener;
        this.data = data;
        this.accessToken = accessToken;
        this.context = context;
        this.httpMethod = mMethod;
        Log.d("Inside", "" + mMethod);


    }

    @Override
    protected String doInBackground(String... urls) {

        callback.onConnectionStarted();

        Log.d("do in back", "ground" + urls[0]);

        String response = null;
        try {
            // Only the first URL given to execute is used.
            url = urls[0];

            response = HTTPBase2.readJSONFeed(url, httpMethod, accessToken, data);
        } catch (Exception e) {
            // The null response is reported once, by onPostExecute on the UI thread.
        }

        return response;
    }


    /**
     * Returns true when the text parses as a JSON object or as a JSON array, and false otherwise.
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
        // A null result means readJSONFeed threw, for example when reading the body failed.
        if (result == null) {
            if (callback != null) {
                callback.onConnectionFailed();

            }


        } else {
            try {

                // Replies that are not a JSON object, like an array or empty text, are reported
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
         * These match the HTTPRequest.METHOD values by text, and HTTPBase2 compares against those
         * values with equals.
         */
        public static String GET = "GET";
        public static String PUT = "PUT";
        public static String POST = "POST";

        public static String DELETE = "DELETE";
        public static String UPDATE = "UPDATE";
    }

}
