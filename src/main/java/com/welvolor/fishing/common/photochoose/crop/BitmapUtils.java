/*
 * Shrinks a picture file before upload: it reads only the size, picks a power-of-two sample size,
 * decodes at that size and writes the result as JPEG in the cache folder.
 */
package com.welvolor.fishing.common.photochoose.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvolor.fishing.application.FishingApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /** The longest side of an uploaded image, in pixels. */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image at path scaled down so that no side exceeds MAX_SIDE, and writes it as
     * JPEG to a new file in the cache folder. When the image cannot be decoded or written, the
     * original file is returned, so the upload reports it.
     */
    public static File resizeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubling goes on while the longest side divided by the sample size still exceeds
        // MAX_SIDE: a 4000 pixel side gives 2, then 4, since 4000/2 is 2000 but 4000/4 is 1000.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new File(path);
        }
        try {
            File file = File.createTempFile("upload", ".jpg", FishingApplication.getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 80 on the 0 to 100 JPEG scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file;
        } catch (IOException e) {
            return new File(path);
        } finally {
            // Runs on every path once a bitmap was decoded, whether or not the file was written.
            bitmap.recycle();
        }
    }
}
