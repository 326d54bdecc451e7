/*
 * Writes a bitmap as a PNG file, creating its directory first; errors are printed rather than
 * thrown.
 */
package com.js.autochangers.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileToBitmapUtil {
	
	public FileToBitmapUtil(Bitmap bitmap, String strFilePath, String filename) {
		File file = new File(strFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// This is plain concatenation, so strFilePath must end with a separator. PNG is lossless,
		// so the quality of 100 has no effect.
		File fileCacheItem = new File(strFilePath + filename);
		OutputStream out = null;
	    try 
		{
			fileCacheItem.createNewFile();
		    out = new FileOutputStream(fileCacheItem);
	    
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    } catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
			        out.close();
				}
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
	}
}
