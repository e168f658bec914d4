/*
 * Holds one static Configs whose execute runs a Task on the main thread through a Handler bound to
 * the main looper when Configs is built, and the string identifiers the UI looks up.
 */
package com.fyber;

import android.os.Handler;
import android.os.Looper;

import com.fyber.utils.Task;

/**
 * The SDK's entry: its configs run tasks, and its settings name the UI strings.
 */
public class Fyber {
    private static final Configs configs = new Configs();

    public static Configs getConfigs() {
        return configs;
    }

    public static class Configs {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Runs the task on the main thread, where WebView calls belong: at once when already there,
         * else posted to it.
         */
        public void execute(Task task) {
            // From the main thread the task runs before execute returns; from any other it only
            // runs later, in the main queue's order, so the caller must not expect it done on
            // return.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                // Handler.post takes a Runnable, so a Task can be posted as it is.
                mainHandler.post(task);
            }
        }
    }

    public static class Settings {
        /**
         * Each names a string resource of the app: the identifier in lower case.
         */
        public enum UIStringIdentifier {
            RV_LOADING_MESSAGE
        }
    }
}
