// Stand-in for the Mintegral (MBridge) ads SDK, which is not served; only the members this project calls.
package com.mbridge.msdk.out;

import android.content.Context;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return sdk;
    }

    public static final class MBridgeSDK {
        public void setConsentStatus(Context context, int consentStatus) {
        }
    }
}
