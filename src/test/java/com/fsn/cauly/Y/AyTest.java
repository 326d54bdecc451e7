package com.fsn.cauly.Y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slide rule of ay: one 5 dp step a run, turning at both bounds and keeping its direction between them. */
@RunWith(RobolectricTestRunner.class)
public class AyTest {

	@Test
	public void turnsAtBothBoundsAndKeepsItsDirectionBetween() {
		al holder = new al(RuntimeEnvironment.getApplication());
		View view = new View(holder.a);
		view.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
		ax slide = new ax(holder, view, 10, 20, 50); // bounds 10 dp and 30 dp
		ay step = new ay(slide);
		int five = px(holder, 5);

		// Between the bounds a step keeps whichever way it was going, right or left.
		slide.f.leftMargin = px(holder, 20);
		slide.e = false;
		step.run();
		assertFalse(slide.e);
		assertEquals(px(holder, 20) - five, slide.f.leftMargin);
		slide.e = true;
		step.run();
		assertEquals(px(holder, 20), slide.f.leftMargin);

		// At the right bound it turns left even when heading right.
		slide.f.leftMargin = px(holder, 30);
		step.run();
		assertFalse(slide.e);
		assertEquals(px(holder, 30) - five, slide.f.leftMargin);

		// At the left bound it turns right even when heading left.
		slide.f.leftMargin = px(holder, 10);
		step.run();
		assertTrue(slide.e);
		assertEquals(px(holder, 10) + five, slide.f.leftMargin);
		assertEquals(px(holder, 10) + five, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
	}

	private static int px(al holder, int dp) {
		return am.b(holder, dp);
	}
}
