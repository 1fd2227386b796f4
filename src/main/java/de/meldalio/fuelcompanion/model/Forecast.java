/*
 * Maps a <forecast> element onto a price trend attribute and two texts taken from the child
 * elements cdataShortText and cdataText. The TREND constants name the values the trend field is
 * compared with. Every part is optional, so missing texts stay null.
 */
package de.meldalio.fuelcompanion.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "forecast", strict = false)
public class Forecast implements Serializable {

    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    public static final int TREND_PRICE_DROP = -1;

    /**
     * Together with TREND_PRICE_DROP (-1) these are the three trend values: 1 for rising, and 0
     * for staying.
     */
    public static final int TREND_PRICE_RISING = 1;

    public static final int TREND_PRICE_STAY = 0;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    @Element(name = "cdataShortText", required = false)
    private String shortText;

    @Element(name = "cdataText", required = false)
    private String text;

    /**
     * An absent trend attribute leaves 0, which reads the same as TREND_PRICE_STAY.
     */
    @Attribute(name = "trend", required = false)
    private int trend;

    public Forecast() {
    }

    /**
     * Returns short text of forecast
     */
    public String getShortText() {
        return shortText;
    }

    /**
     * Returns text of forecast
     */
    public String getText() {
        return text;
    }

    /**
     * Returns trend of forecast
     */
    public int getTrend() {
        return trend;
    }

}
