/*
 * Passes a Boolean flag from ActionScript to NativeCalls.AutoCacheRewardedVideo and returns that
 * call's boolean result as an FREObject. The call method takes the application context first, then
 * reads the flag, calls the native method and wraps the answer. Each Adobe runtime access goes
 * through a public static helper that logs it and times it with SafeDK, and returns a default
 * value when DexBridge reports the com.adobe SDK as disabled. Any caught FRE exception or
 * IllegalStateException leaves the result null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class AutoCacheRewardedVideoFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
	    // Exceptions from obtaining the context happen outside the try, so they are not swallowed.
	    Context _context = activity.getApplicationContext();

		// This is null until wrapping succeeds, and stays null after any caught exception.
		FREObject _object = null;
		try {
		    // The wrappers hide the checked exceptions; these keep the catch clause valid
		    if (false) {
		        throw (FREWrongThreadException) null;
		    }
		    if (false) {
		        throw (FRETypeMismatchException) null;
		    }
		    if (false) {
		        throw (FREInvalidObjectException) null;
		    }
		    // args must contain at least one element, or ArrayIndexOutOfBoundsException escapes
		    // the catch. A non-boolean value raises FRETypeMismatchException, which is swallowed.
		    // With the SDK disabled the flag reads as false.
		    boolean _state = safedk_FREObject_getAsBool_4111d663cbddcc09f3fa1ad49e9e30b0(args[0]);
		    // With the SDK disabled the native call still receives the flag, but the wrapper
		    // returns null instead of its result.
		    _object = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.AutoCacheRewardedVideo(_context, _state));
		} catch (FREWrongThreadException | IllegalStateException | FRETypeMismatchException | FREInvalidObjectException e) {
		}
		return _object;
	}

	// SafeDK-measured call; yields an empty activity when the Adobe SDK is disabled
	public static Activity safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(FREContext context) {
		Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		if (!DexBridge.isSDKEnabled("com.adobe")) {
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = context.getActivity();
		instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	// SafeDK-measured call; yields false when the Adobe SDK is disabled
	public static boolean safedk_FREObject_getAsBool_4111d663cbddcc09f3fa1ad49e9e30b0(FREObject object) {
		// The try spans the whole body so that any Throwable, including checked FRE exceptions,
		// goes through rethrow with its type intact.
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsBool()Z");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return false;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsBool()Z");
			boolean asBool = object.getAsBool();
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->getAsBool()Z");
			return asBool;
		} catch (Throwable throwable) {
			// rethrow always throws, so this method gets no return value from this line.
			throw rethrow(throwable);
		}
	}

	// SafeDK-measured call; yields null when the Adobe SDK is disabled
	public static FREObject safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(boolean value) {
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return null;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			// The Java boolean becomes an ActionScript Boolean for call to return.
			FREObject object = FREObject.newObject(value);
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			return object;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so no conversion happens and the original exception is
		// thrown.
		throw (T) thrown;
	}

}
