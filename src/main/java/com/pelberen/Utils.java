package com.pelberen;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    /**
     * Turns a bitmap into one ESC/POS raster image command, GS v 0:
     * 1D 76 30 00, xL xH (bytes per row), yL yH (rows), then the rows top to bottom, 8 pixels
     * a byte, leftmost pixel in the high bit. A dark pixel is a 1 (printed); transparent pixels
     * are white. The last byte of a row is padded with white.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] command = new byte[8 + rowBytes * height];
        command[0] = 0x1d;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (rowBytes & 0xff);
        command[5] = (byte) ((rowBytes >> 8) & 0xff);
        command[6] = (byte) (height & 0xff);
        command[7] = (byte) ((height >> 8) & 0xff);

        int[] row = new int[width];
        int index = 8;
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    command[index + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            index += rowBytes;
        }
        return command;
    }
}
