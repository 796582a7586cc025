/*
 * Asks a SOAP service for the page details of one package, builds two web-view dialogs from the
 * reply, and downloads a set of images. setupDialog chooses the store link prefix, stores the
 * context and runs GetObneRixListTask on the calling thread. That method picks the main and more
 * page URLs by DisplayType and adds device and orientation parameters to them. It then posts
 * dialog creation to the UI thread, where the main dialog is shown at once, and finally fetches
 * bitmaps into imageList. showMoreDialog shows the second dialog later. In both dialogs, a link
 * that names a package opens a store page built from gameUrl.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.arthisoftlib.AISCommon;
import com.arthisoftlib.AISWebservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.cocos2dx.lib.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AISNewDialog
{
	/**
	 * Each store prefix is followed directly by a package name.
	 */
	public static String playUrl = "http://play.google.com/store/apps/details?id=";
	public static String amazonUrl = "http://www.amazon.com/gp/mas/dl/android?p=";

	/**
	 * Set by setupDialog and read by the link handlers in both dialogs.
	 */
	public static String gameUrl;
	/**
	 * mainUrl and moreUrl are built from the service reply as Url?DeviceType=0&Orientation=n.
	 */
	private static String moreUrl;
	private static String mainUrl;
	private static Dialog moreAlert;
	private static Dialog mainAlert;
	static String METHOD_NAME = "GetAllPackageDetailByPackageID";
	static String NAMESPACE = "http://tempuri.org/";
	static String url = "https://www.games-service.example/GamesService.asmx";
	static ArrayList<String> moreImagesUrlList;
	static Context context;
	/**
	 * Holds the downloaded bitmaps; it is set to null when a page URL is missing.
	 */
	public static ArrayList<Bitmap> imageList;
	/**
	 * These values are added to the page URLs: 1 for landscape, and 2 for every other orientation.
	 */
	static int LANDSCAPE = 1;
	static int PORTRAIT = 2;
	private static HTML5WebView moreWebView;
	private static HTML5WebView mainWebView;

	/**
	 * The service call and the image downloads run on the thread that calls this method. Only
	 * dialog creation is posted to the UI thread, and the context must be an Activity.
	 */
	public static void setupDialog(Context con, String pName, boolean isPlayStore)
	{
		if (isPlayStore)
			gameUrl = playUrl;
		else
			gameUrl = amazonUrl;

		context = con;
		GetObneRixListTask(pName);

	}

	/**
	 * This can be called from any thread, because the work is posted to the UI thread. The page is
	 * loaded again each time, since cancelling the dialog clears it.
	 */
	public static void showMoreDialog()
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// setupDialog makes the dialog only when the service answers with its pages
				if (moreAlert == null)
					return;
				moreAlert.show();
				moreWebView.loadUrl(moreUrl);

			}
		});
	}

	/**
	 * Builds the more dialog without showing it; showMoreDialog shows it and loads moreUrl.
	 */
	private static void createMoreDialog()
	{
		moreAlert = new Dialog(context);
		moreAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		moreAlert.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		moreAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		moreWebView = new HTML5WebView(context);
		moreWebView.setVerticalFadingEdgeEnabled(false);
		moreWebView.setHorizontalFadingEdgeEnabled(false);
		moreAlert.setContentView(moreWebView.getLayout());

		moreWebView.getSettings().setLoadWithOverviewMode(true);
		moreWebView.getSettings().setBuiltInZoomControls(false);
		moreWebView.getSettings().setJavaScriptEnabled(true);
		moreWebView.setBackgroundColor(Color.TRANSPARENT);
		// Pages are served from the WebView cache when a copy is there, and from the network
		// otherwise.
		moreWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		moreWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.e("MoreClick:", url);
				// Links to a package open its store page, using the part after "RedirectURL="
				if (!url.contains("IsCancel=1") && url.contains("com."))
				{
					// For example, a link ending in ?RedirectURL=com.a.b opens gameUrl followed by
					// com.a.b.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl+ url.substring(url.indexOf("RedirectURL=")+ "RedirectURL=".length()))));
				}
				else if (url.contains("IsCancel=1"))
				moreAlert.cancel();
				else 
				view.loadUrl(url);
				// Returning true stops the WebView from handling the link itself, so other links
				// are loaded here in the same view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// After any load error the same URL is requested again.
				view.loadUrl(failingUrl);
			}
		});

		int width = new AISCommon(context).getScreenSizeInPixels()[0];
		int height = new AISCommon(context).getScreenSizeInPixels()[1];
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// In landscape the dialog is 90% of the width and 95% of the height, so 1920x1080
			// gives 1728x1026. In portrait it uses the full width and 90% of the height.
			moreAlert.getWindow().setLayout((90 * width) / 100, (95 * height) / 100);
		}
		else
		{
			moreAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,(90 * height) / 100);
		}

		moreAlert.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				Log.e("dialog", "Cancel");
				// Empties the page when the dialog is cancelled, so nothing stale shows before the
				// next loadUrl.
				moreWebView.loadUrl("javascript:document.open();document.close();");
			}
		});

	}

	/**
	 * Unlike the more dialog, this one is shown at once and loads mainUrl as soon as it is built.
	 */
	private static void createMainDialog()
	{

		mainAlert = new Dialog(context);
		mainAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mainAlert.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		mainWebView = new HTML5WebView(context);
		mainWebView.setVerticalFadingEdgeEnabled(false);
		mainWebView.setHorizontalFadingEdgeEnabled(false);
		mainAlert.setContentView(mainWebView.getLayout());

		mainWebView.getSettings().setUseWideViewPort(true);
		mainWebView.setBackgroundColor(Color.TRANSPARENT);
		// The page starts at 60% scale.
		mainWebView.setInitialScale(60);

		mainWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.e("MainClick:", url);
				if (!url.contains("IsCancel=1") && url.contains("com."))
				{
					
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl+ url.substring(url.indexOf("RedirectURL=")+ "RedirectURL=".length()))));
					// cancel runs the OnCancelListener that empties the page, while dismiss on
					// IsCancel=1 does not run it.
					mainAlert.cancel();
				}
				else if (url.contains("IsCancel=1"))
				mainAlert.dismiss();
				else
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl(failingUrl);
			}
		});

		int width = new AISCommon(context).getScreenSizeInPixels()[0];
		int height = new AISCommon(context).getScreenSizeInPixels()[1];
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			mainAlert.getWindow().setLayout((90 * width) / 100, (95 * height) / 100);

		else
			mainAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (90 * height) / 100);

		mainAlert.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				mainWebView.loadUrl("javascript:document.open();document.close();");
			}
		});
		mainAlert.show();
		mainWebView.loadUrl(mainUrl);
		Log.e("main", mainUrl);

	}

	private static void GetObneRixListTask(String pName)
	{
		AISWebservice webservice;
		webservice = new AISWebservice(context);
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> valueList = new ArrayList<String>();

		nameList.add("PackageID");
		valueList.add(pName);

		String response = webservice.KSOPWebService(url, NAMESPACE,
				METHOD_NAME, nameList, valueList);
		// This first parse only logs the reply; the array is parsed again below for use.
		if (response == null)
			Log.e("KSOP Error", AISWebservice.message);
		else
		{
			try
			{
				JSONArray jArray = new JSONArray(response);

				Log.e("GetObneRixListTask KSOP Response",
						jArray.toString(4));

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (response == null)
			return;

		try
		{

			JSONArray jArray = new JSONArray(response);

			if (jArray.length() > 0)
			{

				moreImagesUrlList = new ArrayList<String>();

				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObj = jArray.getJSONObject(i);
					// DisplayType -1 and 0 both add image URLs, 1 sets the main page and 2 sets
					// the more page. Other values are ignored, and for types 1 and 2 a later entry
					// overwrites an earlier one.
					if (jObj.getInt("DisplayType") == -1)
					{
						moreImagesUrlList.add(jObj.getString("Url"));
					}
					else if (jObj.getInt("DisplayType") == 0)
					{
						moreImagesUrlList.add(jObj.getString("Url"));
					}
					else if (jObj.getInt("DisplayType") == 1)

					{

						// For example, a Url of page becomes page?DeviceType=0, and the block
						// below then adds &Orientation=1 or &Orientation=2.
						mainUrl = jObj.getString("Url") + "?DeviceType=0";

					}
					else if (jObj.getInt("DisplayType") == 2)

					{

						moreUrl = jObj.getString("Url") + "?DeviceType=0";

					}

				}

				// The orientation at request time is fixed into both URLs and is not updated after
				// a rotation.
				int orientation = context.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{

					moreUrl += "&Orientation=" + LANDSCAPE;
					mainUrl += "&Orientation=" + LANDSCAPE;

				}
				else
				{

					moreUrl += "&Orientation=" + PORTRAIT;
					mainUrl += "&Orientation=" + PORTRAIT;

				}

				// A missing Url shows up as "null" after concatenation
				if (moreUrl.contains("null") || mainUrl.contains("null"))
				{
					// Returns before any dialog is built and before any image is downloaded.
					imageList = null;
					return;
				}

				((Activity) context).runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						createMainDialog();
						createMoreDialog();
					}
				});

				// The downloads run on the calling thread and may overlap with the dialog creation
				// posted above.
				getImageFromUrltask();
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	private static void getImageFromUrltask()
	{
		imageList = new ArrayList<Bitmap>();

		// A failed download is skipped, so imageList can be shorter than moreImagesUrlList and
		// their indexes may not line up.
		for (int i = 0; i < moreImagesUrlList.size(); i++)
		{

			Bitmap temp = getBitmapFromURL(moreImagesUrlList.get(i));
			if (temp != null)
			{
				imageList.add(temp);
			}

		}
		Log.e("bitmap size:", imageList.size() + "");

	}

	/**
	 * Returns null on an IOException, and also when BitmapFactory cannot decode the stream. The
	 * connection is disconnected in the finally block on every path.
	 */
	static Bitmap getBitmapFromURL(String src)
	{
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		}
		catch (IOException e)
		{
			Log.e("DP Error", e.toString());
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

}
