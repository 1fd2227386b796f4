/*
 * Maps a <brand> XML element onto its name and large and small image URLs using Simple XML. strict
 * = false lets unknown attributes and elements in the feed pass without an error. Every attribute
 * is optional, so an absent one leaves its field null.
 */
package de.meldalio.fuelcompanion.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "brand", strict = false)
public class Brand implements Serializable {

    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    @Attribute(name = "large_image", required = false)
    private String largeImageUrl;

    /**
     * Null when the brand element has no name attribute.
     */
    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "small_image", required = false)
    private String smallImageUrl;

    /**
     * Returns url of large brand image
     */
    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    /**
     * Returns name of brand
     */
    public String getName() {
        return name;
    }

}
