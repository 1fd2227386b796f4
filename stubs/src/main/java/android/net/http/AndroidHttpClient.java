// Stand-in for the platform's legacy android.net.http.AndroidHttpClient (removed from the SDK, not in
// android-all): an Apache HttpClient from the served httpclient jar; only the members this project calls.
// Like the platform's, one client serves requests from several threads at once (a pooled connection manager).
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        super(new PoolingClientConnectionManager());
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
