/*
 * Shows a localized exit confirmation dialog. The constructor uses a language code to choose the
 * title, message and button texts from string resources, and onCreate puts those texts and fixed
 * colours into the dialog_alert layout. OK dismisses the dialog and finishes the owning Activity
 * after a short delay; Cancel and the back key only dismiss it.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.R;

public class AISExitAlertDialogmultilang extends Dialog {
	/**
	 * Must be an Activity, because the OK handler casts it to call finish.
	 */
	public  Context context;
	/**
	 * The four texts are resolved once in the constructor, so showing another language needs a new
	 * instance.
	 */
	private String alert;
	private String message;
	private String ok;
	private String cancel;
	/**
	 * These are the codes callers pass as LANGUAGE, from 0 to 10.
	 */
	private final int CHINESE = 0;
	private final int FRENCH = 1;
	private final int GERMAN = 2;
	private final int SPANISH = 3;
	private final int RUSSIAN = 4;
	private final int KOREAN = 5;
	private final int JAPANESE = 6;
	private final int DUTCH = 7;
	private final int ARABIC = 8;
	private final int HINDI = 9;
	private final int ENGLISH = 10;
	
	/**
	 * LANGUAGE is compared with each constant in turn; any other value, such as -1 or 11, falls
	 * through to the English strings.
	 */
	public AISExitAlertDialogmultilang(Context context, int LANGUAGE) 
	{
		super(context);
		this.context = context;
		if (LANGUAGE == ENGLISH) 
		{
			alert   = context.getString(R.string.alert_english);
			message = context.getString(R.string.message_english);
			ok      = context.getString(R.string.ok_english);
			cancel  = context.getString(R.string.cancel_english);

		} 
		else if (LANGUAGE == SPANISH) 
		{
			alert   = context.getString(R.string.alert_spanish);
			message = context.getString(R.string.message_spanish);
			ok      = context.getString(R.string.ok_spanish);
			cancel  = context.getString(R.string.cancel_spanish);

		} 
		else if (LANGUAGE == RUSSIAN) 
		{
			alert   = context.getString(R.string.alert_russian);
			message = context.getString(R.string.message_russian);
			ok      = context.getString(R.string.ok_russian);
			cancel  = context.getString(R.string.cancel_russian);

		} 
		else if (LANGUAGE == JAPANESE)

		{
			alert   = context.getString(R.string.alert_japanese);
			message = context.getString(R.string.message_japanese);
			ok      = context.getString(R.string.ok_japanese);
			cancel  = context.getString(R.string.cancel_japanese);

		} 
		else if (LANGUAGE == CHINESE)
		{
			alert   = context.getString(R.string.alert_chinese);
			message = context.getString(R.string.message_chinese);
			ok      = context.getString(R.string.ok_chinese);
			cancel  = context.getString(R.string.cancel_chinese);

		}
		else if (LANGUAGE == HINDI) 
		{
			alert   = context.getString(R.string.alert_hindi);
			message = context.getString(R.string.message_hindi);
			ok      = context.getString(R.string.ok_hindi);
			cancel  = context.getString(R.string.cancel_hindi);

		} 
		else if (LANGUAGE == KOREAN) 
		{
			alert   = context.getString(R.string.alert_korean);
			message = context.getString(R.string.message_korean);
			ok      = context.getString(R.string.ok_korean);
			cancel  = context.getString(R.string.cancel_korean);

		} 
		else if (LANGUAGE == FRENCH) 
		{
			alert   = context.getString(R.string.alert_french);
			message = context.getString(R.string.message_french);
			ok      = context.getString(R.string.ok_french);
			cancel  = context.getString(R.string.cancel_french);

		}
		
		else if (LANGUAGE == GERMAN)
		{

			alert   = context.getString(R.string.alert_german);
			message = context.getString(R.string.message_german);
			ok      = context.getString(R.string.ok_german);
			cancel  = context.getString(R.string.cancel_german);

		} 
		else if (LANGUAGE == ARABIC)
		{

			alert   = context.getString(R.string.alert_arabic);
			message = context.getString(R.string.message_arabic);
			ok      = context.getString(R.string.ok_arabic);
			cancel  = context.getString(R.string.cancel_arabic);

		}
		else if (LANGUAGE == DUTCH)
		{

			alert   = context.getString(R.string.alert_dutch);
			message = context.getString(R.string.message_dutch);
			ok      = context.getString(R.string.ok_dutch);
			cancel  = context.getString(R.string.cancel_dutch);

		}
		else 
		{

			// This fallback loads the same resources as the ENGLISH branch.
			alert   = context.getString(R.string.alert_english);
			message = context.getString(R.string.message_english);
			ok      = context.getString(R.string.ok_english);
			cancel  = context.getString(R.string.cancel_english);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The dialog's enter and exit animation is taken from the AlertAnimation style.
		getWindow().getAttributes().windowAnimations = R.style.AlertAnimation;
		// A transparent window background leaves only the layout's own colours visible around its
		// edges.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_alert);
		// Touches outside the dialog are ignored; the back key still closes it through the
		// onBackPressed override.
		setCancelable(false);

		LinearLayout alertLayout = (LinearLayout) findViewById(R.id.alertLayout);
		TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
		TextView alertDesc = (TextView) findViewById(R.id.alertDesc);
		TextView alertOk = (TextView) findViewById(R.id.alertOk);
		TextView alertCancel = (TextView) findViewById(R.id.alertCancel);

		// These colours are set in code, so they replace any colours given in the layout.
		alertLayout.setBackgroundColor(Color.parseColor("#000000"));
		alertTitle.setBackgroundColor(Color.parseColor("#123456"));
		alertDesc.setTextColor(Color.parseColor("#FFFFFF"));
		alertOk.setBackgroundColor(Color.parseColor("#123456"));
		alertCancel.setBackgroundColor(Color.parseColor("#123456"));

		alertTitle.setText(alert);
		alertDesc.setText(message);
		alertOk.setText(ok);
		alertCancel.setText(cancel);

		alertOk.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
				// Finish the activity once the dismiss animation has played
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						((Activity) context).finish();
					}
				}, 600);

			}
		});
		// Cancel only closes the dialog, and the Activity keeps running.
		alertCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

	}

	/**
	 * This calls dismiss rather than cancel, so the back key closes the dialog even though it is
	 * not cancelable, and no OnCancelListener runs.
	 */
	@Override
	public void onBackPressed()
	{
		dismiss();
	}

}
