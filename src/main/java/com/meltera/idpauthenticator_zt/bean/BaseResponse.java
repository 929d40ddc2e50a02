/*
 * Common response fields: a numeric error code and an array of error strings.
 */
package com.meltera.idpauthenticator_zt.bean;

public class BaseResponse {

    public int errorNumber;
    public String[] errors;
}
