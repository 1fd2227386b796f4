/*
 * Maps a <brands> XML root onto a list of Brand objects with Simple XML. Because the list is
 * inline, the <brand> children sit directly under the root with no wrapping element.
 */
package de.meldalio.fuelcompanion.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "brands", strict = false)
public class Brands implements Serializable {

    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    @ElementList(inline = true, name = "brand", required = false)
    private ArrayList<Brand> brands = new ArrayList<>();

    /**
     * The list field starts as an empty ArrayList, so getBrands returns the same list callers can
     * iterate and modify.
     */
    public Brands() {
    }

    /**
     * Returns an ArrayList<Brand> you can iterate over
     */
    public ArrayList<Brand> getBrands() {
        return brands;
    }

}
