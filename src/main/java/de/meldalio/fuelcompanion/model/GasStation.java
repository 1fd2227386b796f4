/*
 * Maps a <gasStation> XML element onto address parts, coordinates, an open flag, a distance
 * string, services, fuels and opening times. It feeds a Voronoi library by exposing lat and lng as
 * the X and Y of Coordinates. Fuel lookup by kind goes through a map built from the fuels list on
 * first use. Opening times are grouped into runs of consecutive days with the same hours to make
 * one readable text. The nested Stations class wraps a station list and picks the cheapest and
 * nearest entries through GasStationComparators.
 */
package de.meldalio.fuelcompanion.model;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.tools.GasStationComparators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zenvavo.voronoi.Coordinates;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "gasStation", strict = false)
public class GasStation implements Serializable, Coordinates {

    /**
     * Holds a station list under the key "Stations"; every method handles a null list.
     */
    public static class Stations implements Serializable {

        private ArrayList<GasStation> list = new ArrayList<>();

        public static final String KEY = "Stations";

        public Stations(final ArrayList<GasStation> list) {
            this.list = list;
        }

        /**
         * Returns a new empty list when the wrapped list is null, so callers can iterate without a
         * null check.
         */
        public ArrayList<GasStation> getAll() {

            return list == null ? new ArrayList<GasStation>() : list;

        }

        /**
         * Null for an empty or null list; otherwise the choice is left to GasStationComparators.
         */
        public GasStation getCheapest() {

            if (size() == 0) return null;

            return GasStationComparators.getCheapest(list);

        }

        public GasStation getNearest() {

            if (size() == 0) return null;

            return GasStationComparators.getNearest(list);

        }

        public int size() {
            if (list == null) {
                return 0;
            }
            return list.size();

        }

    }

    private static final long serialVersionUID = 2198046202132715879L;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------
    @Attribute(name = "brand", required = false)
    private String brand;

    @Attribute(name = "city", required = false)
    private String city;

    /**
     * Kept as text; empty = "0" is the value Simple XML writes when this field is empty.
     */
    @Attribute(empty = "0", name = "distance", required = false)
    private String distance;

    @Attribute(name = "ident", required = false)
    private String id;

    @Attribute(name = "is_open", required = false)
    private boolean isOpen;

    @Attribute(name = "lat", required = false)
    private double lat;

