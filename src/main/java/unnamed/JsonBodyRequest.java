/*
 * POST request that sends its parameter map as a JSON object body instead of Volley's form
 * encoding. Headers, response parsing and error mapping are reused from BaseRequest. getBody reads
 * the map through getParams and encodes it with the request's parameter encoding.
 */
package unnamed;

import com.android.volley.Response;
import com.meltera.idpauthenticator_zt.bean.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyRequest<T extends BaseResponse> extends BaseRequest<T> {

    private Map<String, String> bodyParams;

    public JsonBodyRequest(String url, Class<T> responseClass, Map<String, String> headers, Map<String, String> bodyParams, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, responseClass, headers, listener, errorListener);
        this.bodyParams = bodyParams;
    }

    /**
     * Returning the map through the standard Volley hook lets getBody read it the same way form
     * requests do.
     */
    @Override
    protected Map<String, String> getParams() {
        return bodyParams;
    }

    @Override
    public String getBodyContentType() {
        // The content type names no charset, while the body bytes are encoded with
        // getParamsEncoding, which Volley sets to UTF-8 by default.
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParamsToJson(params, getParamsEncoding());
        }
        // A null or empty map sends no body at all rather than an empty JSON object.
        return null;
    }

    private byte[] encodeParamsToJson(Map<String, String> params, String paramsEncoding) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each value is stored as a string. JSONObject.put with a null value removes the
                // key, so null parameters are left out of the body.
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Both failures are rethrown unchecked, so getBody declares no checked exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        } catch (JSONException je) {
            throw new RuntimeException("Json Exception " + paramsEncoding, je);
        }
    }

}
