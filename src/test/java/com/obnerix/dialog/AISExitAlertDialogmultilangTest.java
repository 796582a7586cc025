/*
 * Robolectric tests for the exit confirmation dialog, which is built from an activity and an
 * integer language code. They read its four texts by view id for a known code and for an unknown
 * one. They check that OK dismisses the dialog and finishes the activity only after a delay, while
 * Cancel and Back only dismiss it.
 */
package com.obnerix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.cocos2dx.lib.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AISExitAlertDialogmultilangTest
{
	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AISExitAlertDialogmultilang show(int language)
	{
		AISExitAlertDialogmultilang dialog = new AISExitAlertDialogmultilang(activity, language);
		dialog.show();
		return dialog;
	}

	private static String text(AISExitAlertDialogmultilang dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTextsOfTheLanguageGivenAndEnglishForAnUnknownOne()
	{
		AISExitAlertDialogmultilang german = show(2);
		assertEquals("Beenden", text(german, R.id.alertTitle));
		assertEquals("Möchten Sie wirklich beenden?", text(german, R.id.alertDesc));
		assertEquals("OK", text(german, R.id.alertOk));
		assertEquals("Abbrechen", text(german, R.id.alertCancel));

		// A code with no texts of its own falls back to the English ones.
		AISExitAlertDialogmultilang unknown = show(42);
		assertEquals("Exit", text(unknown, R.id.alertTitle));
		assertEquals("Cancel", text(unknown, R.id.alertCancel));
	}

	@Test
	public void okFinishesTheActivityAfterItsDelay()
	{
		// The language plays no part here, only the buttons' behaviour.
		AISExitAlertDialogmultilang dialog = show(10);
		dialog.findViewById(R.id.alertOk).performClick();
		// The dialog goes away at once, while finishing the activity waits.
		assertFalse(dialog.isShowing());
		// Together with the next 100 ms, this pins the finish delay above 500 ms and at most 600
		// ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAndBackOnlyDismiss()
	{
		AISExitAlertDialogmultilang dialog = show(10);
		dialog.findViewById(R.id.alertCancel).performClick();
		assertFalse(dialog.isShowing());
		// Showing the same dialog again tests the back key apart from Cancel.
		dialog.show();
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		// A full second passes any delay OK would schedule, so a pending finish would show up
		// here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(activity.isFinishing());
	}
}
