/*
 * Stand-in for the push service's client library, which no package registry serves. It is not the
 * real client: it keeps a registration id and a device id made on this device, logs the page
 * statistics calls, and names the broadcast the app's push receiver takes. A push reaches the app
 * as that broadcast, sent by whoever delivers it (a test, or a developer with the IDP server
 * stand-in's message).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    /** Broadcast of a custom (data) message; its text is in EXTRA_MESSAGE. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
    /** Broadcast of a notification the user opened; title and alert are in the extras below. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.api.EXTRA_NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "push_client";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    public static String getRegistrationID(Context context) {
        return keptId(context, "registration_id");
    }

    public static String getUdid(Context context) {
        return keptId(context, "udid");
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "page start " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "page end " + context.getClass().getSimpleName());
        }
    }

    /** An id made the first time it is asked for and kept in the app's preferences. */
    private static String keptId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
