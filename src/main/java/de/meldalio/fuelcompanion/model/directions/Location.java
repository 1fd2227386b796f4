/*
 * Jackson-mapped latitude and longitude pair in degrees, as used by the route bounds. A coordinate
 * missing from the JSON stays at 0.0.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private double lat;

    @JsonProperty
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
