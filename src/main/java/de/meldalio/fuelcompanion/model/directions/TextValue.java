/*
 * Jackson-mapped pair of display text and numeric value, used for a leg's distance and duration.
 * Only the numeric value has a getter, and it is 0 when missing.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextValue implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String text;

    @JsonProperty
    private int value;

    public TextValue() {
    }

    public TextValue(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
