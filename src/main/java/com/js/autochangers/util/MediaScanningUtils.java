package com.js.autochangers.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to add the file to the media store, so it appears in the gallery.
 */
public class MediaScanningUtils {

	public MediaScanningUtils(Context context, File file) {
		MediaScannerConnection.scanFile(context,
				new String[] { file.getAbsolutePath() }, null, null);
	}
}
