package util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Saves the bitmap as CardShop/<fileName>.png under external storage, replacing any file of
     * that name, and returns the file.
     */
    public static File getFileFromBitmap(Bitmap bitmap, String fileName) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "CardShop");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, fileName + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
