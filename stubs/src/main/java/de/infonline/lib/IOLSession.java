// Stand-in for the INFOnline measurement SDK (SZM + IOMB), which is not served; only the members this project calls. It measures and sends nothing.
package de.infonline.lib;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public final class IOLSession {
    private static final Map<IOLSessionType, IOLSession> sessions = new EnumMap<>(IOLSessionType.class);

    private IOLSession() {
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        IOLSession session = sessions.get(type);
        if (session == null) {
            session = new IOLSession();
            sessions.put(type, session);
        }
        return session;
    }

    public void initIOLSession(Context context, String offerIdentifier, boolean debug, IOLSessionPrivacySetting privacySetting) {
    }

    public void startSession() {
    }

    public void terminateSession() {
    }

    public void logEvent(IOLViewEvent event) {
    }
}
