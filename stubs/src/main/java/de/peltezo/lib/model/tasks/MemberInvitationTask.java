// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib.model.tasks;

import android.content.Context;

import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.IRLogger;

public class MemberInvitationTask {
    private final PeltezoServiceImpl service;

    public MemberInvitationTask(Context context, PeltezoServiceImpl service) {
        this.service = service;
    }

    public void execute() {
        if (!service.requestMemberInvitation()) {
            IRLogger.logDebugMessage("MemberInvitationTask", "no member invitation");
        }
    }
}
