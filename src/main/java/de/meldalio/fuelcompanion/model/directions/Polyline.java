/*
 * Jackson-mapped wrapper for a route's encoded point string. Unknown JSON fields are ignored, and
 * the string stays null when absent.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Polyline implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Encoded polyline, decoded by Utils.decodePoly.
     */
    @JsonProperty
    private String points;

    public Polyline() {
    }

    public Polyline(String points) {
        this.points = points;
    }

    public String getPoints() {
        return points;
    }
}
