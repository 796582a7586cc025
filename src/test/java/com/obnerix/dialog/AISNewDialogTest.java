/*
 * Robolectric tests for AISNewDialog, whose dialogs show web pages served by a local GamesService.
 * setUp points the static AISNewDialog.url at the server and derives base, the server's root, by
 * cutting off the service path, so expected page addresses can be built from it. The tests cover
 * the main and more pages with their query strings, how links are handled through the
 * WebViewClient, and an unknown package.
 */
package com.obnerix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import games.GamesService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AISNewDialogTest
{
	private GamesService service;
	private Activity activity;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		service = GamesService.start(0);
		AISNewDialog.url = service.url();
		base = AISNewDialog.url.replace("/GamesService.asmx", "");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		service.stop();
	}

	// Calls setupDialog off the UI thread, as a game's engine thread does
	private void setupDialog(String pkg, boolean isPlayStore) throws InterruptedException
	{
		// setupDialog runs on its own thread and is joined before the main looper is drained, so
		// any UI work it posts has run when this returns.
		Thread engine = new Thread(() -> AISNewDialog.setupDialog(activity, pkg, isPlayStore));
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(Dialog dialog)
	{
		// The content's first child is HTML5WebView's FrameLayout, which holds the WebView as its
		// first child.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void setupShowsTheMainPageAndShowMoreDialogTheMorePage() throws Exception
	{
		setupDialog("com.obnerix.skyjump", true);
		Dialog main = ShadowDialog.getLatestDialog();
		// The page address is the service's main Url for the package plus a fixed query string.
		assertEquals(base + "/page/main/com.obnerix.skyjump?DeviceType=0&Orientation=2",
				shadowOf(webView(main)).getLastLoadedUrl());
		// Matches the two image entries the service lists for the package.
		assertEquals(2, AISNewDialog.imageList.size());

		AISNewDialog.showMoreDialog();
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals(base + "/page/more/com.obnerix.skyjump?DeviceType=0&Orientation=2",
				shadowOf(webView(more)).getLastLoadedUrl());
	}

	@Test
	public void linksOpenTheStoreCloseOrLoadInTheView() throws Exception
	{
		setupDialog("com.obnerix.skyjump", false);
		Dialog main = ShadowDialog.getLatestDialog();
		WebView view = webView(main);
		// With isPlayStore false, a RedirectURL link opens amazonUrl plus the package and closes
		// the dialog.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/go?RedirectURL=com.obnerix.tankbattle");
		assertEquals(AISNewDialog.amazonUrl + "com.obnerix.tankbattle",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(main.isShowing());

		AISNewDialog.showMoreDialog();
		Dialog more = ShadowDialog.getLatestDialog();
		view = webView(more);
		// Other links load inside the same view rather than opening anything.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/page/next");
		assertEquals(base + "/page/next", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/go?IsCancel=1");
		assertFalse(more.isShowing());
	}

	@Test
	public void unknownPackageShowsNoDialogNorCrashesShowMoreDialog() throws Exception
	{
		// The private static moreAlert is cleared through reflection, so showMoreDialog meets no
		// dialog left by earlier calls.
		java.lang.reflect.Field moreAlert = AISNewDialog.class.getDeclaredField("moreAlert");
		moreAlert.setAccessible(true);
		moreAlert.set(null, null); // as in a new process, before any setup has made it
		setupDialog("com.nobody.unknown", true);
		AISNewDialog.showMoreDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// The unknown package gets no entries, and the test requires no dialog at all and no
		// exception from showMoreDialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
