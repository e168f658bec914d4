/*
 * Passes an integer delay from ActionScript to NativeCalls.AutoCacheDelayIdle and returns that
 * call's boolean result as an FREObject. The call method reads args[0] through a SafeDK-timed
 * wrapper, calls the native method with the application context, and wraps the answer. When
 * DexBridge reports the com.adobe SDK as disabled, the wrappers skip the runtime and return an
 * empty activity, 0 or null. Caught FRE exceptions and IllegalStateException leave the result
 * null.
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

public class AutoCacheDelayIdleFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
		// The application context is taken from the activity that the wrapper returned, which is
		// an empty placeholder object when the SDK is disabled.
		Context _context = activity.getApplicationContext();

		// A null result means either an exception was swallowed or the SDK is disabled.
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
		    // At least one argument is required. An empty args array throws
		    // ArrayIndexOutOfBoundsException past the catch. A disabled SDK makes the delay 0
		    // regardless of the value passed.
		    int _delay = safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(args[0]);
		    // The native result is always computed, but with the SDK disabled the wrapper returns
		    // null instead of a Boolean.
		    _object = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.AutoCacheDelayIdle(_context, _delay));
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
		// StartTimeStats is taken as a singleton, and the measurement brackets only the runtime
		// call itself.
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = context.getActivity();
		instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	// SafeDK-measured call; yields 0 when the Adobe SDK is disabled
	public static int safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(FREObject object) {
		// The catch sends every Throwable, checked or not, through rethrow, so checked FRE
		// exceptions leave this method without being declared.
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsInt()I");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return 0;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsInt()I");
			int asInt = object.getAsInt();
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->getAsInt()I");
			return asInt;
		} catch (Throwable throwable) {
			// Because rethrow always throws, this line never completes normally.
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
			// The Java boolean becomes the ActionScript Boolean that call returns.
			FREObject object = FREObject.newObject(value);
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			return object;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure removes the cast at run time, so the original exception object is rethrown
		// unchanged.
		throw (T) thrown;
	}

}