    @Attribute(name = "lng", required = false)
    private double lng;

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "services", required = false)
    private String services;

    @Attribute(name = "street", required = false)
    private String street;

    @Attribute(name = "zip", required = false)
    private String zip;

    /**
     * Not annotated, so the XML never fills it; populateFuelMap builds it from fuels.
     */
    private HashMap<CharSequence, Fuel> fuelMap = Maps.newHashMap();

    @ElementList(name = "fuels", required = false)
    private ArrayList<Fuel> fuels = new ArrayList<>();

    @ElementList(name = "openingTimes", required = false)
    private ArrayList<OpeningTime> openingTimes = new ArrayList<>();

    public GasStation() {

    }

    /**
     * Returns address of gas station street, zip, city (format for multiline
     * e.g. info dialogs)
     */
    public String getAddress() {

        // A missing part shows as the text "null", since the string concatenation does not check
        // for it.
        return getStreet() + "\n" + getZip() + " " + getCity();
    }

    /**
     * Returns brand name
     */
    public String getBrand() {
        return brand;
    }

    /**
     * Returns city
     */
    public String getCity() {
        return city;
    }

    public String getCompactAddress() {

        return getStreet() + ", " + getZip() + " " + getCity();
    }

    /**
     * Returns distance from user location (in km)
     */
    public float getDistance() {
        // Empty or absent means 0 km; text that is not a number makes Float.parseFloat throw
        // NumberFormatException.
        return TextUtils.isEmpty(distance) ? 0f : Float.parseFloat(distance);
    }

    @Nullable
    public Fuel getFuel(@Nullable final String kind) {
        // The map is filled only once, so fuels replaced later through setFuels are not seen here;
        // when two fuels share a kind, the later one wins; a null kind finds a fuel whose kind is
        // null.
        populateFuelMap();
        return fuelMap.get(kind);
    }

    /**
     * Returns an ArrayList<Fuel> you can iterate over
     */
    public ArrayList<Fuel> getFuels() {
        return fuels;
    }

    public void setFuels(final ArrayList<Fuel> fuels) {
        this.fuels = fuels;
    }

    /**
     * Returns ident string of station
     */
    public String getIdent() {
        return id;
    }

    /**
     * Returns latitude of station
     */
    public double getLat() {
        return lat;
    }

    /**
     * Returns longitude of station
     */
    public double getLng() {
        return lng;
    }

    /**
     * Returns name of gas station
     */
    public String getName() {
        return name;
    }

    @Nullable
    public Fuel getPrimaryFuel() {
        // The first fuel in the list is the primary one; an empty or null list logs an error and
        // yields null.
        if (fuels != null && !fuels.isEmpty()) {
            return fuels.get(0);
        } else {
            DebugingUtils.e(this, "No primary fuel");
            return null;
        }
    }

    @SuppressLint("DefaultLocale")
    public String getReadableDistance() {
        // Uses the default locale, so 2.345 gives "2.3  km", or "2,3  km" in a German locale,
        // always with two spaces.
        return String.format("%.1f  km", getDistance());
    }

    public String getReadableOpeningTimes() {

        // Each run of days with equal hours becomes one line, "first-last: hours", or "day: hours"
        // for a single day, and trim drops the final newline.
        final List<List<OpeningTime>> partition = createOpeningTimePartition();

        final StringBuilder builder = new StringBuilder();

        for (final List<OpeningTime> currentList : partition) {

            // Every sublist has at least one entry, because createOpeningTimePartition creates
            // each group from a single entry.
            final OpeningTime firstEntry = currentList.get(0);

            if (currentList.size() == 1) {

                builder.append(firstEntry.getReadableDay());
                builder.append(": ");
                builder.append(firstEntry.getReadableOpeningTime());

            } else {

                builder.append(firstEntry.getReadableDay());
                builder.append("-");
                builder.append(currentList.get(currentList.size() - 1).getReadableDay());
                builder.append(": ");
                builder.append(firstEntry.getReadableOpeningTime());
            }

            builder.append('\n');
        }

        return builder.toString().trim();

    }

    /**
     * Returns service string of station
     */
    public String getServices() {
        return services;
    }

    /**
     * Returns street address of gas station
     */
    public String getStreet() {
        return street;
    }

    /**
     * X maps to latitude and Y to longitude for the Coordinates interface.
     */
    @Override
    public double getX() {
        return lat;
    }

    @Override
    public double getY() {
        return lng;
    }

    /**
     * Returns ZIP code
     */
    public String getZip() {
        return zip;
    }

    public boolean hasDistance() {
        return !TextUtils.isEmpty(distance);
    }

    public boolean hasNonStopService() {
        // Iterables.all is true for an empty list, so a station with no opening times counts as
        // non-stop.
        return Iterables.all(openingTimes, new Predicate<OpeningTime>() {
            @Override
            public boolean apply(final OpeningTime entry) {
                return entry.isNonStop();
            }
        });
    }

    public boolean hasOpeningTimes() {
        return openingTimes.size() > 0;
    }

    /**
     * Returns true if station is open.
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Groups only adjacent entries with equal hours, in list order; for example, hours A, A, B, B,
     * A give [A, A], [B, B], [A], so equal hours that are not adjacent stay apart.
     */
    private List<List<OpeningTime>> createOpeningTimePartition() {

        final List<List<OpeningTime>> list = Lists.newArrayList();
        OpeningTime previousEntry = null;
        List<OpeningTime> currentSublist = new ArrayList<>();

        for (final OpeningTime currentEntry : openingTimes) {

            // The first entry is compared with null, and the initial empty sublist is never added
            // to the result; a group is opened only when this comparison returns false.
            final boolean sameOpeningTimes = currentEntry.hasSameOpeningTime(previousEntry);

            if (sameOpeningTimes) {

                currentSublist.add(currentEntry);

            } else {
                currentSublist = Lists.newArrayList(currentEntry);
                list.add(currentSublist);
            }

            previousEntry = currentEntry;
        }

        return list;
    }

    private void populateFuelMap() {
        // The early return on a non-empty map keeps the map from being rebuilt; when there are no
        // fuels it stays empty and each call rechecks.
        if (!fuelMap.isEmpty()) return;
        for (final Fuel fuel : fuels) {
            fuelMap.put(fuel.getKind(), fuel);
        }
    }
}
