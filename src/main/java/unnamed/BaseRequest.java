/*
 * Generic Volley request that parses a JSON response body with Gson into a caller-given
 * BaseResponse subclass and hands it to a typed listener. Parsing happens in parseNetworkResponse
 * on Volley's worker thread. deliverResponse then casts the result and forwards it through
 * deliverParsed. Network errors are rewritten before delivery: a failure with no HTTP response
 * becomes an unknown-error MyVolleyError, and an HTTP 401 becomes a username-or-password error.
 * Custom headers replace Volley's defaults only when the map is non-empty.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.meltera.idpauthenticator_zt.bean.BaseResponse;
import com.meltera.idpauthenticator_zt.constants.ErrorNumberConstants;
import com.meltera.idpauthenticator_zt.net.MyVolleyError;

import java.util.Map;

public class BaseRequest<T extends BaseResponse> extends Request {

    private static final String logTag = BaseRequest.class.getSimpleName();

    protected Response.Listener<T> listener;
    protected Gson gson;
    protected Class<T> responseClass;
    protected Map<String, String> headers;

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only ever returns success with a value
        // parsed as responseClass.
        deliverParsed((T) response);
    }

    /**
     * Sets only the method, URL and error listener. gson and responseClass stay null, so a
     * subclass that uses this constructor must set them before a response is parsed.
     */
    protected BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    /**
     * The raw listener is treated as a Response.Listener of T. If it is null, successful responses
     * are dropped silently in deliverParsed.
     */
    public BaseRequest(int method, String url, Class<T> responseClass,  Map<String, String> headers, Response.Listener listener, Response.ErrorListener errorListener) {
        this(method, url, errorListener);
        this.listener = listener;
        gson = new Gson();
        this.responseClass = responseClass;
        this.headers = headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T parsed;
        try {
            // Decodes the bytes with the charset named in Content-Type, or with Volley's default
            // charset when the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LogUtil.debug(logTag, "jsonString:"+jsonString);
            // Gson failures such as malformed JSON are caught and reported as a ParseError. An
            // empty body can yield a null T, which is still delivered as a success.
            parsed = gson.fromJson(jsonString, responseClass);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
        // Cache headers come from the response, so Volley's cache follows the server's directives.
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // A missing networkResponse means no HTTP reply arrived, for example after a timeout or
        // with no connection, so a generic unknown error replaces the original.
        if (volleyError != null && volleyError.networkResponse == null) {
            ErrorLog.log(logTag, "parseNetworkError: " + volleyError.getMessage());
            volleyError = new MyVolleyError(ErrorNumberConstants.UnknownError.msg, ErrorNumberConstants.UnknownError);
        } else if (volleyError != null && volleyError.networkResponse != null) {
            ErrorLog.log(logTag, volleyError.networkResponse.statusCode + " " + volleyError.getMessage());
            // Only status 401 is remapped; every other status keeps the original Volley error.
            if (volleyError.networkResponse.statusCode == 401) {
                volleyError = new MyVolleyError(ErrorNumberConstants.UsernameOrPasswordError.msg, ErrorNumberConstants.UsernameOrPasswordError);
            }
        }
        return super.parseNetworkError(volleyError);
    }

    protected void deliverParsed(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null or empty map falls back to Volley's default headers.
        return headers != null && headers.size() > 0 ? headers : super.getHeaders();
    }
}
