/*
 * Holds one route as Jackson maps it: its bounds, its legs and the encoded overview polyline.
 * getCompletePolylines walks every leg and every step in order, decodes each step's encoded
 * polyline with Utils.decodePoly and joins the points. getCompletePolylinesAsString re-encodes
 * that list with Utils.encodePoly, so the result has the same string form as the overview polyline
 * but is built from the step polylines.
 */
package de.meldalio.fuelcompanion.model.directions;

import com.google.android.gms.maps.model.LatLng;

import de.meldalio.fuelcompanion.tools.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Route implements Serializable {

    private static final long serialVersionUID = 5627294202642595742L;

    @JsonProperty
    private Bounds bounds;

    @JsonProperty
    private List<Leg> legs;

    @JsonProperty("overview_polyline")
    private Polyline overviewPolyline;

    public Route() {
    }

    public Route(Bounds bounds, List<Leg> legs, Polyline overviewPolyline) {
        super();
        this.bounds = bounds;
        this.legs = legs;
        this.overviewPolyline = overviewPolyline;
    }

    public Bounds getBounds() {
        return bounds;
    }

    /**
     * @return a list of every coordinates on the complete route
     */
    public List<LatLng> getCompletePolylines() {
        // Points follow leg order, then step order, each step's points in decoded order, and none
        // are merged or dropped. No legs gives an empty list; a null legs list, steps list or
        // polyline throws NullPointerException.
        List<LatLng> allSteps = new ArrayList<>();
        for (Leg leg : getLegs()) {
            for (Step step : leg.getSteps()) {
                List<LatLng> stepRoute = Utils.decodePoly(step.getPolyline().getPoints());
                for (LatLng poly : stepRoute) {
                    allSteps.add(poly);
                }
            }
        }
        return allSteps;
    }

    /**
     * @return the route as encoded string like an overview_polyline
     */
    public String getCompletePolylinesAsString() {
        // Decodes and re-encodes all steps on each call; nothing is cached.
        return Utils.encodePoly(getCompletePolylines());
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public Polyline getOverviewPolyline() {
        return overviewPolyline;
    }
}
