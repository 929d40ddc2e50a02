/*
 * Keeps the server host, appKey and appSecret in one private preferences file. Each save is its
 * own asynchronous apply, and every read reopens the file by name through prefs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储扫码得到的服务器地址和应用的appKey、appSecret
 */
public class AppConfigStore {

    private static final String SP_NAME = "app_config_sp";
    private static final String HOST = "host";
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveHost(Context context, String host) {
        prefs(context).edit().putString(HOST, host).apply();
    }

    public static String getHost(Context context) {
        // Defaults to an empty string rather than null, so a caller concatenating it gets an empty
        // prefix instead of the text "null".
        return prefs(context).getString(HOST, "");
    }

    /**
     * getRootUrl and getServerUrl both return the stored host unchanged, so all three readers
     * always agree.
     */
    public static String getRootUrl(Context context) {
        return getHost(context);
    }

    public static String getServerUrl(Context context) {
        return getHost(context);
    }

    public static void saveAppKey(Context context, String appKey) {
        prefs(context).edit().putString(APP_KEY, appKey).apply();
    }

    public static String getAppKey(Context context) {
        // Unlike getHost, the key and the secret default to null when never saved.
        return prefs(context).getString(APP_KEY, null);
    }

    public static void saveAppSecret(Context context, String appSecret) {
        prefs(context).edit().putString(APP_SECRET, appSecret).apply();
    }

    public static String getAppSecret(Context context) {
        return prefs(context).getString(APP_SECRET, null);
    }
}
