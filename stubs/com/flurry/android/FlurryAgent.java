// Stand-in for the Flurry Analytics SDK's FlurryAgent: nothing is sent anywhere, each call is only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init apiKey=" + apiKey);
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }
}
