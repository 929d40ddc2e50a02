package unnamed;

import android.os.Build;

public class DeviceInfo {

    public static String getModel() {
        String model = Build.MODEL;
        return model;
    }

}
