package Service;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HTTPUtil {




    /**
     * Sends an HTTP GET request to a url
     *
     * @param requestURL     - endpoint (server side) to where the request is sent
     * @param params - all parameters to add to the request in a String array of HashMap
     * @return - returns the connection
     */
    public static HttpURLConnection sendGetRequest(String requestURL, HashMap<String, String> params) throws IOException {
        // Uri.Builder encodes each key and value. With null or empty params, the URL is used
        // unchanged.
        if (params != null && params.size() > 0) {
            Uri.Builder builder = Uri.parse(requestURL).buildUpon();

            Iterator iter = params.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry) iter.next();
                builder.appendQueryParameter(pair.getKey().toString(), pair.getValue().toString());
            }

            requestURL = builder.build().toString();
        }

        URL url = new URL(requestURL);

        // The connection is returned unopened; the request is sent when the caller first reads
        // from it.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(false);



        return connection;
    }

    /**
     * Sends an HTTP request to a url with the given method
     *
     * @param requestURL     - endpoint (server side) to where the request is sent
     * @param METHOD - HTTP method of the request
     * @param params - all parameters to add to the request in a String array of HashMap
     * @return - returns the connection
     */
    public static HttpURLConnection sendHTTPRequest(String requestURL,String METHOD, HashMap<String, String> params) throws IOException {
        // Keys and values are URL-encoded as UTF-8, so "a b" is sent as "a+b". A null value throws
        // NullPointerException from URLEncoder.
        URL url = new URL(requestURL);

        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod(METHOD);
        StringBuilder postData = new StringBuilder();
        boolean first = true;

        // Only POST and PUT are marked for output.
        connection.setDoOutput(METHOD.equals(HTTPRequest.METHOD.POST) || METHOD.equals(HTTPRequest.METHOD.PUT));

        connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // No body is written when params is null or empty.
        if(params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                if (first)
                    first = false;
                else
                    postData.append("&");

                String value = params.get(key);
                postData.append(URLEncoder.encode(key, "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(value, "UTF-8"));
            }

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(postData.toString());
            // The writer is flushed but left open; the response is read from the returned
            // connection.
            writer.flush();
        }


        return connection;
    }

    /**
     * Reads the first line of the response
     * @param connection - http connection to read from
     * @return returns the first line read from the connection
     */
    public static String readSingleLineRespone(HttpURLConnection connection) throws IOException {

        if (connection == null)
            throw new IOException("Connection is not established.");

        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String ret = reader.readLine();
        reader.close();

        return ret;
    }

    /**
     * Reads the content of BufferedReader in multiple lines
     * @param connection - http connection to read from
     * @return returns the content of BufferedReader in multiple lines
     */
    public static String[] readMultipleLinesRespone(HttpURLConnection connection) throws IOException {
        if (connection == null)
            throw new IOException("Connection is not established.");

        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        List<String> lines = new ArrayList<>();

        while ((line = reader.readLine())!= null)
            lines.add(line);

        reader.close();
        return lines.toArray(new String[0]);
    }

    /**
     * Disconnects from endpoint
     *
     * @param connection - connection with server to be terminated
     */
    public static void disconnect(HttpURLConnection connection) {
        if (connection != null)
            connection.disconnect();
    }

    protected static String addGETParamsToURL(String url, HashMap params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        if(!url.endsWith("?"))
            url += "?";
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
            result.append(Uri.encode(pair.getValue().toString()));
        }

        return url + result.toString();
    }

    /**
     * With the system property server.url set (e.g. http://127.0.0.1:8089), returns url with its
     * scheme, host and port replaced by it, keeping path and query. Otherwise url is unchanged.
     */
    public static String serverURL(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            return server.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }

}
