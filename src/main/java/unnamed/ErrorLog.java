/*
 * Writes a message to logcat at error level under the given tag.
 */
package unnamed;

import android.util.Log;

public class ErrorLog {

    public static void log(String tag, String msg) {
        Log.e(tag, msg);
    }
}
