/*
 * Maps a <fuels> XML root onto a list of Fuel objects with Simple XML; because the list is inline,
 * <fuel> children sit directly under the root.
 */
package de.meldalio.fuelcompanion.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "fuels", strict = false)
public class Fuels implements Serializable {

    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    @ElementList(inline = true, name = "fuel", required = false)
    private ArrayList<Fuel> fuels = new ArrayList<>();

    /**
     * The list field starts empty, so getFuels returns an empty list when the feed has no fuel
     * elements.
     */
    public Fuels() {

    }

    /**
     * Returns an ArrayList<Fuel> you can iterate over
     */
    public ArrayList<Fuel> getFuels() {
        return fuels;
    }
}
