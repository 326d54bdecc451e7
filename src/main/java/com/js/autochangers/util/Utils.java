package com.js.autochangers.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.js.autochangers.AppConst;
import com.js.autochangers.R;

import java.io.File;
import java.io.IOException;

public class Utils {
	private Context context;
	private boolean fileSaveSuccess = false;

	public Utils(Context context) {
		this.context = context;
	}

	/**
	 * Width of the default display in pixels.
	 */
	public int getScreenWidth() {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		return point.x;
	}

	public void setAsWallpaper(Bitmap bitmap) {
		try {
			WallpaperManager.getInstance(context).setBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as PNG to DEFAULT_IMAGE_PATH + name (the caller's name already carries the
	 * extension) and registers it with the media scanner. getFileSaveSuccess() tells whether the
	 * last call wrote the file.
	 */
	public void saveImageToSDCard(Bitmap bitmap, String name) {
		File file = new File(AppConst.DEFAULT_IMAGE_PATH + name);
		// FileToBitmapUtil does not report failure: a file with bytes in it is the success.
		file.delete();
		new FileToBitmapUtil(bitmap, AppConst.DEFAULT_IMAGE_PATH, name);
		fileSaveSuccess = file.length() > 0;
		if (fileSaveSuccess) {
			ToastUtils.ToastShow(context, context.getString(R.string.download_success));
			new MediaScanningUtils(context, file);
		} else {
			ToastUtils.ToastShow(context, context.getString(R.string.not_save));
		}
	}

	public boolean getFileSaveSuccess() {
		return fileSaveSuccess;
	}
}
