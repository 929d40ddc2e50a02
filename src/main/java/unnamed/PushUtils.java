/*
 * Thin wrappers over the JPush SDK that return the device udid and the push registration id. The
 * registration id is read with the application context, so callers need not pass one.
 */
package unnamed;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;

public class PushUtils {

    public static String getUdid(Context context) {
        return JPushInterface.getUdid(context);
    }

    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(OTPManagerApplication.getAppContext());
    }
}
