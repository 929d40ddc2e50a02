/*
 * Holds one token reply, and separately stores a single token string in a private preferences file
 * through two static methods, so that any later Context can read it back. These static methods do
 * not depend on any instance, and each store overwrites the previous value.
 */
package com.meltera.idpauthenticator_zt.bean;

import android.content.Context;

/**
 * Reply of /oauth/token. The token is kept in private preferences for later requests.
 */
public class GetAccessToken extends BaseResponse {

    private String access_token;
    private String token_type;
    private long expires_in;

    private static String ACCESS_TOKEN_SP = "access_token_sp";
    private static String ACCESS_TOKEN = "access_token";

    public String getAccess_token() {
        return access_token;
    }

    @Override
    public String toString() {
        return "GetAccessToken{" +
            "access_token='" + access_token + '\'' +
            ", token_type='" + token_type + '\'' +
            ", expires_in=" + expires_in +
            '}';
    }

    /**
     * 存储access_token
     */
    public static void storeAccess_token(Context context, String access_token) {
        // apply() updates the in-memory preferences at once, so getAccess_token sees the new value
        // immediately, but it writes to disk asynchronously.
        context.getSharedPreferences(ACCESS_TOKEN_SP, Context.MODE_PRIVATE).edit().putString(ACCESS_TOKEN, access_token)
            .apply();
    }

    /**
     * 获取access_token
     */
    public static String getAccess_token(Context context) {
        // Returns null until storeAccess_token has run at least once.
        return context.getSharedPreferences(ACCESS_TOKEN_SP, Context.MODE_PRIVATE).getString(ACCESS_TOKEN, null);
    }
}
