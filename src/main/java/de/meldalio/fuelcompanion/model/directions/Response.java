/*
 * Top-level reply of a directions request as Jackson reads it: the status string and the list of
 * routes, with any unknown JSON fields skipped.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response implements Serializable {
    private static final long serialVersionUID = -2592766828961448993L;
    @JsonProperty
    private String status;
    @JsonProperty
    private List<Route> routes;

    //<editor-fold desc="Getter">
    public List<Route> getRoutes() {
        return routes;
    }

    public String getStatus() {
        return status;
    }
    //</editor-fold>
}
