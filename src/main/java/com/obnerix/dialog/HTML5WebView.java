package com.obnerix.dialog;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

// A WebView held in the layout that a dialog shows
public class HTML5WebView extends WebView
{
	private FrameLayout layout;

	public HTML5WebView(Context context)
	{
		super(context);
		layout = new FrameLayout(context);
		// The view puts itself in the frame, so callers show getLayout(), not the view.
		layout.addView(this);
	}

	public FrameLayout getLayout()
	{
		return layout;
	}
}
