/*
 * POST request whose parameters are form-encoded by Volley through getParams. Parsing, headers and
 * error mapping are inherited from BaseRequest.
 */
package unnamed;

import com.android.volley.Response;
import com.meltera.idpauthenticator_zt.bean.BaseResponse;

import java.util.Map;

/**
 * 带参数请求的基类
 */
public class ParamsRequest<T extends BaseResponse> extends BaseRequest<T> {

    protected Map<String, String> params;

    //带参数的http请求
    public ParamsRequest(String url, Class<T> responseClass, Map<String, String> headers, Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, responseClass, headers, listener, errorListener);
        this.params = params;  //参数
    }

    /**
     * Passes null headers, so Volley's default headers are sent.
     */
    public ParamsRequest(String url, Class<T> responseClass, Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        this(url, responseClass, null, params, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        // A null or empty map makes Volley send no body.
        return params;
    }
}
