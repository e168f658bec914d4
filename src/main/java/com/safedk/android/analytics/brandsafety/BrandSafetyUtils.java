/*
 * Shared helpers for brand safety. They recognise interstitial activities, either by exact class
 * name or by a contained name. They pull the address part out of the toString() of web views and
 * activities. They also store, list and remove ad images under files/safedk_images. The file name
 * itself carries the ad type, SDK and hash, so restoreImagesForUpload can rebuild ImageInfo from a
 * directory listing alone, even after the process restarts. The storage helpers need SafeDK to
 * have started, because the directory comes from its application context.
 */
package com.safedk.android.analytics.brandsafety;

import android.graphics.Bitmap;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brand safety's shared definitions: ad types, the interstitial activities (this app's two ad
 * screens and those of the SDKs SafeDK knows), web view and activity addresses, and the ad images
 * stored for upload, one file "<ad type>_<sdk>_<hash>.png" each in the app's files directory.
 */
public class BrandSafetyUtils {
    private static final String TAG = "BrandSafetyUtils";
    private static final String IMAGES_DIR = "safedk_images";
    /**
     * The app's own interstitial screens. They are checked alongside the list that SdksMapping
     * supplies for known SDKs.
     */
    private static final Set<String> APP_INTERSTITIAL_ACTIVITIES = new HashSet<String>(Arrays.asList(
            "com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial",
            "com.seltevel.ane.AirSelteVel.ads.TutoAdsRewardedVideo"));
    /**
     * The identity hash that View.toString() puts after '{' and Object.toString() after '@'.
     */
    private static final Pattern ADDRESS = Pattern.compile("[{@]([0-9a-f]+)");

    /**
     * The kind of ad a creative or a banner belongs to.
     */
    public enum AdType {
        INTERSTITIAL, BANNER
    }

    /**
     * An ad image stored for upload.
     */
    public static class ImageInfo {
        /**
         * All three values are rebuilt from the stored file's name and path by
         * restoreImagesForUpload.
         */
        private final String hash;
        private final String sdk;
        private final String fileName;

        ImageInfo(String hash, String sdk, String fileName) {
            this.hash = hash;
            this.sdk = sdk;
            this.fileName = fileName;
        }

        public String getHash() {
            return hash;
        }

        public String getSdk() {
            return sdk;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Only an exact class name matches. An inner or derived class name needs
     * findInterstitalActivityWithSubstring.
     */
    public static boolean isInterstitialActivity(String activityClassName) {
        return APP_INTERSTITIAL_ACTIVITIES.contains(activityClassName)
                || SdksMapping.getInterstitialActivities().contains(activityClassName);
    }

    /**
     * The interstitial activity whose name the class name holds (an inner class of it, say), or "".
     */
    public static String findInterstitalActivityWithSubstring(String className) {
        // A copy is made so adding SdksMapping's activities never changes the constant set. The
        // set's order is not fixed, so if the class name contains two activity names, either one
        // may be returned. For example, com.x.AdActivity$Inner yields com.x.AdActivity.
        Set<String> activities = new HashSet<String>(APP_INTERSTITIAL_ACTIVITIES);
        activities.addAll(SdksMapping.getInterstitialActivities());
        for (String activity : activities) {
            if (className.contains(activity)) {
                return activity;
            }
        }
        return "";
    }

    /**
     * The address part of a web view's toString(); an address is returned as it is.
     */
    public static String getWebViewAddress(String webView) {
        // Only the first '{' or '@' followed by hex digits counts. For example, "…WebView{4a2b3c0
        // VFED…}" gives 4a2b3c0 and "Obj@1f2e" gives 1f2e. A bare address such as 4a2b3c0 has
        // neither sign, so it comes back whole.
        Matcher matcher = ADDRESS.matcher(webView);
        return matcher.find() ? matcher.group(1) : webView;
    }

    /**
     * Of an activity's toString() ("class@address"): the address part, or else the class name part.
     */
    public static String getActivityNamePart(String activity, boolean addressPart) {
        // For example, com.x.Main@5d1a gives 5d1a as the address part and com.x.Main as the class
        // part. Without an '@' the whole string is returned for either part.
        int at = activity.lastIndexOf('@');
        if (at < 0) {
            return activity;
        }
        return addressPart ? activity.substring(at + 1) : activity.substring(0, at);
    }

    /**
     * Stores the image as PNG; the path of its file, or null when it could not be written.
     */
    public static String saveToFile(Bitmap bitmap, AdType adType, String hash, String sdk) {
        File dir = imagesDir();
        // mkdirs() is a no-op when the directory exists. If it cannot be created, FileOutputStream
        // throws an IOException and the method returns null.
        dir.mkdirs();
        // The same ad type, SDK and hash always give the same name, so storing an image again
        // overwrites its file. For restore to read the name back, the SDK must contain no '_',
        // while the hash may.
        File file = new File(dir, adType.name() + "_" + sdk + "_" + hash + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.e(TAG, "Cannot store image " + file, e);
            return null;
        }
    }

    public static int getFileSizeInKB(String fileName) {
        // Rounds up: 1 byte and 1024 bytes both give 1 KB, and 1025 bytes gives 2. A missing file
        // has length 0 and gives 0.
        return (int) ((new File(fileName).length() + 1023) / 1024);
    }

    public static void removeFile(String fileName) {
        // A null name is ignored. A failed delete, such as for a file that is already gone, is
        // only logged at debug level.
        if (fileName != null && !new File(fileName).delete()) {
            Logger.d(TAG, "No file to remove: " + fileName);
        }
    }

    /**
     * The images of that ad type stored and not yet removed, after a restart as well.
     */
    public static List<ImageInfo> restoreImagesForUpload(AdType adType) {
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        // listFiles() returns null while the directory does not exist yet, and this gives an empty
        // list.
        File[] files = imagesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // The limit of 3 keeps everything after the second '_' together as the hash. For
                // example, BANNER_com.x_ab12.png gives type BANNER, SDK com.x and hash ab12. Names
                // with fewer parts, or of another ad type, are skipped.
                String[] parts = file.getName().replaceFirst("\\.png$", "").split("_", 3);
                if (parts.length == 3 && parts[0].equals(adType.name())) {
                    images.add(new ImageInfo(parts[2], parts[1], file.getPath()));
                }
            }
        }
        return images;
    }

    private static File imagesDir() {
        return new File(SafeDK.getInstance().getApplicationContext().getFilesDir(), IMAGES_DIR);
    }
}
