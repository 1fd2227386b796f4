// Stand-in for LocationServices of play-services-location 21.0.1, whose location clients work only
// through Google Play services (not on this machine). It replaces the served class of the same name:
// the fused provider and the older fused API are fed from Android's LocationManager, and API hands a
// GoogleApiClient a client that connects at once. Only the members this project calls.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<DeviceClient, Api.ApiOptions.NoOptions>() {
                @Override
                public DeviceClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
                    return new DeviceClient(looper, callbacks);
                }
            }, new Api.ClientKey<>());

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** The device's location needs no service binding: it connects as soon as it is asked to. */
    static class DeviceClient implements Api.Client {
        private final Looper looper;
        private final ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        DeviceClient(Looper looper, ConnectionCallbacks connectionCallbacks) {
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            // The client reports on its handler thread, as a bound service would: bound, then connected.
            new Handler(looper).post(() -> {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                connectionCallbacks.onConnected(null);
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public void disconnect(String reason) { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return null; }
        @Override public String getLastDisconnectMessage() { return null; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        @Override public boolean providesSignIn() { return false; }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean requiresSignIn() { return false; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }
}
