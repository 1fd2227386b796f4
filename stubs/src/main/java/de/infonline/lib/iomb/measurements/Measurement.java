// Stand-in for the INFOnline measurement SDK (SZM + IOMB), which is not served; only the members this project calls. It measures and sends nothing.
package de.infonline.lib.iomb.measurements;

import de.infonline.lib.iomb.IOLViewEvent;

public interface Measurement {
    enum Type {
        IOMB
    }

    void logEvent(IOLViewEvent event);
}
