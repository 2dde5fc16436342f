/*
 * Streams one HTTP GET response into a file in 4 KB chunks, after passing the URL through
 * HTTPUtil.serverURL, with 30-second connect and read timeouts. It blocks the calling thread and
 * returns nothing, so failures show up only in the log.
 */
package helper;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import Service.HTTPUtil;

public class FileDownloader {

    /**
     * Writes the body of fileUrl into target. Errors are logged; the file then keeps what was
     * written so far.
     */
    public static void downloadFile(String fileUrl, File target) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(HTTPUtil.serverURL(fileUrl)).openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            InputStream in = urlConnection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int count;
            // A read timeout surfaces as an IOException and ends up in the catch below.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            urlConnection.disconnect();
        } catch (IOException e) {
            Log.e("downloadFile", "" + e);
        }
    }
}
