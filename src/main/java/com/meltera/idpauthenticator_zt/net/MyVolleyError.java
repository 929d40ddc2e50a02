package com.meltera.idpauthenticator_zt.net;

import com.android.volley.VolleyError;
import com.meltera.idpauthenticator_zt.constants.ErrorNumberConstants;

/**
 * A request error with the app's error constant beside its message.
 */
public class MyVolleyError extends VolleyError {

    public final ErrorNumberConstants errorNumber;

    public MyVolleyError(String message, ErrorNumberConstants errorNumber) {
        super(message);
        this.errorNumber = errorNumber;
    }
}
