package unnamed;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;

public class PushUtils {

    public static String getUdid(Context context) {
        String udid = JPushInterface.getUdid(context);
        return udid;
    }

    public static String getRegistrationId() {
        String registrationId = JPushInterface.getRegistrationID(OTPManagerApplication.getAppContext());
        return registrationId;
    }
}
