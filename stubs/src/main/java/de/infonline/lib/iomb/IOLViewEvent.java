// Stand-in for the INFOnline measurement SDK (SZM + IOMB), which is not served; only the members this project calls. It measures and sends nothing.
package de.infonline.lib.iomb;

public class IOLViewEvent {
    public enum IOLViewEventType {
        Appeared, Disappeared, Refreshed
    }

    private final IOLViewEventType type;
    private final String category;
    private final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }
}
