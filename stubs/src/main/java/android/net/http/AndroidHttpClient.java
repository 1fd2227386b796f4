// Stand-in for the platform's legacy android.net.http.AndroidHttpClient (removed from the SDK, not in
// android-all): an Apache HttpClient from the served httpclient jar; only the members this project calls.
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
