package com.meltera.idpauthenticator_zt.bean;

/**
 * Body of the push confirm call: the answer to one second-factor request.
 */
public class PushConfirm {

    private String verifyCode;
    private boolean confirm;
    private String applicationId;
    private String username;

    public PushConfirm(String verifyCode, boolean confirm, String applicationId, String username) {
        this.verifyCode = verifyCode;
        this.confirm = confirm;
        this.applicationId = applicationId;
        this.username = username;
    }
}
