/*
 * Checks for usable connectivity through the system connectivity service, using the context given
 * at construction.
 */
package helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }


    /**
     * True only if the service exists, it reports an active network, and that network's state is
     * CONNECTED; in every other case it returns false.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivity!=null){
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if(networkInfo!=null){
                if(networkInfo.getState()==NetworkInfo.State.CONNECTED){
                    return true;
                }
            }
        }
        return false;
    }
}
