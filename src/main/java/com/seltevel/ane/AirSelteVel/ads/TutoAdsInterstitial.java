/*
 * Shows a full-screen image ad from a local file, with a download button and a close button, and
 * reports what the user does with it. onCreate reads the image path, two click-through links and
 * three tracking URLs from the intent, then builds a ConstraintLayout in code. Tapping the image
 * or the download button fires the click URL and opens the store link, falling back to the web
 * link. The close button finishes the activity. onDestroy fires the impression URL (or the error
 * URL if the image failed), then deletes the image file and reports the close on a background
 * thread.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintLayout.LayoutParams;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.widget.ImageView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

import java.io.File;
import java.util.List;

public class TutoAdsInterstitial extends Activity
{
	
	/**
	 * Path of the image file; onDestroy deletes this file once the ad closes.
	 */
	private String link_to_image;
	/**
	 * Tried first when the ad is tapped; url_web is used only if this link cannot be opened.
	 */
	private String url_store = "";
	private String url_web = "";
	private String event_error = "";
	/**
	 * Sent once, from onDestroy, so the impression is reported when the ad closes rather than when
	 * it appears.
	 */
	private String event_impression = "";
	private String event_click = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra gives null and replaces the "" default. openStore skips a link that is
		// null.
		link_to_image = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "link_to_image");
		url_store = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "click_through");
		url_web = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "click_through_alternative");
		event_error = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "event_error");
		event_impression = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "event_impression");
		event_click = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "event_click");
		// Must run after the extras are read, because building the view decodes link_to_image.
		setContentView(getInterstitialView());
	}

	private ConstraintLayout getInterstitialView()
	{
		hideUI();
		
		Context _context = this;
		
		ConstraintLayout _container = new ConstraintLayout(_context);
		_container.setId(View.generateViewId());
		
		ConstraintSet _constraint_set = new ConstraintSet();
		
		ImageView _interstitial = new ImageView(_context);
		_interstitial.setId(View.generateViewId());
		_interstitial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
			{
				openStore();
            }
        });
		_interstitial.setBackgroundColor(Color.BLACK);
		// decodeFile returns null when the file is missing or cannot be decoded: the ad reports an
		// error in place of its impression and closes.
		Bitmap _image = BitmapFactory.decodeFile(link_to_image);
		if (_image == null)
		{
			// Because of this swap, onDestroy sends the error URL in place of the impression URL.
			// finish() only asks for the activity to close, so the rest of the layout is still
			// built and set.
			event_impression = event_error;
			EventDispatcher.interstitialError("Interstitial Image can not be decoded");
			finish();
		}
		_interstitial.setImageBitmap(_image);
		// MATCH_CONSTRAINT lets the constraints set the size: the image fills from the container's
		// top, start and end down to the top of the foot band.
		_interstitial.setLayoutParams(new LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
		if (_interstitial != null)
			_container.addView(_interstitial);
		
		ImageView _foot = new ImageView(_context);
		_foot.setId(View.generateViewId());
		_foot.setBackgroundColor(Color.WHITE);
		_foot.setLayoutParams(new LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
		// Converts 100 dp to pixels. At a density of 2.0 the band is 200 px tall and spans the
		// full width.
		_foot.getLayoutParams().height = (int) (100 * getResources().getDisplayMetrics().density);
		if (_foot != null)
			_container.addView(_foot);
		
		ImageView _download = new ImageView(_context);
		_download.setId(View.generateViewId());
		_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
			{
				openStore();
            }
        });
		// getIdentifier looks up the drawable by name in this app's package and returns 0 when
		// there is none.
		_download.setImageResource(getResources().getIdentifier("btn_download", "drawable", getPackageName()));
		_download.setLayoutParams(new LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
		_download.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density);
		// The button is 232 by 80 dp, for example 464 by 160 px at a density of 2.0.
		_download.getLayoutParams().width = (int) (232 * getResources().getDisplayMetrics().density);
		if (_download != null)
			_container.addView(_download);
		
		ImageView _close = new ImageView(_context);
		_close.setId(View.generateViewId());
		_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
			{
				finish();
            }
        });
		_close.setImageResource(getResources().getIdentifier("btn_close", "drawable", getPackageName()));
		_close.setLayoutParams(new LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
		_close.getLayoutParams().height = (int) (40 * getResources().getDisplayMetrics().density);
		_close.getLayoutParams().width = (int) (40 * getResources().getDisplayMetrics().density);
		if (_close != null)
			_container.addView(_close);
		
		// Copies the current children and their layout params into the set, so applyTo keeps the
		// sizes given above. This must run after every addView.
		_constraint_set.clone(_container);
		
		_constraint_set.connect(_interstitial.getId(), ConstraintSet.TOP, _container.getId(), ConstraintSet.TOP);
		_constraint_set.connect(_interstitial.getId(), ConstraintSet.END, _container.getId(), ConstraintSet.END);
		_constraint_set.connect(_interstitial.getId(), ConstraintSet.BOTTOM, _foot.getId(), ConstraintSet.TOP);
		_constraint_set.connect(_interstitial.getId(), ConstraintSet.START, _container.getId(), ConstraintSet.START);
		
		// Tying both start and end to the container centres the button horizontally. It sits 10 dp
		// above the bottom, over the white foot band.
		_constraint_set.connect(_download.getId(), ConstraintSet.END, _container.getId(), ConstraintSet.END);
		_constraint_set.connect(_download.getId(), ConstraintSet.BOTTOM, _container.getId(), ConstraintSet.BOTTOM, (int) (10 * getResources().getDisplayMetrics().density));
		_constraint_set.connect(_download.getId(), ConstraintSet.START, _container.getId(), ConstraintSet.START);
		
		_constraint_set.connect(_foot.getId(), ConstraintSet.END, _container.getId(), ConstraintSet.END);
		_constraint_set.connect(_foot.getId(), ConstraintSet.BOTTOM, _container.getId(), ConstraintSet.BOTTOM);
		_constraint_set.connect(_foot.getId(), ConstraintSet.START, _container.getId(), ConstraintSet.START);
		
		// Pins the 40 dp close button to the top-right corner, inset 10 dp from each edge.
		_constraint_set.connect(_close.getId(), ConstraintSet.TOP, _container.getId(), ConstraintSet.TOP, (int) (10 * getResources().getDisplayMetrics().density));
		_constraint_set.connect(_close.getId(), ConstraintSet.END, _container.getId(), ConstraintSet.END, (int) (10 * getResources().getDisplayMetrics().density));
		
		_constraint_set.applyTo(_container);

		return (_container);
	}
	
	/**
	 * Sends the impression (or error) URL whenever this activity is destroyed. The file deletion
	 * and the close notification run on a background thread. The result of delete is not checked.
	 */
	protected void onDestroy()
	{
		TrackEvent.dispatchEvent(event_impression);
		Thread _thread = new Thread(new Runnable()
		{
			public void run()
			{
				File _image = new File(link_to_image);
				_image.delete();
				EventDispatcher.interstitialClosed();
			}
		});
		_thread.setPriority(Thread.MIN_PRIORITY);
		_thread.start();
		
		super.onDestroy();
	}
	
	/**
	 * Re-applies the immersive flags each time the activity comes back to the foreground.
	 */
	protected void onResume()
	{
		super.onResume();
		hideUI();
	}
	
	/**
	 * The click URL is sent on every tap, even if neither link opens. interstitialClicked is
	 * reported only when an activity resolves the chosen link.
	 */
	private void openStore()
	{
		TrackEvent.dispatchEvent(event_click);
		try
		{
			// The web link is used when no activity resolves the store link.
			if (url_store != null)
			{
				Intent _action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));
				if (isCallable(_action_intent))
				{
					EventDispatcher.interstitialClicked();
					safedk_TutoAdsInterstitial_startActivity_1f09e8c35313a480961fe38b97373cf1(this, _action_intent);
				}
				else
				{
					// Throwing here sends an unresolvable store link to the same web-link fallback
					// as a real ActivityNotFoundException.
					throw new ActivityNotFoundException(url_store);
				}
			}
		}
		catch (ActivityNotFoundException _activity_not_found_exception)
		{
			if (url_web != null)
			{
				Intent _action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
				if (isCallable(_action_intent))
				{
					EventDispatcher.interstitialClicked();
					safedk_TutoAdsInterstitial_startActivity_1f09e8c35313a480961fe38b97373cf1(this, _action_intent);
				}
			}
		}
	}
	
	/**
	 * MATCH_DEFAULT_ONLY limits the check to activities that take CATEGORY_DEFAULT, which are the
	 * ones an implicit startActivity can launch.
	 */
	private boolean isCallable(Intent intent)
	{
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return (list.size() > 0);
	}
	
	private void hideUI()
	{
		// The LAYOUT flags let content draw behind the system bars, and HIDE_NAVIGATION with
		// FULLSCREEN hides the bars. With IMMERSIVE_STICKY, a swipe shows the bars only briefly.
		getWindow().getDecorView().setSystemUiVisibility
		(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}
	
	/**
	 * Logs the call through the safedk Logger, then returns getStringExtra's result. For a null
	 * intent it returns what DexBridge.generateEmptyObject gives for the String type instead of
	 * throwing.
	 */
	public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
		if (intent == null)
		{
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return intent.getStringExtra(name);
	}
	
	/**
	 * Does nothing for a null intent. Otherwise an ActivityNotFoundException from startActivity
	 * reaches openStore's catch block.
	 */
	public static void safedk_TutoAdsInterstitial_startActivity_1f09e8c35313a480961fe38b97373cf1(TutoAdsInterstitial activity, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/seltevel/ane/AirSelteVel/ads/TutoAdsInterstitial;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivity(intent);
	}
}
