/*
 * Sends one blocking HTTP request and returns the reply body as text, and processResult can turn
 * such text into a JSONObject. readJSONFeed rewrites the address with HTTPUtil.serverURL and puts
 * GET parameters into the query through HTTPUtil.addGETParamsToURL. For any method other than GET
 * and DELETE, it writes the parameters as a form body built by getQuery instead. Each call opens
 * and closes its own connection, so calls share no state, and HTTPRequest calls it from
 * doInBackground.
 */
package Service;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPBase {





    /**
     * Returns null for null text, or for a JSON object whose "error" member equals
     * "access_denied". Text that is not a JSON object, for example OK, comes back wrapped as
     * {"data":"OK"}, and any other object is returned as parsed.
     */
    public static JSONObject processResult(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(response);
            if (result.opt("error") != null) {
                if (result.opt("error").equals("access_denied")) {
                    return null;
                }

            }
            return result;
        } catch (JSONException e) {
            JSONObject jResult = new JSONObject();
            try {
                jResult.put("data", response);
                return jResult;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Joins pairs as key=value with "&", each value's toString() text percent-encoded as UTF-8. Order
     * follows HashMap iteration, so it can vary. A null key or value throws NullPointerException.
     */
    protected static String getQuery(HashMap params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        Boolean first = true;
        Iterator iter = params.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry pair = (Map.Entry) iter.next();
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(pair.getKey().toString());
            result.append("=");
            // Uri.encode percent-encodes the value, so "a b&c" becomes a%20b%26c and cannot split
            // the pair, while keys are appended raw.
            result.append(Uri.encode(pair.getValue().toString()));
        }
        System.out.println("params : " + result.toString());

        return result.toString();
    }

    public static String readJSONFeed(String URL_PASSING, String methodType, String accessToken, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        URL_PASSING = HTTPUtil.serverURL(URL_PASSING);
        URL url = null;
        try {
            url = new URL(URL_PASSING);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (params != null && params.size() > 0 && methodType.equals(HTTPRequest.METHOD.GET)) {

            try {
                url = new URL(HTTPUtil.addGETParamsToURL(URL_PASSING, params));
                Log.e("URL_PASSING",""+url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        urlConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");

        if (accessToken != null) {
            urlConnection.addRequestProperty("Authorization", "Bearer " + accessToken);
        }
        try {
            urlConnection.setRequestMethod(methodType);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        urlConnection.setDoInput(true);
        // Output is enabled only when a body is written below, which is for every method other
        // than GET and DELETE.
        urlConnection.setDoOutput(!methodType.equals(HTTPRequest.METHOD.GET) && !methodType.equals(HTTPRequest.METHOD.DELETE));
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);

        if (!methodType.equals(HTTPRequest.METHOD.GET) && !methodType.equals(HTTPRequest.METHOD.DELETE)) {

            PrintWriter out = null;
            try {
                out = new PrintWriter(urlConnection.getOutputStream());


                out.print(getQuery(params));
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            urlConnection.connect();
            // getResponseCode makes the exchange complete up to the status line, so
            // getResponseMessage and the stream choice below see the server's answer.
            urlConnection.getResponseCode();
            System.out.println("response code : " + urlConnection.getResponseMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // For an error status getInputStream throws, so the error stream is read instead and the
        // server's error body is returned like a normal reply.
        InputStream in = null;
        try {
            in = urlConnection.getInputStream();
        } catch (IOException e) {
            in = urlConnection.getErrorStream();
        }
        StringBuilder json = new StringBuilder("");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        try {
            // readLine drops line breaks, so a multi-line body is returned as one joined string.
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            // A body cut short is a failed connection, not a reply.
            throw new RuntimeException(e);
        }

        urlConnection.disconnect();
        return json.toString();
    }



}
