// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ReportingSession.Events;

public class SessionEvent {
    private final String name;

    public SessionEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
