/*
 * Reads a field by name through reflection, searching the object's own class first and then each
 * superclass.
 */
package com.safedk.android.utils;

import java.lang.reflect.Field;

/**
 * Small helpers of SafeDK's bridges.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * The value of the named field, declared in the object's class or one of its superclasses
     * (such as URLConnection's protected "connected"); null when there is none.
     */
    public static Object getReflectionFieldValue(Object object, String fieldName) {
        // Climbs until the superclass of Object, which is null. The first class that declares the
        // name wins, so a subclass field hides a same-named field above it.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                // setAccessible lets private and protected fields be read.
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up the chain
            } catch (Exception e) {
                // Any failure other than a missing field is logged and returns null at once,
                // without trying the superclasses.
                Logger.e(TAG, "Cannot read field " + fieldName, e);
                return null;
            }
        }
        return null;
    }
}
