/*
 * Volley HTTP stack that keeps HurlStack's request handling but opens each connection through an
 * OkHttp client wrapped as an HttpURLConnection factory, so every request goes through that one
 * client.
 */
package unnamed;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {

    private OkHttpClient client;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) {
        // A new factory is created on each call, but every factory wraps the same client.
        return new OkUrlFactory(client).open(url);
    }

}
