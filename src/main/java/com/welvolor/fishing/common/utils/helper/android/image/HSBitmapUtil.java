/*
 * Decodes a bitmap by passing the stream straight to BitmapFactory; the stream stays open for the
 * caller to close.
 */
package com.welvolor.fishing.common.utils.helper.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class HSBitmapUtil {
    /**
     * Returns null when the stream holds no image.
     */
    public static Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
