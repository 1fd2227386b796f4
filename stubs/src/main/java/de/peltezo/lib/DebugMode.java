// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib;

public enum DebugMode {
    ON,
    OFF
}
