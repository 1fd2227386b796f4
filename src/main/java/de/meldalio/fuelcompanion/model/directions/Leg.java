/*
 * Jackson-mapped bean for one leg of a route: its distance, duration and ordered steps. Unknown
 * JSON fields are ignored, and any field missing from the JSON stays null.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Leg implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private TextValue distance;

    @JsonProperty
    private TextValue duration;

    /**
     * Null when the JSON has no steps array; callers must check before iterating.
     */
    @JsonProperty
    private List<Step> steps;

    public Leg() {
    }

    public Leg(TextValue distance, TextValue duration, List<Step> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public TextValue getDistance() {
        return distance;
    }

    public TextValue getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }
}
