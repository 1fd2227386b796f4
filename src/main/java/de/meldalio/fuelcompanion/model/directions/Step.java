/*
 * One step of a route leg as Jackson maps it: distance and duration as TextValue objects, the
 * instruction text read from html_instructions, and an encoded polyline, with unknown fields
 * ignored. The empty constructor lets Jackson create the object before it sets the fields.
 */
package de.meldalio.fuelcompanion.model.directions;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Step implements Serializable
{
    private static final long serialVersionUID = 6125141465792672179L;

    @JsonProperty
    private TextValue distance;

    @JsonProperty
    private TextValue duration;

    @JsonProperty("html_instructions")
    private String htmlInstructions;

    /**
     * Its encoded points are what Route decodes and joins into the full route path.
     */
    @JsonProperty
    private Polyline polyline;

    public Step()
    {
    }

    public Step(TextValue distance, TextValue duration, String htmlInstructions, Polyline polyline)
    {
        super();
        this.distance = distance;
        this.duration = duration;
        this.htmlInstructions = htmlInstructions;
        this.polyline = polyline;
    }

    public TextValue getDistance()
    {
        return distance;
    }

    public TextValue getDuration()
    {
        return duration;
    }

    public String getHtmlInstructions()
    {
        return htmlInstructions;
    }

    public Polyline getPolyline()
    {
        return polyline;
    }

}
