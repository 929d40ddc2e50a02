/*
 * Holds the server endpoints and the request-map builders used by the networking code. A static
 * initializer runs when the class is first touched. It reads the base URL from private shared
 * preferences through the application context and fills each endpoint URL field by appending a
 * fixed path; the four face-service URLs are absolute and ignore the base. The builder methods
 * each return a new ArrayMap for token, authorization header, device-binding and device-lookup
 * requests. The URL fields are computed once, so a base URL stored later does not change them
 * while the cached baseUrl stays set.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;

import java.util.Map;

//基本接口url
public class ApiConfig{

    /**
     * Cached base URL. Null or empty means it has not been loaded yet, so getBaseUrl reads it from
     * preferences.
     */
    public static String baseUrl;

    private static void initUrls(Context context) {
        baseUrl = getBaseUrl(context);
        loginUrl                   = baseUrl + "/public/mobile/login";
        logoutUrl                  = baseUrl + "/api/enterprise/mobile/logout";
        oneTimeLoginUrl            = baseUrl + "/api/enterprise/mobile/onetimelogin";
        qrcodeConfirmUrl           = baseUrl + "/api/enterprise/mobile/verify/qrcode/confirm";
        pushConfirmUrl             = baseUrl + "/api/enterprise/mobile/verify/push/confirm";
        newDeviceConfirmUrl        = baseUrl + "/api/enterprise/mobile/new/device/confirm";
        cancelAuthorizationUrl     = baseUrl + "/public/mobile/device/authorization/cancel/";
        feedbackUrl                = baseUrl + "/api/enterprise/mobile/feedback";
        inviteUrl                  = baseUrl + "/api/enterprise/mobile/invite";
        announcementUrl            = baseUrl + "/api/enterprise/mobile/announcement/list";
        userUrl                    = baseUrl + "/idp/user/v1/YOUR_APP_ID";
        userPopUrl                 = baseUrl + "/idp/user/v1/YOUR_APP_ID/new_pop";
        dropoffUserInfoUrl         = baseUrl + "/idp/api/v1/dropoff/userinfo/mobile";
        deviceOtpPopUrl            = baseUrl + "/idp/user/v1/device/otp/new_pop";
        deviceUrl                  = baseUrl + "/idp/user/v1/device";

        // These four endpoints are absolute and do not depend on the base URL.
        eyekeyCreateUrl            = "http://api.eyekey.com/People/people_create";
        eyekeyMatchUrl             = "http://api.eyekey.com/face/Match/match_verify";
        eyekeyCheckUrl             = "http://api.eyekey.com/face/Check/checking";
        eyekeyGetUrl               = "http://api.eyekey.com/People/people_get";
    }

    /**
     * Loads the base URL from the http_url2 preferences file on first use and falls back to the
     * development default when nothing is stored. After that the cached value is returned and the
     * context is not read.
     */
    public static String getBaseUrl(Context context) {
        if(TextUtils.isEmpty(baseUrl))
            baseUrl = context.getSharedPreferences("http_url2", Context.MODE_PRIVATE).getString("http", "https://dev.server.example");
        return baseUrl;
    }

    /**
     * Form parameters for an OAuth2 client-credentials token request with read scope. The client
     * id and secret are placed in the body as given.
     */
    public static Map<String, String> buildTokenParams(String clientId, String clientSecret) {
        Map<String, String> params = new ArrayMap<>();
        params.put("grant_type", "client_credentials");
        params.put("scope", "read");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        return params;
    }

    /**
     * Builds a single Authorization header using the bearer scheme; a token abc gives the value
     * bearer abc.
     */
    public static Map<String, String> buildAuthHeaders(String token) {
        Map headers = new ArrayMap<>();
        headers.put("Authorization", "bearer " + token);
        return headers;
    }

    /**
     * Each argument is stored under its own key without checks, so null values pass straight
     * through to the request that encodes the map.
     */
    public static Map<String, String> buildBindParams(String applicationId, String username, String deviceName,
                                                      String deviceId, String type, String iosUuid, String otpCode) {
        Map<String, String> params = new ArrayMap<>();
        params.put("applicationId", applicationId);
        params.put("username", username);
        params.put("deviceName", deviceName);
        params.put("deviceId", deviceId);
        params.put("type", type);
        params.put("iosUuid", iosUuid);
        params.put("otpCode", otpCode);
        return params;
    }

    public static Map<String, String> buildDeviceParams(String applicationId, String username, String deviceId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("applicationId", applicationId);
        params.put("username", username);
        params.put("deviceId", deviceId);
        return params;
    }

    /**
     * These paths are relative and are not joined to baseUrl here, so callers prefix a host
     * themselves.
     */
    public static String tokenPath = "/oauth/token";
    public static String deviceDetailsPath = "/api/developer/otp/mobile/details_";
    public static String bindDevicePath = "/api/developer/otp/mobile/bind_device";
    public static String removeOtpUserPath = "/api/developer/otp/mobile/remove_otp_user";

    /**
     * Every endpoint field starts as null and is filled by the static block at the end of the
     * class.
     */
    public static String loginUrl = null;
    public static String logoutUrl = null;
    public static String oneTimeLoginUrl = null;
    public static String qrcodeConfirmUrl = null;
    public static String pushConfirmUrl = null;
    public static String newDeviceConfirmUrl = null;
    public static String cancelAuthorizationUrl = null;
    public static String feedbackUrl = null;
    public static String inviteUrl = null;
    public static String announcementUrl = null;

    public static String eyekeyCreateUrl = null;
    public static String eyekeyMatchUrl = null;
    public static String eyekeyCheckUrl = null;
    public static String eyekeyGetUrl = null;
    public static String userUrl = null;
    public static String userPopUrl = null;
    public static String dropoffUserInfoUrl = null;
    public static String deviceOtpPopUrl = null;
    public static String deviceUrl = null;

    private static final String logTag = ApiConfig.class.getSimpleName();

    static {
        // The static block comes after the field initializers that assign null, so the values that
        // initUrls sets are not overwritten by them.
        initUrls(OTPManagerApplication.getAppContext());
    }

}
