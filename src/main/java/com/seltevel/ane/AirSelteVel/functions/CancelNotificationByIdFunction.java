/*
 * Lets the AIR runtime cancel a notification: call reads the first argument as an int id, passes
 * it with the application context to NativeCalls.CancelNotificationByID, and returns the boolean
 * result wrapped in an FREObject. Each runtime call goes through a static wrapper that logs it and
 * returns a default when DexBridge reports the com.adobe SDK disabled. Otherwise the wrapper times
 * the call with StartTimeStats. The wrappers rethrow failures unchanged, so call catches the FRE
 * exceptions itself, prints them and returns null.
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

public class CancelNotificationByIdFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// This runs outside the try, so a failure while getting the activity or its application
		// context is not caught here and reaches the runtime.
		Activity _activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
		Context _context = _activity.getApplicationContext();

		try
		{
			// The wrapped calls rethrow these checked exceptions without declaring them
			if (false)
			{
				throw (FRETypeMismatchException) null;
			}
			if (false)
			{
				throw (FREInvalidObjectException) null;
			}
			if (false)
			{
				throw (FREWrongThreadException) null;
			}
			// args must hold at least one element. An empty array throws
			// ArrayIndexOutOfBoundsException, which no handler here catches. With com.adobe
			// disabled the wrapper returns 0, so id 0 is what gets cancelled.
			int _notification_id = safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(args[0]);
			// With com.adobe disabled the wrapper returns null, so the runtime gets null even
			// though the cancel ran.
			return safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.CancelNotificationByID(_context, _notification_id));
		}
		catch (IllegalStateException e)
		{
			// Each handler only prints the stack trace, then control falls through to the final
			// return null.
			e.printStackTrace();
		}
		catch (FRETypeMismatchException e)
		{
			e.printStackTrace();
		}
		catch (FREInvalidObjectException e)
		{
			e.printStackTrace();
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}

		// This is reached only after one of the four caught exceptions.
		return null;
	}

	/**
	 * When com.adobe is disabled, returns DexBridge's empty placeholder instead of calling
	 * getActivity. Otherwise returns the real activity, with the call measured between
	 * startMeasure and stopMeasure.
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
	 * Returns 0 without reading the object when com.adobe is disabled. Otherwise returns the
	 * measured getAsInt result, and any throwable, checked ones included, leaves through rethrow
	 * unchanged.
	 */
	public static int safedk_FREObject_getAsInt_bb7927654342ce905d3570b56b8cf8b8(FREObject freObject)
	{
		try
		{
			Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREObject;->getAsInt()I");
			if (!DexBridge.isSDKEnabled("com.adobe"))
			{
				return 0;
			}
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREObject;->getAsInt()I");
			int asInt = freObject.getAsInt();
			instance.stopMeasure("Lcom/adobe/fre/FREObject;->getAsInt()I");
			return asInt;
		}
		catch (Throwable throwable)
		{
			// rethrow never returns. The throw keyword only tells javac the method ends here.
			throw rethrow(throwable);
		}
	}

	/**
	 * Returns null when com.adobe is disabled. Otherwise builds a boolean FREObject, timed like
	 * the other wrappers.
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
		// Type erasure makes the cast to T unchecked at runtime, so the original throwable is
		// thrown as it is while javac treats it as T.
		throw (T) thrown;
	}
}
