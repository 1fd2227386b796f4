// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib.services;

import android.content.Context;

public class PeltezoServiceImpl {
    public PeltezoServiceImpl(Context context) {
    }

    /** No survey service is reachable, so there is never an invitation. */
    public boolean requestMemberInvitation() {
        return false;
    }
}
