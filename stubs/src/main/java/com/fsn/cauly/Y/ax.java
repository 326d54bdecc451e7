// Stand-in for the Cauly ad SDK (ad service, no network): the state ay reads to slide a view
// between a left bound and left bound + range, one step per delay.
package com.fsn.cauly.Y;

import android.view.View;
import android.view.ViewGroup;

public class ax {

	View a;						// the view that slides
	int b;						// left bound, dp
	int c;						// range, dp
	int d;						// delay between steps, ms
	boolean e;					// true while moving right
	ViewGroup.MarginLayoutParams f;	// the view's layout params
	al g;

	private final ay step = new ay(this);

	/**
	 * The view must already have margin layout params; it starts at the left bound.
	 */
	public ax(al holder, View view, int left, int range, int delay) {
		g = holder;
		a = view;
		b = left;
		c = range;
		d = delay;
		e = true;
		f = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		f.leftMargin = am.b(g, b);
		a.setLayoutParams(f);
	}

	public void start() {
		g.k.post(step);
	}

	public void stop() {
		g.k.removeCallbacks(step);
	}
}
