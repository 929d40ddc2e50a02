/*
 * Keeps one long in its own private preferences file; getSaveTime returns 0 until saveTime has
 * run, which compares as long past against the current time.
 */
package unnamed;

import android.content.Context;

/**
 * 存储获取access_token的时间
 */
public class TokenTimeStore {

    private static final String SP_NAME = "token_time_sp";
    private static final String TIME = "time";

    public static void saveTime(Context context, long time) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(TIME, time).apply();
    }

    public static long getSaveTime(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(TIME, 0L);
    }
}
