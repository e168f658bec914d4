/*
 * Runs NativeCalls.InitAdolf with the application context when AIR calls this function, and
 * returns the boolean result as an FREObject. The arguments are ignored. Static wrappers log each
 * runtime call and return a placeholder activity or null when DexBridge reports com.adobe
 * disabled. Otherwise they time the call with StartTimeStats.
 */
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

public class InitAdolfFunction implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// This runs outside the try, so a failure here is not turned into a null result.
		Activity _activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
		Context _context = _activity.getApplicationContext();

		FREObject res = null;
		try
		{
			// The wrapped call rethrows this checked exception without declaring it
			if (false)
			{
				throw (FREWrongThreadException) null;
			}
			// InitAdolf runs even when com.adobe is disabled. Only the boolean wrapping is
			// skipped, which gives null.
			res =  safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.InitAdolf(_context));
		}
		catch (FREWrongThreadException e){ }
		
		return res;
	}

	/**
	 * Returns DexBridge's empty placeholder when com.adobe is disabled. Otherwise returns the
	 * measured getActivity result.
	 */
	public static Activity safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(FREContext freContext)
	{
		Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		if (!DexBridge.isSDKEnabled("com.adobe"))
		{
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = freContext.getActivity();
		instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	/**
	 * Returns null when com.adobe is disabled. Otherwise returns a boolean FREObject, timed
	 * between startMeasure and stopMeasure.
	 */
	public static FREObject safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(boolean value)
	{
		try
		{
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			if (!DexBridge.isSDKEnabled("com.adobe"))
			{
				return null;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			FREObject object = FREObject.newObject(value);
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			return object;
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the caught throwable is rethrown unchanged and needs no
		// throws clause.
		throw (T) thrown;
	}
}
