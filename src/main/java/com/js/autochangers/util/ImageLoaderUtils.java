package com.js.autochangers.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtils {

	/**
	 * Initialises the Universal Image Loader singleton with the default configuration the first
	 * time it is called; later calls return the loader unchanged.
	 */
	public static ImageLoader initImageLoader(Context context, ImageLoader imageLoader) {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context
					.getApplicationContext()));
		}
		return imageLoader;
	}
}
