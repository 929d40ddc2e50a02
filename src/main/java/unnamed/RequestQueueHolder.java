/*
 * Lazily creates one process-wide Volley request queue backed by OkHttpStack and returns that same
 * queue on every later call.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;

public class RequestQueueHolder {

    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (null == requestQueue) {
            // Only the application context is kept, so the queue does not hold a reference to the
            // caller's activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack(new OkHttpClient()));
        }
        return requestQueue;
    }

}
