/*
 * Mutable holder passed between the list and storage code: identity fields, the secret that codes
 * are computed from, server binding fields, and two display fields, sixNumber and progress. No
 * field is checked or given a default, so every String may be null and progress stays 0 until
 * setProgress runs. OtpAppAdapter reads secret and writes sixNumber back into the same object on
 * each bind.
 */
package com.meltera.idpauthenticator_zt.bean;

/**
 * One stored OTP account, a row of the OTPApp table. type is "0" for IDP accounts and "1" for
 * network accounts; progress is the list row's ring, out of 1500.
 */
public class OtpAppInfo {

    private String name;
    private String username;
    /**
     * The last code shown for this account; when codes are shown, OtpAppAdapter replaces it from
     * secret on every getView call, and otherwise the stored value is displayed as is.
     */
    private String sixNumber;
    /**
     * Input to TotpGenerator.generateCode in OtpAppAdapter; a failing secret leaves sixNumber
     * unchanged.
     */
    private String secret;
    private String applicationId;
    private String deviceId;
    private String access_token;
    private String type;
    /**
     * Held as text; the tests' scan data use "PRIVATE".
     */
    private String isInaccessible;
    /**
     * The OTPApp table created by OtpDatabaseHelper has no column for this, so it exists only in
     * memory.
     */
    private int progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSixNumber() {
        return sixNumber;
    }

    public void setSixNumber(String sixNumber) {
        this.sixNumber = sixNumber;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsInaccessible() {
        return isInaccessible;
    }

    public void setIsInaccessible(String isInaccessible) {
        this.isInaccessible = isInaccessible;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // sixNumber, secret, access_token and progress are left out, so logging an instance prints
        // no code, secret or token.
        return "OtpAppInfo{" +
            "name='" + name + '\'' +
            ", username='" + username + '\'' +
            ", applicationId='" + applicationId + '\'' +
            ", deviceId='" + deviceId + '\'' +
            ", type='" + type + '\'' +
            ", isInaccessible='" + isInaccessible + '\'' +
            '}';
    }
}
