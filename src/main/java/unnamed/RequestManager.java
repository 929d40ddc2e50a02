/*
 * addRequest only writes the request's tag and URL to the debug log; it neither queues nor sends
 * it.
 */
package unnamed;

import com.android.volley.Request;

/**
 * 记录发出的请求
 */
public class RequestManager {

    public static void addRequest(Request request) {
        LogUtil.debug("RequestManager", "add request " + request.getTag() + " " + request.getUrl());
    }
}
