/*
 * Verifies that SafeDK starts with the Robolectric application, reads its settings and tracks
 * which activity is in the foreground. It also checks that each bridge gate refuses its operation
 * while its toggle is switched off. Each test turns a toggle off with switchOff, exercises the
 * bridge, then restarts with SafeDK.start(app) to switch everything back on and confirms the same
 * call goes through. Every gate refuses in its own way: by throwing an IOException, by dropping an
 * intent or notification, or by returning false.
 */
package com.safedk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.MediaStore;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.internal.partials.AdobeAirAccelerometerBridge;
import com.safedk.android.internal.partials.AdobeAirCameraBridge;
import com.safedk.android.internal.partials.AdobeAirFilesBridge;
import com.safedk.android.internal.partials.AdobeAirNotificationsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;

/**
 * SafeDK's start with the app, and one gate per kind refusing while its toggle is off.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeDKTest {

    /**
     * The application Robolectric creates for the test; the first test expects it to be a
     * SafeDKApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Restarts SafeDK with settings that switch off one toggle of one SDK. */
    static void switchOff(String sdk, String toggle) throws Exception {
        // Builds {"deactivatedToggles": {sdk: [toggle]}}; restarting with SafeDK.start(app) and no
        // settings turns the toggle back on, as the tests do.
        SafeDK.start(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("deactivatedToggles", new JSONObject().put(sdk, new JSONArray().put(toggle))));
    }

    @Test
    public void startsWithTheAppReadsItsSettingsAndTracksActivities() throws Exception {
        assertTrue(app instanceof SafeDKApplication);
        SafeDK safeDK = SafeDK.getInstance();
        // The instance holds the application as its context and a base URL read from its settings.
        assertSame(app, safeDK.getApplicationContext());
        assertEquals("http://monitor.example", safeDK.getBaseUrl());
        assertTrue(DexBridge.isSDKEnabled("com.dorlebex"));

        // Turning off the "sdk" toggle disables the whole of "com.dorlebex" but leaves "com.adobe"
        // enabled.
        switchOff("com.dorlebex", "sdk");
        assertFalse(DexBridge.isSDKEnabled("com.dorlebex"));
        assertTrue(DexBridge.isSDKEnabled("com.adobe"));
        // The measure gate takes the SDK package, a pipe and then a method signature, and refuses
        // for the disabled SDK.
        assertFalse(DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/View;-><init>()V"));
        // The user id stays the same across the restart.
        assertEquals(safeDK.getUserId(), SafeDK.getInstance().getUserId());

        LifecycleManager lifecycle = LifecycleManager.getInstance();
        // No activity has resumed yet, so the app counts as in the background. Setting up an
        // activity makes it the foreground one, and pausing and stopping it sends the app back
        // with no foreground activity.
        assertTrue(lifecycle.isInBackground());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(lifecycle.isInBackground());
        assertSame(controller.get(), lifecycle.getForegroundActivity());
        controller.pause().stop();
        assertTrue(lifecycle.isInBackground());
        assertNull(lifecycle.getForegroundActivity());
    }

    @Test
    public void filesGateRefusesWithIOException() throws Exception {
        // The gate's IOException leaves no file behind; after the restart, the same call creates
        // the file and returns true.
        File file = new File(app.getFilesDir(), "made");
        switchOff("com.adobe", "files");
        try {
            AdobeAirFilesBridge.fileCreateNewFile(file);
            fail("file made while files are off");
        } catch (IOException expected) {
            assertFalse(file.exists());
        }
        SafeDK.start(app);
        assertTrue(AdobeAirFilesBridge.fileCreateNewFile(file));
        assertTrue(file.exists());
    }

    @Test
    public void cameraGateDropsOnlyCaptureIntents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        switchOff("com.adobe", "camera");
        // While camera is off, only capture intents are dropped: the image-capture intent starts
        // nothing, while a view intent still starts.
        AdobeAirCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdobeAirCameraBridge.activityStartActivity(activity, new Intent(Intent.ACTION_VIEW));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        SafeDK.start(app);
        // After the restart a video-capture intent goes through, so the drop depends on the toggle
        // and not on the action alone.
        AdobeAirCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void accelerometerGateRefusesOnlyAccelerometers() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        SensorEventListener listener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // With the accelerometer toggle off, registering for an accelerometer returns false and
        // adds no listener, while a light sensor registers as usual.
        switchOff("com.adobe", "accelerometer");
        assertFalse(AdobeAirAccelerometerBridge.sensorManagerRegisterListener(sensorManager, listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL));
        assertFalse(shadowOf(sensorManager).hasListener(listener, accelerometer));
        assertTrue(AdobeAirAccelerometerBridge.sensorManagerRegisterListener(sensorManager, listener, light, SensorManager.SENSOR_DELAY_NORMAL));

        SafeDK.start(app);
        assertTrue(AdobeAirAccelerometerBridge.sensorManagerRegisterListener(sensorManager, listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL));
        assertTrue(shadowOf(sensorManager).hasListener(listener, accelerometer));
    }

    @Test
    public void notificationsGateDropsTheNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The dropped notification never reaches the manager, whose count stays at 0; after the
        // restart, the same id posts one.
        switchOff("com.adobe", "notifications");
        AdobeAirNotificationsBridge.notificationManagerNotify(manager, 1, notification);
        assertEquals(0, shadowOf(manager).size());

        SafeDK.start(app);
        AdobeAirNotificationsBridge.notificationManagerNotify(manager, 1, notification);
        assertEquals(1, shadowOf(manager).size());
    }
}
