/*
 * Answers an AIR extension call: the FREContext's activity supplies an application context,
 * NativeCalls.GetAllTutoApps turns it into a string, and that string is wrapped in an FREObject.
 * Every Adobe call passes through a static wrapper that logs it, skips it when DexBridge reports
 * "com.adobe" disabled, and otherwise times it between startMeasure and stopMeasure.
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

/**
 * Backs an AIR extension call with no arguments: the JSON text of the publisher's installed apps,
 * from NativeCalls.GetAllTutoApps, as an FREObject, or null.
 */
public class GetAllTutoAppsFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
		Context _context = activity.getApplicationContext();

		// Stays null, and reaches the AIR caller as null, when the wrapper skips newObject or
		// FREWrongThreadException is caught.
		FREObject _object = null;
		try {
			// The wrappers hide the checked exceptions; these keep the catch clause valid
			if (false) {
				throw (FREWrongThreadException) null;
			}
			_object = safedk_FREObject_newObject_6efe0111eb935626097680984d209660(NativeCalls.GetAllTutoApps(_context));
		} catch (FREWrongThreadException e) {
		}
		return _object;
	}

	// SafeDK-measured call; yields an empty activity when the Adobe SDK is disabled
	public static Activity safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(FREContext context) {
		Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		// A disabled SDK means getActivity is never called and nothing is timed.
		if (!DexBridge.isSDKEnabled("com.adobe")) {
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = context.getActivity();
		instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	// SafeDK-measured call; yields null when the Adobe SDK is disabled
	public static FREObject safedk_FREObject_newObject_6efe0111eb935626097680984d209660(String value) {
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->newObject(Ljava/lang/String;)Lcom/adobe/fre/FREObject;");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return null;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->newObject(Ljava/lang/String;)Lcom/adobe/fre/FREObject;");
			FREObject object = FREObject.newObject(value);
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Ljava/lang/String;)Lcom/adobe/fre/FREObject;");
			return object;
		} catch (Throwable throwable) {
			// Any Throwable, including the checked FREWrongThreadException, leaves through rethrow
			// unchanged; "throw" before the call tells the compiler this branch cannot fall
			// through.
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is; T is
		// inferred as RuntimeException at the call site, so no throws clause is needed.
		throw (T) thrown;
	}

}
