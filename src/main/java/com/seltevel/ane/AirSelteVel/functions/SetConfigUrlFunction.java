/*
 * Passes a configuration URL string from the AIR runtime to NativeCalls.SetConfigUrl and hands
 * back the boolean reply as an FREObject. call gets the application context through the activity
 * wrapper, reads args[0] through the string wrapper and builds the reply through the boolean
 * wrapper. Every wrapper follows one pattern: log the call, return a fallback if DexBridge says
 * the com.adobe SDK is disabled, and otherwise time the real runtime call with StartTimeStats. The
 * reading and building wrappers rethrow exceptions unchanged, so they reach the typed catches in
 * call.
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

public class SetConfigUrlFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject result = null;

		Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
		// getApplicationContext is called on whatever the wrapper returned, including the
		// generated empty object when the SDK is disabled.
		Context _context = activity.getApplicationContext();
		 
		try
		{
			// The wrappers hide the checked exceptions, so they are declared here to keep the catches valid
			if (false)
			{
				throw (FREWrongThreadException) null;
			}
			if (false)
			{
				throw (FRETypeMismatchException) null;
			}
			if (false)
			{
				throw (FREInvalidObjectException) null;
			}
			// When the SDK is disabled the argument is ignored and the generated fallback string
			// is passed on instead. An empty args array throws ArrayIndexOutOfBoundsException,
			// which escapes call.
			String _config_url = safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[0]);
			 boolean _method_result = NativeCalls.SetConfigUrl(
				_context, _config_url);
			result = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(_method_result);
		}
		catch(FREWrongThreadException e)
		{
		}
		catch(IllegalStateException e)
		{
		}
		catch(FRETypeMismatchException e)
		{
		}
		catch(FREInvalidObjectException e)
		{
		}
		
		// A null here means either a caught FRE exception or IllegalStateException, or the null
		// fallback of the result wrapper; the caller cannot tell which.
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

	// SafeDK wrapper: returns an empty string object when the Adobe SDK is disabled
	public static String safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(FREObject freObject) {
		try
		{
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsString()Ljava/lang/String;");
			if (!DexBridge.isSDKEnabled("com.adobe"))
			{
				return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
			}
			StartTimeStats stats = StartTimeStats.getInstance();
			stats.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsString()Ljava/lang/String;");
			String value = freObject.getAsString();
			stats.stopMeasure("Lcom/adobe/fre/FREObject;->getAsString()Ljava/lang/String;");
			return value;
		}
		catch(Throwable thrown)
		{
			// T becomes RuntimeException at this call site. That lets a checked
			// FREInvalidObjectException or FRETypeMismatchException leave this method undeclared
			// and still match the catches in call.
			throw rethrow(thrown);
		}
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
			throw rethrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
