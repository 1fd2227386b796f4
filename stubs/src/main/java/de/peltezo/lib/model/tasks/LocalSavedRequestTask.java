// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib.model.tasks;

import android.content.Context;

public class LocalSavedRequestTask {
    /** The stand-in saves no requests, so there is nothing to send. */
    public void execute(Context... contexts) {
    }
}
