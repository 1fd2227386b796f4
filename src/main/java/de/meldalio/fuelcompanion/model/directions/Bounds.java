/*
 * Jackson-mapped bean for the northeast and southwest corners of a route's bounding box. Unknown
 * JSON fields are ignored, and the empty constructor lets Jackson create it before filling the
 * fields.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bounds implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private Location northeast;

    @JsonProperty
    private Location southwest;

    public Bounds() {
    }

    public Bounds(Location northeast, Location southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public Location getNortheast() {
        return northeast;
    }

    public Location getSouthwest() {
        return southwest;
    }
}
