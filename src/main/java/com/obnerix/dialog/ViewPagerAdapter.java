/*
 * Supplies ViewPager pages, one ImageView per entry of images, reusing GridAdapter's helpers. Each
 * page loads its image in the background and opens the store page of the package at the same
 * index. A page's key object is its view itself, which instantiateItem adds to the container and
 * destroyItem removes.
 */
package com.obnerix.dialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

// A page per banner image; a tap opens that package's store page
public class ViewPagerAdapter extends PagerAdapter
{
	private Context context;
	private ArrayList<String> packages;
	private ArrayList<String> images;

	public ViewPagerAdapter(Context context, ArrayList<String> packages, ArrayList<String> images)
	{
		this.context = context;
		this.packages = packages;
		this.images = images;
	}

	@Override
	public int getCount()
	{
		// The count follows images, so packages must hold at least as many entries.
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		ImageView banner = new ImageView(context);
		// FIT_XY stretches the banner to the page's bounds without keeping its aspect ratio.
		banner.setScaleType(ImageView.ScaleType.FIT_XY);
		new GridAdapter.LoadImageTask(banner).execute(images.get(position));
		banner.setOnClickListener(new GridAdapter.StoreClick(context, packages.get(position)));
		((ViewGroup) container).addView(banner);
		return banner;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewGroup) container).removeView((View) object);
	}
}
