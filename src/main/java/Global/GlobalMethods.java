/*
 * Two static helpers: a network check that builds a new ConnectionDetector on every call, and a
 * wrapper that builds and shows a toast in one step.
 */
package Global;

import android.content.Context;
import android.widget.Toast;

import helper.ConnectionDetector;

public class GlobalMethods {

    public static boolean isNetworkAvailable(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
