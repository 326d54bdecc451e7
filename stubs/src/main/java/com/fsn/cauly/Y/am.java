// Stand-in for the Cauly ad SDK (ad service, no network): dp to px conversion used by ay.
package com.fsn.cauly.Y;

public class am {

	public static int b(al holder, int dp) {
		return (int) (dp * holder.a.getResources().getDisplayMetrics().density + 0.5f);
	}
}
