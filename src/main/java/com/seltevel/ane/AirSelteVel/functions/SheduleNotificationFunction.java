/*
 * Bridges an AIR native-extension call to NativeCalls.SheduleNotification. call reads eight
 * positional arguments from the FREObject array and passes them on with the activity and its
 * application context. It then wraps the boolean outcome in a new FREObject. Every access to the
 * FRE API goes through a static wrapper that logs the call and returns a default when DexBridge
 * reports the "com.adobe" SDK disabled; otherwise it times the real call between startMeasure and
 * stopMeasure. Wrapper failures leave through rethrow, so checked FRE exceptions reach call's
 * catch clauses even though no wrapper declares them.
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

public class SheduleNotificationFunction implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		// The activity supplies both the activity argument and, through getApplicationContext, the
		// context passed to NativeCalls.
		Activity _activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(ctx);
		Context _context = _activity.getApplicationContext();
	
		FREObject result=null;
		try {
			// The wrappers rethrow these checked exceptions without declaring them
			if (false) {
				// These dead throws make the catch clauses below legal; without them the compiler
				// rejects catching checked exceptions that the try body cannot visibly throw.
				throw (FREWrongThreadException) null;
			}
			if (false) {
				throw (FRETypeMismatchException) null;
			}
			if (false) {
				throw (FREInvalidObjectException) null;
			}
			// Argument order is fixed: title, message, timestamp, id, ga_id, cid, tracker path and
			// tracker prefix at indices 0 to 7. An array shorter than eight throws
			// ArrayIndexOutOfBoundsException, which none of the catch clauses here handles.
			String _title			= safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[0]);
			String _message			= safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[1]);
			int _timestamp 			= safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(args[2]);
			int _id					= safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(args[3]);
			String _ga_id			= safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[4]);
			String _cid 			= safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[5]);
			String _tracker_path 	= safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[6]);
			String _tracker_prefix 	= safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(args[7]);
			
			// The id moves ahead of title in the NativeCalls parameter order, so a new argument
			// must be placed by position in both lists.
			boolean ok = NativeCalls.SheduleNotification(_context, _activity, _id, _title, _message, _timestamp, _ga_id, _cid, _tracker_path, _tracker_prefix);
			return safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(ok);
		} catch (FREWrongThreadException e) {
			// A wrong-thread failure returns result, which is still null, the same outcome as the
			// other caught failures.
			return result;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		}
		
		// Reached after an IllegalStateException, a type mismatch or an invalid object, each
		// printed and turned into a null result.
		return null;
	}

	/**
	 * Returns the context's activity, or DexBridge's empty Activity object when the SDK is
	 * disabled.
	 */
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

	/**
	 * When the SDK is disabled, returns 0 without reading the object. Otherwise any throwable from
	 * getAsInt, checked or not, passes through rethrow unchanged.
	 */
	public static int safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(FREObject freObject) {
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsInt()I");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return 0;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsInt()I");
			int asInt = freObject.getAsInt();
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->getAsInt()I");
			return asInt;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * When the SDK is disabled, returns DexBridge's empty String object instead of reading the
	 * argument.
	 */
	public static String safedk_FREObject_getAsString_c0cdce60895c19fb0588c100343791f3(FREObject freObject) {
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsString()Ljava/lang/String;");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
				return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsString()Ljava/lang/String;");
			String asString = freObject.getAsString();
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->getAsString()Ljava/lang/String;");
			return asString;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Returns null when the SDK is disabled, so call then hands null back to ActionScript instead
	 * of a Boolean object.
	 */
	public static FREObject safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(boolean value) {
		try {
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->newObject(Z)Lcom/adobe/fre/FREObject;");
			if (!DexBridge.isSDKEnabled("com.adobe")) {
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
		// The cast to T is erased, so the throwable leaves unchanged. The RuntimeException return
		// type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
