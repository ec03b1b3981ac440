/*
 * Subclasses Volley's ImageLoader without adding behaviour, passing queue and cache straight
 * through.
 */
package com.welvolor.fishing.common.http.httpImage;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class ImageCacheLoader extends ImageLoader {

	public ImageCacheLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}
	
}
