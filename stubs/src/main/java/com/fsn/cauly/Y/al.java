// Stand-in for the Cauly ad SDK (ad service, no network): the holder ay reaches through ax.g, with
// the Handler k that runs the slide and the Context am.b reads the display density from.
package com.fsn.cauly.Y;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class al {

	final Context a;
	final Handler k;

	public al(Context context) {
		a = context;
		k = new Handler(Looper.getMainLooper());
	}
}
