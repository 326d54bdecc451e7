package com.js.autochangers;

import android.os.Environment;

public class AppConst {

	/**
	 * Folders on external storage. Both end in "/", so a file name can be appended directly.
	 */
	public static final String DEFAULT_IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/AutoChangers/Wallpapers/";
	// A dot folder, so the media scanner leaves the floating button image out of the gallery.
	public static final String DEFAULT_FLOATING_PATH = Environment
			.getExternalStorageDirectory() + "/AutoChangers/.floating/";

	// Picasa user whose albums are shown until another user is searched.
	public static final String DEFAULT_GOOGLE_USERNAME = "autochangers";

	// Default of the Picasa base address setting (PrefManager.getPicasaBaseUrl()).
	public static final String PICASA_BASE_URL = "https://picasaweb.google.com/";
}
