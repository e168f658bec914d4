/*
 * Lets ThreadBridge count every thread or background task started through these calls. The report
 * always goes out before the launch, so it exists even when the launch itself throws.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

/**
 * Each method sends a thread report for "com.dorlebex" and then performs the original call unchanged.
 */
public class DORLEBEXThreadBridge {

    /**
     * Thread.start throws IllegalThreadStateException on a thread that was already started; the
     * report has been sent by then, so a failed start still counts.
     */
    public static void threadStart(Thread targetInstance) {
        Logger.d("DORLEBEXThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DORLEBEXThreadBridge;->threadStart(Ljava/lang/Thread;)V");

        ThreadBridge.sendThreadReport("com.dorlebex");

        targetInstance.start();
    }

    /**
     * execute returns the same task it was called on, so callers can chain on the result just as
     * with the platform call.
     */
    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask targetInstance, Object... args) {
        Logger.d("DORLEBEXThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DORLEBEXThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");

        ThreadBridge.sendThreadReport("com.dorlebex");

        return targetInstance.execute(args);
    }

    /**
     * The executor is passed through untouched, so the choice of serial or parallel execution
     * stays with the caller.
     */
    public static AsyncTask<Object, Object, Object> asyncTaskExecuteOnExecutor(AsyncTask targetInstance, Executor executor, Object... args) {
        Logger.d("DORLEBEXThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DORLEBEXThreadBridge;->asyncTaskExecuteOnExecutor(Landroid/os/AsyncTask;Ljava/util/concurrent/Executor;[Ljava/lang/Object;)Landroid/os/AsyncTask;");

        ThreadBridge.sendThreadReport("com.dorlebex");

        return targetInstance.executeOnExecutor(executor, args);
    }
}
