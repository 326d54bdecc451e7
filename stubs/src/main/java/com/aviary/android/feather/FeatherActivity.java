// Stand-in for the Aviary photo editor (FeatherActivity): edits nothing; saves the image it is given,
// unchanged, as a new picture through the media store and returns it with "bitmap-changed" = false.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

	// Folder (under the shared pictures folder) that holds the editor's output.
	private static final String OUTPUT_PATH = "Pictures/Edited/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller passes the picture as a file Uri.
		File source = new File(getIntent().getData().getPath());
		String name = source.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, OUTPUT_PATH);
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		Uri saved = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {
			copy(source, saved);
		} catch (IOException e) {
			Log.e("FeatherActivity", "could not save " + source, e);
			getContentResolver().delete(saved, null, null);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setResult(RESULT_OK, new Intent().setData(saved).putExtra("bitmap-changed", false));
		finish();
	}

	private void copy(File source, Uri target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = getContentResolver().openOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
