// Stand-in for the Vungle (Liftoff) ads SDK, which is not served; only the members this project calls.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
    }
}
