/*
 * Holds scan-result values as public strings, with isInaccessible also kept as a string. Only the
 * application id is persisted, in a private SharedPreferences file, so any Context can read it
 * back later.
 */
package com.meltera.idpauthenticator_zt.bean;

import android.content.Context;

public class ScanData {

    public String host;
    public String otpSecret;
    public String appKey;
    public String appSecret;
    public String applicationId;
    public String name;
    public String username;
    public String isInaccessible;
    private static String SCAN_DATA_SP = "scan_data_sp";
    private static String SCAN_DATA_APPLICATIONID = "scan_data_application_id";

    @Override
    public String toString() {
        return "ScanData{" +
            "host='" + host + '\'' +
            ", otpSecret='" + otpSecret + '\'' +
            ", appKey='" + appKey + '\'' +
            ", appSecret='" + appSecret + '\'' +
            ", applicationId='" + applicationId + '\'' +
            ", name='" + name + '\'' +
            ", username='" + username + '\'' +
            ", isInaccessible='" + isInaccessible + '\'' +
            '}';
    }

    /**
     * 存储App id
     *
     * @param applicationId app id
     */
    public static void storeApplicationId(Context context, String applicationId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getApplicationId call right after it already sees the new value.
        context.getSharedPreferences(SCAN_DATA_SP, Context.MODE_PRIVATE).edit().putString(SCAN_DATA_APPLICATIONID, applicationId)
            .apply();
    }

    /**
     * 获取App id
     *
     * @return app id
     */
    public static String getApplicationId(Context context) {
        // Returns null when no id has been stored yet.
        return context.getSharedPreferences(SCAN_DATA_SP, Context.MODE_PRIVATE).getString(SCAN_DATA_APPLICATIONID, null);
    }

}
