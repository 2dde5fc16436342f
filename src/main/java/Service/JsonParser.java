/*
 * Makes blocking HTTP calls and packs each reply into a two-entry map. Both public methods go
 * through request, which resolves the URL with HTTPUtil.serverURL and opens an HttpURLConnection
 * with 30-second connect and read timeouts. For POST it writes the JSON body, then reads the input
 * or error stream and maps the status code through status. The finally block disconnects the
 * connection on every path. Because the calls block, callers must run them off the main thread,
 * since Android throws NetworkOnMainThreadException for network access there.
 */
package Service;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Synchronous requests for the OutwardSync tasks, on the transport of HTTPBase2. The map holds
 * "Status", the name of an APIResponse constant, and "Result", the reply body (the error body for
 * an error status). It is null when the server cannot be reached.
 */
public class JsonParser {

    private Context context;

    public JsonParser(Context context) {
        this.context = context;
    }

    /** POSTs the JSON object to url. */
    public HashMap<String, String> OutwardSyncJSON(String url, JSONObject body) {
        return request(url, HTTPRequest.METHOD.POST, body);
    }

    /** GETs url, which already carries its query. */
    public HashMap<String, String> OutwardSyncJSON3(String url) {
        return request(url, HTTPRequest.METHOD.GET, null);
    }

    private HashMap<String, String> request(String URL_PASSING, String methodType, JSONObject body) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(HTTPUtil.serverURL(URL_PASSING)).openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestMethod(methodType);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoInput(true);
            // Output is enabled only when a body exists, so a GET from OutwardSyncJSON3 never
            // writes a request body.
            urlConnection.setDoOutput(body != null);
            if (body != null) {
                // PrintWriter encodes with the platform default charset, which on Android is UTF-8
                // and so matches the declared Content-Type; close flushes the buffered body before
                // the response is requested.
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.print(body.toString());
                out.close();
            }
            // This sends the request and blocks until the status line arrives; a timeout or
            // network failure throws here and ends in the catch that returns null.
            int code = urlConnection.getResponseCode();
            InputStream in;
            // For an error status getInputStream throws, so the body is read from the error
            // stream; getErrorStream can return null when there is no body, which the null check
            // below covers.
            try {
                in = urlConnection.getInputStream();
            } catch (IOException e) {
                in = urlConnection.getErrorStream();
            }
            StringBuilder json = new StringBuilder("");
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so a body on several lines is joined into one string
                // with no separators.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
            }
            HashMap<String, String> result = new HashMap<String, String>();
            // Stores the constant's name; for example, status 404 stores "HTTP_NOT_FOUND", so
            // callers compare against APIResponse.HTTP_NOT_FOUND.name().
            result.put("Status", status(code).name());
            result.put("Result", json.toString());
            return result;
        } catch (IOException e) {
            Log.e("JsonParser", "" + e);
            return null;
        } finally {
            // Runs after either return, so the connection is released on success and on failure
            // alike.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Any 2xx code maps to HTTP_OK, four codes map to their own constants, and every other code of
     * 500 or more maps to HTTP_SERVER_ERROR. For example, 204 gives HTTP_OK, 302 and 418 give
     * HTTP_UNKNOWN, and 503 gives HTTP_SERVER_ERROR.
     */
    private static APIResponse status(int code) {
        if (code >= 200 && code < 300) {
            return APIResponse.HTTP_OK;
        }
        switch (code) {
            case 400:
                return APIResponse.HTTP_BAD_REQUEST;
            case 401:
                return APIResponse.HTTP_UNAUTHORIZED;
            case 403:
                return APIResponse.HTTP_FORBIDDEN;
            case 404:
                return APIResponse.HTTP_NOT_FOUND;
            default:
                return code >= 500 ? APIResponse.HTTP_SERVER_ERROR : APIResponse.HTTP_UNKNOWN;
        }
    }
}
