package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.seltevel.ane.AirSelteVel.NativeCalls;

/**
 * Bridges an ActionScript call to NativeCalls.LoadRewardedVideo, which takes no arguments, and
 * returns its boolean result as an FREObject.
 */
public class LoadRewardedVideoFunction implements FREFunction {
	/**
	 * Returns null when FREWrongThreadException is caught or when the SDK is disabled.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject result = null;

		Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
		// This runs outside the try, so anything thrown here propagates out of call uncaught.
		Context _context = activity.getApplicationContext();
		 
		try
		{
			// The wrapper hides the checked exception, so it is declared here to keep the catch valid
			if (false)
			{
				throw (FREWrongThreadException) null;
			}
 			 boolean _method_result = NativeCalls.LoadRewardedVideo(
				_context);
			// With the SDK disabled this yields null even though the native load has already run.
			result = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(_method_result);
		}
		catch(FREWrongThreadException e)
		{
		}
		 
		
		return result;
	}

	// SafeDK wrapper: returns an empty activity when the Adobe SDK is disabled
	public static Activity safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(FREContext freContext) {
		Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		if (!DexBridge.isSDKEnabled("com.adobe"))
		{
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = freContext.getActivity();
		stats.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	// SafeDK wrapper: returns null when the Adobe SDK is disabled
	public static FREObject safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(boolean value) {
		try
		{
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			if (!DexBridge.isSDKEnabled("com.adobe"))
			{
				return null;
			}
			StartTimeStats stats = StartTimeStats.getInstance();
			stats.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			FREObject object = FREObject.newObject(value);
			stats.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			return object;
		}
		catch(Throwable thrown)
		{
			// Writing throw lets the compiler see that this branch never completes; rethrow
			// itself never returns.
			throw rethrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
