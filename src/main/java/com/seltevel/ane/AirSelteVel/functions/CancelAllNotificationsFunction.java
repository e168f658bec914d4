/*
 * Calls NativeCalls.CancelAllNotifications with the application context and returns its boolean
 * result to ActionScript as an FREObject. The call method ignores args, gets the context through a
 * SafeDK-timed getActivity wrapper, runs the native call and wraps its result. When DexBridge
 * reports the com.adobe SDK as disabled, the wrappers return an empty activity or null. Only
 * FREWrongThreadException is caught, and it leaves the result null.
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

public class CancelAllNotificationsFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(context);
        // No argument is read, so args can be empty.
        Context _context = activity.getApplicationContext();

        // This is null when the SDK is disabled or an FREWrongThreadException is swallowed.
        FREObject _object = null;
        try {
            // The wrapper hides the checked exception; this keeps the catch clause valid
            if (false) {
                throw (FREWrongThreadException) null;
            }
            // The catch names only FREWrongThreadException. An IllegalStateException or any other
            // exception from the native call or wrapping propagates to the caller.
            _object = safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(NativeCalls.CancelAllNotifications(_context));
        } catch (FREWrongThreadException e) {
        }
        return _object;
    }

    // SafeDK-measured call; yields an empty activity when the Adobe SDK is disabled
    public static Activity safedk_FREContext_getActivity_823bed891694599beaa2e3a3d695af9c(FREContext context) {
        Logger.d("AdobeAir|SafeDK: Call> Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
        if (!DexBridge.isSDKEnabled("com.adobe")) {
            return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
        }
        // Timing starts only on the enabled path, and stop uses the same signature string as
        // start.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.adobe", "Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
        Activity activity = context.getActivity();
        instance.stopMeasure("Lcom/adobe/fre/FREContext;->getActivity()Landroid/app/Activity;");
        return activity;
    }

    // SafeDK-measured call; yields null when the Adobe SDK is disabled
    public static FREObject safedk_FREObject_newObject_59fb575316a2297cb5f184b4fcb607ce(boolean value) {
        // Every Throwable from newObject goes through rethrow unchanged, so a checked
        // FREWrongThreadException reaches call's catch as its own type.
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
            // rethrow never returns. The throw keyword only closes this path.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the exception object is rethrown exactly as caught.
        throw (T) thrown;
    }
}
