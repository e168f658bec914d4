/*
 * Exposes NativeCalls.ShowRewardedVideo to AIR as a native-extension function. call passes the
 * activity's application context, ignores args, and returns the native boolean wrapped in an
 * FREObject. Both FRE accesses go through wrappers that log, fall back to a default when DexBridge
 * reports the "com.adobe" SDK disabled, and otherwise time the real call.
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

public class ShowRewardedVideoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		Activity _activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(ctx);
		Context _context = _activity.getApplicationContext();
	
		FREObject result=null;
		try {
			// The wrapper rethrows this checked exception without declaring it
			if (false) {
				// This unreachable throw only makes the catch clause for the checked
				// FREWrongThreadException legal.
				throw (FREWrongThreadException) null;
			}
			// The rewarded video call happens first; only its boolean result depends on the
			// wrapping succeeding.
			result = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.ShowRewardedVideo(_context));
		} catch (FREWrongThreadException e) {
		}
		// Stays null when the SDK is disabled or the wrapper threw FREWrongThreadException.
		return result;
        
	}

	public static Activity safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(FREContext freContext) {
		Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		if (!DexBridge.isSDKEnabled("com.adobe")) {
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = freContext.getActivity();
		instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	public static FREObject safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(boolean value) {
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				// The disabled path makes call return null instead of a Boolean object.
				return null;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			FREObject object = FREObject.newObject(value);
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			return object;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast leaves the throwable unchanged, so checked exceptions escape undeclared.
		throw (T) thrown;
	}
}
