package Service;

import org.json.JSONObject;

public interface HTTPCallback {

    /**
     * Receives the reply parsed as a JSON object, on the UI thread.
     */
    public void onCompleted(JSONObject response);

    /**
     * Called when the request to the http server is started
     */
    public void onConnectionStarted();

    /**
     * Called when http connection failed
     */
    public void onConnectionFailed();

}
