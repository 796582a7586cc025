/*
 * Builds grid cells from three parallel lists that share one index: names, logo image addresses
 * and package names. getView makes a fresh vertical cell on every call, without reusing
 * convertView. It starts a background load of the logo and wires a click that opens a store page.
 * Its two nested helpers are also used by ViewPagerAdapter. The count comes from names, so logos
 * and packages must be at least as long.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// A cell per game: its logo and its name; a tap opens its store page
public class GridAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<String> names;
	private ArrayList<String> logos;
	private ArrayList<String> packages;

	public GridAdapter(Activity activity, ArrayList<String> names, ArrayList<String> logos, ArrayList<String> packages)
	{
		this.activity = activity;
		this.names = names;
		this.logos = logos;
		this.packages = packages;
	}

	@Override
	public int getCount()
	{
		return names.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The item is the package, not the name. The dialog test reads the grid's order through
		// this.
		return packages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LinearLayout cell = new LinearLayout(activity);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView logo = new ImageView(activity);
		// 72 dp in pixels, truncated by the cast: density 2.0 gives 144, and density 1.33 gives
		// 95.76, which becomes 95.
		int side = (int) (72 * activity.getResources().getDisplayMetrics().density);
		cell.addView(logo, new LinearLayout.LayoutParams(side, side));
		// The load runs in the background, so the cell is returned with an empty logo that fills
		// in later.
		new LoadImageTask(logo).execute(logos.get(position));

		TextView name = new TextView(activity);
		name.setGravity(Gravity.CENTER);
		name.setText(names.get(position));
		cell.addView(name);

		cell.setOnClickListener(new StoreClick(activity, packages.get(position)));
		return cell;
	}

	// Loads an image off the UI thread and shows it
	static class LoadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		private ImageView view;

		LoadImageTask(ImageView view)
		{
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(String... src)
		{
			return AISNewDialog.getBitmapFromURL(src[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// A null result leaves the view empty rather than clearing an image it may already
			// show.
			if (bitmap != null)
				view.setImageBitmap(bitmap);
		}
	}

	// Opens a package's store page
	static class StoreClick implements View.OnClickListener
	{
		private Context context;
		private String pkg;

		StoreClick(Context context, String pkg)
		{
			this.context = context;
			this.pkg = pkg;
		}

		@Override
		public void onClick(View v)
		{
			// The address is plain concatenation, so playUrl must end just where the package name
			// belongs.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AISNewDialog.playUrl + pkg)));
		}
	}
}
