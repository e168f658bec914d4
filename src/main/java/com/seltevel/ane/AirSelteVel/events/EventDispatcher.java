/*
 * Sends interstitial and rewarded-video ad lifecycle events to the AIR runtime as status events,
 * with the event code as the status code and a fixed readable label as the level. Each public
 * method passes its code and label to dispatchEvent, which uses the shared context held by
 * AirSelteVelExtension. The wrapper method then logs the call, checks whether the Adobe SDK is
 * enabled, and times the asynchronous dispatch.
 */
package com.seltevel.ane.AirSelteVel.events;

import com.adobe.fre.FREContext;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;

public class EventDispatcher
{
	/**
	 * These constants are sent as the code of each status event, and each method below uses
	 * exactly one of them.
	 */
	public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
	public static final String INTERSTITIAL_OPENED = "INTERSTITIAL_OPENED";
	public static final String INTERSTITIAL_CLICKED = "INTERSTITIAL_CLICKED";
	public static final String INTERSTITIAL_CLOSED = "INTERSTITIAL_CLOSED";
	public static final String INTERSTITIAL_NOFILL = "INTERSTITIAL_NOFILL";
	public static final String INTERSTITIAL_ERROR = "INTERSTITIAL_ERROR";
	public static final String REWARDED_VIDEO_LOADED = "REWARDED_VIDEO_LOADED";
	public static final String REWARDED_VIDEO_OPENED = "REWARDED_VIDEO_OPENED";
	public static final String REWARDED_VIDEO_CLOSED = "REWARDED_VIDEO_CLOSED";
	public static final String REWARDED_VIDEO_COMPLETED = "REWARDED_VIDEO_COMPLETED";
	public static final String REWARDED_VIDEO_CLICKED = "REWARDED_VIDEO_CLICKED";
	public static final String REWARDED_VIDEO_NOFILL = "REWARDED_VIDEO_NOFILL";
	public static final String REWARDED_VIDEO_ERROR = "REWARDED_VIDEO_ERROR";
	
	
	public static void interstitialLoaded()
	{
		dispatchEvent(INTERSTITIAL_LOADED, "Interstitial Loaded");
	}
	
	public static void interstitialOpened()
	{
		dispatchEvent(INTERSTITIAL_OPENED, "Interstitial Opened");
	}
	
	public static void interstitialClicked()
	{
		dispatchEvent(INTERSTITIAL_CLICKED, "Interstitial Clicked");
	}
	
	public static void interstitialClosed()
	{
		dispatchEvent(INTERSTITIAL_CLOSED, "Interstitial Closed");
	}
	
	public static void interstitialNoFill()
	{
		dispatchEvent(INTERSTITIAL_NOFILL, "Interstitial No Fill");
	}
	
	/**
	 * For the error events the level carries the caller's message instead of a fixed label.
	 */
	public static void interstitialError(String _error)
	{
		dispatchEvent(INTERSTITIAL_ERROR, _error);
	}
	
	public static void rewardedVideoLoaded()
	{
		dispatchEvent(REWARDED_VIDEO_LOADED, "Rewarded Video Loaded");
	}
	
	public static void rewardedVideoOpened()
	{
		dispatchEvent(REWARDED_VIDEO_OPENED, "Rewarded Video Opened");
	}
	
	public static void rewardedVideoClosed()
	{
		dispatchEvent(REWARDED_VIDEO_CLOSED, "Rewarded Video Closed");
	}
	
	public static void rewardedVideoCompleted()
	{
		dispatchEvent(REWARDED_VIDEO_COMPLETED, "Rewarded Video Completed");
	}
	
	public static void rewardedVideoClicked()
	{
		dispatchEvent(REWARDED_VIDEO_CLICKED, "Rewarded Video Clicked");
	}
	
	public static void rewardedVideoNoFill()
	{
		dispatchEvent(REWARDED_VIDEO_NOFILL, "Rewarded Video No Fill");
	}
	
	public static void rewardedVideoError(String _error)
	{
		dispatchEvent(REWARDED_VIDEO_ERROR, _error);
	}
	
	private static void dispatchEvent(String _code, String _level)
	{
		// Events raised while the shared context is null are dropped, not queued.
		if(AirSelteVelExtension.context != null)
			safedk_FREContext_dispatchStatusEventAsync_1d32e31728f61148fe12b24130b98351(AirSelteVelExtension.context, _code, _level);
	}
	
	// Dispatches through SafeDK, which can disable the SDK and measures the call time
	public static void safedk_FREContext_dispatchStatusEventAsync_1d32e31728f61148fe12b24130b98351(FREContext _context, String _code, String _level)
	{
		Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->dispatchStatusEventAsync(Ljava/lang/String;Ljava/lang/String;)V");
		// When the Adobe SDK is reported disabled, the event is discarded and no timing is
		// started.
		if(!DexBridge.isSDKEnabled("com.adobe"))
			return;
		// The measurement brackets only the dispatch call, so if the dispatch throws, stopMeasure
		// is not reached.
		StartTimeStats _stats = StartTimeStats.getInstance();
		_stats.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->dispatchStatusEventAsync(Ljava/lang/String;Ljava/lang/String;)V");
		_context.dispatchStatusEventAsync(_code, _level);
		_stats.stopMeasure("Lcom/adobe/fre/FREContext;->dispatchStatusEventAsync(Ljava/lang/String;Ljava/lang/String;)V");
	}
}
