/*
 * Shared helpers that build device identifiers from the Android ID, Wi-Fi info or a network
 * interface's hardware address. They also check for empty input, pad text with spaces for
 * fixed-width output, show a modal message, read the installed version code and map numeric codes
 * to messages. The stored Context serves the identifier and version lookups; the dialog takes its
 * own Context.
 */
package Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class GeneralFunctions {
    Context context;
    SharedPreferences sPrefsndrID;

    public GeneralFunctions(Context context){
        this.context = context;
        sPrefsndrID = context.getSharedPreferences(
                "spUserName", Context.MODE_PRIVATE);
    }

    // Android ID, falling back to the eth0 MAC address
    public String getDeviceID() {
        String udid = null;
        try {
            if (udid == null)
                udid = getAndroidID();
        } catch (Exception e) {
        }
        // The eth0 fallback runs only when getAndroidID returns null, either from the settings
        // lookup or from an exception that has no message, because otherwise it returns that
        // message.
        if (udid == null) {

            if (udid == null)
                udid = getMACAddress("eth0");

        }

        return udid;
    }

    // Wi-Fi MAC address (enabling Wi-Fi if needed), falling back to the eth0 MAC address
    public String getDevMacID(){
        String udid = null;
        WifiManager mng;
        try {
            mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mng.getConnectionInfo();
            udid = info.getMacAddress();
        } catch (Exception e) {
            // udid is assigned last in the try block, so it is still null here and the eth0
            // address is returned.
            return udid == null ? getMACAddress("eth0") : udid;
        }
        if (udid == null){
            try {
                // When the first read gave null, Wi-Fi is switched on and the address is read
                // again; failures are ignored and fall through to eth0.
                mng.setWifiEnabled(true);
                WifiInfo info = mng.getConnectionInfo();

                udid = info.getMacAddress();
            } catch (Exception e) {
            }
        }


        if (udid == null) {

            if (udid == null)
                udid = getMACAddress("eth0");

        }

        return udid;

    }

    /**
     * Returns the hardware address of the first interface whose name matches interfaceName
     * ignoring case, or of the first interface when interfaceName is null. Returns an empty string
     * when nothing matches, when the match has no hardware address, or when enumeration throws.
     */
    public String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { }
        return "";
    }

    public String getAndroidID() {
        String androidId = null;
        try {

            androidId = Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = e.getMessage();
            e.printStackTrace();
        }

        return androidId;

    }

    /**
     * Returns false if any argument is empty and true otherwise, including when there are no
     * arguments; a null argument throws NullPointerException.
     */
    public boolean validate(String... strings)
    {
        boolean flag = true;
        for(int i=0;i<strings.length;i++)
        {
            if(strings[i].isEmpty())
                flag=false;
        }
        return flag;
    }

    /**
     * Centres data in a 20-character field with half the leftover width on each side. For "ABCD",
     * 16 are left and half is 8, giving 20 characters; for "ABC", 17 / 2 = 8, giving 19. Data of
     * 20 or more characters gets no padding.
     */
    public String frmt(String data) {
        int string_length = data.length();
        StringBuilder str = new StringBuilder();
        int middle_point = 20 - string_length;
        int half = 0;
        try {
            half = middle_point / 2;
        } catch (Exception e) {

        }
        for (int i = 0; i < half; i++) {
            str.append(" ");
        }
        str.append(data);

        for (int i = 0; i < half; i++) {
            str.append(" ");

        }
        return str.toString();
    }

    /**
     * Left-pads with spaces so the text ends endAdd columns before maxWidth. For "12.50", endAdd 2
     * and maxWidth 20, start is 7, so 13 spaces are added and the result is 18 long.
     */
    public String rightAlign(int endAdd, String data,int maxWidth) {
        int start = data.length()+endAdd;
        StringBuilder sb = new StringBuilder();
        int middle_point = maxWidth - start;
        for (int i = 0; i < middle_point; i++) {
            sb.append(" ");
        }
        sb.append(data);
        return sb.toString();
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so only OK closes it.
     */
    public void  alertDialog( String msg, Context context){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public int getVersion(){
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    public String toastMessage(int code){
        String msg = null;
        // Codes 100, 101 and 105 map to app messages and the rest to HTTP reason phrases; any
        // other code gives "Unknown error", so the result is never null.
        switch (code) {
            case 100:msg = "Please fill all required fields";


                break;
            case 101:msg = "Please Check your internet connection.";
                break;

            case 105:msg = "Please contact with administrator";
                break;

            case 501:msg = "Not Implemented";
                break;
            case 202:msg = "Accepted (Request accepted, and queued for execution";
                break;
            case 409:msg = "Conflict";
                break;
            case 413:msg = "Request Entity Too Large";
                break;
            case 401:msg = "Authentication failure";
                break;
            case 403:msg = "Forbidden";
                break;

            case 503:msg = "Service Unavailable";
                break;
            case 405:msg = "Method Not Allowed";
                break;
            case 412:msg = "Precondition Failed";
                break;
            case 500:msg = "Internal Server Error";
                break;
            default:
                msg =  "Unknown error";
        }

        return msg;
    }


}
