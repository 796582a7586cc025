/*
 * Robolectric tests for AISDialog's games dialog against a local GamesService started on a free
 * port for each test. setUp points the static AISDialog.url at that server before building an
 * activity, and tearDown stops the server. The dialog's data arrives from background work, so
 * tests poll with waitFor, which sleeps and then drains the main looper so that posted UI work
 * runs. The tests check game order, logo loading, store links, banner rotation, both ways of
 * closing, and that a dead service shows nothing.
 */
package com.obnerix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.arthisoftlib.AISWebservice;

import games.GamesService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AISDialogTest
{
	private GamesService service;
	private Activity activity;

	@Before
	public void setUp() throws Exception
	{
		service = GamesService.start(0);
		AISDialog.url = service.url();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		service.stop();
	}

	// Idles the main looper until the background work has done
	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Up to 500 rounds of 20 ms sleep each, which gives the work about ten seconds before the
		// final check fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Makes a timeout fail here instead of letting the test go on with missing state.
		assertTrue(done.getAsBoolean());
	}

	private Dialog showMoreDialog() throws InterruptedException
	{
		AISDialog.showMoreDialog(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheGamesInOrderAndTheRotatingBanners() throws Exception
	{
		Dialog dialog = showMoreDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gameGrid);
		// getItem yields package names, so this compares the grid's order package by package.
		String[] order = { "com.obnerix.cityracer", "com.obnerix.skyjump", "com.obnerix.tankbattle",
				"com.obnerix.jewelmatch", "com.obnerix.fishfrenzy" };
		assertEquals(order.length, grid.getAdapter().getCount());
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], grid.getAdapter().getItem(i));

		// A cell's first child is the logo, because GridAdapter adds it before the name.
		ImageView logo = (ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		waitFor(() -> logo.getDrawable() != null);
		// Clicking the second cell must start a view intent for the second package, which
		// getNextStartedActivity records without launching anything.
		grid.getChildAt(1).performClick();
		assertEquals(AISNewDialog.playUrl + "com.obnerix.skyjump",
				shadowOf(activity).getNextStartedActivity().getDataString());

		ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		// The grid holds five games but the pager only three pages, so banners cover only some
		// games.
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals(AISNewDialog.playUrl + "com.obnerix.tankbattle",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// After ten simulated seconds the pager must stand on the second page, not the first or a
		// later one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void closeButtonAndDismissMoreDialogCloseIt() throws Exception
	{
		Dialog dialog = showMoreDialog();
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());

		dialog = showMoreDialog();
		// The static call must reach the shown dialog without a reference to it.
		AISDialog.dismissMoreDialog();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noDialogWhenTheServiceDoesNotAnswer() throws Exception
	{
		// With the server stopped the SOAP call fails. message is cleared first, so waitFor can
		// see when the failed call has recorded its reason, and the extra idle runs anything it
		// posted.
		service.stop();
		AISWebservice.message = null;
		AISDialog.showMoreDialog(activity);
		waitFor(() -> AISWebservice.message != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
