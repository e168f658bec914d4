/*
 * Passes a Boolean flag from ActionScript to NativeCalls.AutoCacheInterstitial and returns that
 * call's boolean answer as an FREObject. The call method gets the application context, reads
 * args[0] as a boolean, calls the native method and wraps the result. The public static helpers
 * log and time each runtime call through SafeDK, and return an empty activity, false or null when
 * DexBridge reports the com.adobe SDK as disabled. Caught FRE exceptions and IllegalStateException
 * make call return null.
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

public class AutoCacheInterstitialFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
	    // This is the context passed to the native call. The activity itself is not handed on.
	    Context _context = activity.getApplicationContext();

		// This stays null whenever an exception is swallowed or the SDK is disabled.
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
		    // An empty args array throws ArrayIndexOutOfBoundsException, which the catch does not
		    // list. With the SDK disabled the flag is always false, so passing true still sends
		    // false to the native call.
		    boolean _state = safedk_FREObject_getAsBool_4111d663cbddcc09f3fa1ad49e9e30b0(args[0]);
		    // The native call runs with the flag before wrapping. With the SDK disabled its result
		    // is replaced by null.
		    _object = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.AutoCacheInterstitial(_context, _state));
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
		// Timing covers only the getActivity call and is started only when the SDK is enabled.
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		Activity activity = context.getActivity();
		instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	// SafeDK-measured call; yields false when the Adobe SDK is disabled
	public static boolean safedk_FREObject_getAsBool_4111d663cbddcc09f3fa1ad49e9e30b0(FREObject object) {
		// Logging happens before the enabled check, so it is recorded even on the disabled path.
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsBool()Z");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return false;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsBool()Z");
			// A non-boolean argument throws FRETypeMismatchException. rethrow hands it on
			// unwrapped, so the catch in call still matches it.
			boolean asBool = object.getAsBool();
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->getAsBool()Z");
			return asBool;
		} catch (Throwable throwable) {
			// Because rethrow always throws, this statement never completes.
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
			// The boolean is converted into the ActionScript Boolean that call returns.
			FREObject object = FREObject.newObject(value);
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			return object;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the thrown object keeps its real class.
		throw (T) thrown;
	}

}
