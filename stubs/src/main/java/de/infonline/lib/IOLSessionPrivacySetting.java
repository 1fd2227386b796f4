// Stand-in for the INFOnline measurement SDK (SZM + IOMB), which is not served; only the members this project calls. It measures and sends nothing.
package de.infonline.lib;

public enum IOLSessionPrivacySetting {
    LIN
}
