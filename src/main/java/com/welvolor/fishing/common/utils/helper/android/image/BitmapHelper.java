/*
 * Thin wrappers over BitmapFactory decoding and Bitmap compression to a file path.
 */
package com.welvolor.fishing.common.utils.helper.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {
    /**
     * Returns null when the file is missing or is not an image.
     */
    public static Bitmap readBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes nothing for a null bitmap; a write failure is printed and otherwise ignored.
     */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return;
        }
        // The file is created or overwritten before writing, and try-with-resources closes the
        // stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the top of the scale; PNG ignores the quality value.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
