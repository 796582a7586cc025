/*
 * Fetches a list of games from a SOAP web service on an AsyncTask and shows them in a full-screen
 * dialog that holds a grid of games and a banner pager that advances by itself. showMoreDialog
 * stores the context and starts GetObneRixListTask. The task's onPostExecute parses the JSON reply
 * into static parallel lists, sorts the game lists by their OrderBy value, and then calls
 * setupDialog on the UI thread. setupDialog reads those lists, sizes the window and starts a
 * CountDownTimer that turns the pager; the timer is cancelled when the dialog is closed or
 * dismissed.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.arthisoftlib.AISCommon;
import com.arthisoftlib.AISWebservice;

import java.util.ArrayList;
import java.util.Collections;

import org.cocos2dx.lib.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AISDialog 
{
	static String url = "https://www.games-service.example/GamesService.asmx";
	static String NAMESPACE = "http://tempuri.org/";
	static String METHOD_NAME = "GetAllServices";
	
	/**
	 * gamePkgList, gameNameList, gameLogoList and orderByList are parallel lists: index i in each
	 * one describes the same game, so the sort swaps all four together.
	 */
	static ArrayList<String> gamePkgList;
	static ArrayList<String> gameNameList;
	static ArrayList<String> gameLogoList;
	/**
	 * Holds zero-based positions, because each OrderBy value from the service is reduced by one.
	 */
	public static ArrayList<Integer> orderByList;
	public static Context context;
	private static Dialog moreDialog;
	
	static ImageButton close;
	static ViewPager pager;
	static GridView gameGrid;
	/**
	 * The banner lists hold only entries whose IsBannerRotate is true, in the order the service
	 * sent them, and the sort leaves them as they are.
	 */
	static ArrayList<String> bannerPkgList;
	static ArrayList<String> bannerImageList;	
	
	private static CountDownTimer myTimer;
	
	/**
	 * The context is kept in a static field and read later by the task and by setupDialog; it must
	 * be an Activity, because setupDialog casts it for GridAdapter.
	 */
	public static void showMoreDialog(Context con)
	{
		context = con;
		new GetObneRixListTask().execute();
		
	}

	/**
	 * Does nothing if the dialog has not been built yet or is not on screen.
	 */
	public static void dismissMoreDialog()
	{
		if(moreDialog!=null && moreDialog.isShowing())
			moreDialog.dismiss();
	}
	/**
	 * Must run on the UI thread, and only after onPostExecute has filled the lists it passes to
	 * the adapters.
	 */
	private static void setupDialog() 
	{
		moreDialog = new Dialog(context,android.R.style.Theme_Black_NoTitleBar);
		moreDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		moreDialog.setContentView(R.layout.dialog_more);
		moreDialog.setCancelable(false);
		
		close = (ImageButton)moreDialog.findViewById(R.id.close); 
		close.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				moreDialog.dismiss();
				myTimer.cancel();
			}
		});
		
		pager 		= (ViewPager)moreDialog.findViewById(R.id.pager);
		gameGrid 	= (GridView)moreDialog.findViewById(R.id.gameGrid);
		
		gameGrid.setAdapter(new GridAdapter((Activity) context, gameNameList, gameLogoList, gamePkgList));
		pager.setAdapter(new ViewPagerAdapter(context, bannerPkgList, bannerImageList));
		
		int[] size = new AISCommon(context).getScreenSizeInPixels();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(moreDialog.getWindow().getAttributes());
		
		if (context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)
		{
			// The window is 90% of the screen width and 80% of its height; for example, 1920x1080
			// gives 1728x864.
			lp.width = size[0] - (size[0]/10);
			lp.height = size[1] - (size[1]/5);
		}
		else
		{
			lp.width = size[0] - (size[0]/10);
			lp.height = size[1] - (size[1]/5);
		}
		
		// The banner height is 22% of the dialog width, so a width of 1728 gives (int) 380.16 =
		// 380 pixels.
		pager.setLayoutParams(new LinearLayout.LayoutParams(lp.width, (int) (lp.width*0.22)));
		moreDialog.getWindow().setAttributes(lp);
		
		// Rotates the banner pager every 10 seconds
		myTimer = new CountDownTimer(10000, 1000) 
		{		
			@Override
			public void onTick(long millisUntilFinished){}
			
			@Override
			public void onFinish() 
			{
				// After the last banner the pager goes back to the first one.
				if (pager.getCurrentItem() == bannerPkgList.size() - 1)
					pager.setCurrentItem(0);
				else
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				
				// A CountDownTimer finishes only once, so it is started again here to keep a 10
				// second cycle.
				myTimer.start();
			}
		};
		
		moreDialog.show();
		myTimer.start();
		// This listener cancels the timer on every kind of dismissal, including dismissMoreDialog,
		// so the timer stops moving a pager that is no longer shown.
		moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				myTimer.cancel();
			}
		});
		
	}
	
    public static class GetObneRixListTask extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) 
		{	
			AISWebservice webservice;
			webservice = new AISWebservice(context);
			
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> valueList = new ArrayList<String>();
			
			// The request parameters are paired by index across nameList and valueList.
			nameList.add("DeviceType");		valueList.add("0");
			nameList.add("DisplayType");	valueList.add("2");
			
			String response = webservice.KSOPWebService(url, NAMESPACE, METHOD_NAME, nameList, valueList);			
			// A null reply means the call failed; the library's message is logged and
			// onPostExecute then returns without building a dialog.
			if(response==null)
				Log.e("KSOP Response", AISWebservice.message);
				
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try 
			{
				// With a null reply or an empty array, no dialog is built and the lists keep
				// whatever they held before.
				if(result == null)
					return;
					
				JSONArray jArray = new JSONArray(result);
				
				if(jArray.length() > 0)
				{
					orderByList = new ArrayList<Integer>();
					
					gameNameList = new ArrayList<String>();
					gamePkgList = new ArrayList<String>();
					gameLogoList = new ArrayList<String>();
					
					bannerPkgList = new ArrayList<String>();
					bannerImageList = new ArrayList<String>();
					
					for(int i=0; i < jArray.length(); i++)
					{
						JSONObject jObj = jArray.getJSONObject(i);
						
						Log.e("response: "+i, jObj.toString(4));
						
						orderByList.add(jObj.getInt("OrderBy")-1);
						gameNameList.add(jObj.getString("NameInEnglish"));
						gamePkgList.add(jObj.getString("PackageName"));
						gameLogoList.add(jObj.getString("LogoImage"));
						
						// Any missing key throws a JSONException, which ends the loop part-way
						// through and skips setupDialog.
						boolean isBanner = jObj.getBoolean("IsBannerRotate");
						if(isBanner)
						{
							bannerPkgList.add(jObj.getString("PackageName"));
							bannerImageList.add(jObj.getString("BannerImage"));
						}
					}
					
					// Sort the game lists by their OrderBy value
					for (int i = 0; i < orderByList.size() - 1; i++) 
					{
			            // This is an exchange sort: after pass i, position i holds the smallest
			            // remaining value. For example, [2,0,1] becomes [0,2,1] when i is 0, and
			            // then [0,1,2] when i is 1.
			            for (int j = i + 1; j < orderByList.size(); j++) 
			            {
			                if (orderByList.get(i) > orderByList.get(j))
			                {
			                	Collections.swap(orderByList, i, j);
			                	Collections.swap(gameNameList, i, j);
			                	Collections.swap(gamePkgList, i, j);
			                	Collections.swap(gameLogoList, i, j);
			                }
			            }
			        }
					
					// onPostExecute runs on the UI thread, so the dialog can be built here
					// directly.
					setupDialog();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
