/*
 * Builds one shared Universal Image Loader configuration. Its default display options cache images
 * in memory and on disk and show a loading placeholder until each image is ready, using three
 * worker threads.
 */
package com.welvolor.fishing.common.http.httpImage;

import android.content.Context;

import com.welvolor.fishing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtils {
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.showStubImage(R.drawable.img_loading_white).build();
	private static ImageLoaderConfiguration config = null;

	public static final ImageLoaderConfiguration getImageLoaderConfig(
			Context context) {
		// Later calls return the first config, whatever Context they pass.
		if (config != null) {
			return config;
		}
		config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options).threadPoolSize(3)
				.build();
		return config;
	}

}
