// Stand-in for the INFOnline measurement SDK (SZM + IOMB), which is not served; only the members this project calls. It measures and sends nothing.
package de.infonline.lib.iomb;

import java.util.function.Consumer;

import de.infonline.lib.iomb.measurements.Measurement;
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup;

public final class IOMB {
    private IOMB() {
    }

    /**
     * Hands the subscriber a measurement session that keeps nothing and sends nothing.
     */
    public static Creation create(IOMBSetup setup) {
        return new Creation();
    }

    public static void delete(Measurement.Type type) {
    }

    public static final class Creation {
        public void subscribe(Consumer<Measurement> onSession) {
            onSession.accept(event -> { });
        }
    }
}
