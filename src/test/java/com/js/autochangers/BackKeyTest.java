/*
 * Robolectric test of MainActivity's back key: each press must show a new dialog and leave the
 * activity running, and the test answers whichever dialog appears, counting rating, ad, plain and
 * close-ad dialogs until every button of each has been used. Presses run first on an activity that
 * is only created, then on one set up through resume, where the close ad shows instead of the
 * plain popup. The click helper checks that a button dismisses its dialog and finishes the
 * activity only when expected, then resets the finishing flag so later presses still count, and
 * assertStore checks which store page opened, if any.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.dialog.CustomADDialog;
import com.js.autochangers.dialog.CustomRatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	/**
	 * Store pages the rating and ad dialogs are expected to open.
	 */
	private static final String RATE = "http://play.google.com/store/apps/details?id=com.js.autochangers";
	private static final String PROMOTED = "http://play.google.com/store/apps/details?id=com.js.neongsigngs";

	private MainActivity main;
	/**
	 * Dialogs seen so far by kind; each count also picks the next button to use.
	 */
	private int rating, ad, plain, closeAd;

	/**
	 * Presses back until every dialog has shown and each of its buttons has been used: first on a main screen
	 * that has not resumed yet (the close ad is not loaded, so the plain popup shows), then on a resumed one.
	 */
	@Test
	public void backShowsRatingAdOrCloseDialogsWhoseButtonsDoWhatTheySay() {
		main = Robolectric.buildActivity(MainActivity.class).create().get();
		// The dialog kind is not chosen by the test, so presses repeat, at most 2000, until each
		// kind has come up often enough.
		for (int i = 0; i < 2000 && (rating < 3 || ad < 4 || plain < 2); i++) {
			Dialog shown = pressBack();
			if (!handleDrawn(shown)) {
				assertTrue(shown instanceof AlertDialog);
				AlertDialog popup = (AlertDialog) shown;
				assertEquals(main.getString(R.string.close_question),
						shadowOf(popup).getMessage().toString());
				// The first plain popup is answered with the negative button and stays open in the
				// app; later ones quit.
				boolean quit = plain++ > 0;
				click(popup.getButton(quit ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE), popup, quit);
			}
		}
		assertTrue(rating >= 3 && ad >= 4 && plain >= 2);

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Needs two close ads: the first is cancelled, the second closes the app.
		for (int i = 0; i < 500 && closeAd < 2; i++) {
			Dialog shown = pressBack();
			if (!handleDrawn(shown)) {
				assertFalse(shown instanceof AlertDialog);
				handleCloseAd(shown, closeAd++ > 0);
			}
		}
		assertEquals(2, closeAd);
	}

	private Dialog pressBack() {
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		Dialog shown = ShadowDialog.getLatestDialog();
		// The latest dialog must be a new instance that is showing.
		assertTrue(shown != before && shown.isShowing());
		return shown;
	}

	/** Handles the rating and ad dialogs, using their buttons in turn; false for any other dialog. */
	private boolean handleDrawn(Dialog shown) {
		if (shown instanceof CustomRatingDialog) {
			CustomRatingDialog d = (CustomRatingDialog) shown;
			// Clamped at 2: button1 opens the rating page, button2 opens nothing, button3 finishes
			// the activity.
			int use = Math.min(rating++, 2);
			click(use == 0 ? d.getButton1() : use == 1 ? d.getButton2() : d.getButton3(), d, use == 2);
			assertStore(use == 0 ? RATE : null);
			return true;
		}
		if (shown instanceof CustomADDialog) {
			CustomADDialog d = (CustomADDialog) shown;
			// Clamped at 3: the back image and button1 open the promoted page, button2 opens
			// nothing, button3 finishes the activity.
			int use = Math.min(ad++, 3);
			View[] views = { d.getBackIMG(), d.getButton1(), d.getButton2(), d.getButton3() };
			click(views[use], d, use == 3);
			assertStore(use < 2 ? PROMOTED : null);
			return true;
		}
		return false;
	}

	/** The close ad: its placeholder slides while shown and stops once a button dismisses it. */
	private void handleCloseAd(Dialog shown, boolean right) {
		ViewGroup root = (ViewGroup) shown.findViewById(android.R.id.content);
		View placeholder = find(root, View.class, "ad ");
		int start = margin(placeholder);
		idle(200);
		// Within 200 ms the placeholder's left margin must have moved.
		assertNotEquals(start, margin(placeholder));
		Button button = find(root, Button.class,
				main.getString(right ? R.string.close_message : R.string.cancel_message));
		click(button, shown, right);
		int stopped = margin(placeholder);
		idle(500);
		// Once dismissed, the margin holds still over 500 ms.
		assertEquals(stopped, margin(placeholder));
	}

	private void click(View button, Dialog dialog, boolean finishes) {
		button.performClick();
		// Runs posted work so the dismissal and any started activity are in place before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(finishes, main.isFinishing());
		// Clears the flag so the next press is not taken as finishing.
		shadowOf(main).resetIsFinishing();
	}

	private void assertStore(String page) {
		Intent next = shadowOf(main).getNextStartedActivity();
		if (page == null) {
			assertNull(next);
		} else {
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals(page, next.getDataString());
		}
	}

	private static int margin(View v) {
		return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** First view of the type under root whose text (buttons) or content description starts with prefix. */
	private static <T extends View> T find(View root, Class<T> type, String prefix) {
		// Buttons are matched by text, other views by content description.
		CharSequence label = root instanceof Button ? ((Button) root).getText() : root.getContentDescription();
		if (type.isInstance(root) && label != null && label.toString().startsWith(prefix)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
