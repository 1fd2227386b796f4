/*
 * Lists the ProfileManager's profiles through LazyListAdapter, choosing the icon and detail text
 * by profile type. Each row's HiddenLinearLayout can be shown or hidden, and the profiles whose
 * row is shown are tracked in a set so recycled rows get the right state back. setObjects copies
 * the manager's profiles and drops shown entries for profiles that no longer exist.
 */
package de.meldalio.fuelcompanion.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.HiddenLinearLayout;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Adapter used to show available profiles.
 */
public class ProfileAdapter extends LazyListAdapter<Profile, ProfileAdapter.ViewHolder> {

    /**
     * Profiles whose row container is shown; membership relies on Profile's equals and hashCode
     * through HashSet.
     */
    private Set<Profile> openGarbages = new HashSet<Profile>();

    public ProfileAdapter() {
        super(R.layout.list_item_profile);
    }

    @Override
    public ViewHolder createHolder() {
        return new ViewHolder();
    }

    @Override
    public void fillViewHolder(Profile object, int position, ViewHolder holder) {
        // Stored so setOpenedGarbage and setClosedGarbage know which profile the row currently
        // shows.
        holder.object = object;
        holder.profileName.setText(object.getProfileName());
        // Fuel type is the default second line; the location branch appends the radius after a
        // bullet.
        holder.text2.setText(object.getFuelType());

        if (object instanceof LocationProfile) {
            // set location icon
            holder.icon.setImageResource(R.drawable.ic_location);
            Resources r = holder.profileName.getContext().getResources();
            LocationProfile locProfile = (LocationProfile) object;
            // Location rows show the formatted address on the first detail line.
            holder.text1.setText(Utils.formatAddress(locProfile.getAddress()));
            // add profile radius
            holder.text2.setText(String.format(Locale.getDefault(), "%s \u2022 %s", holder.text2.getText()
                    , r.getString(R.string.profile_radius, locProfile.getRange())));
        } else if (object instanceof FavoriteProfile) {
            // set gas station icon
            holder.icon.setImageResource(R.drawable.ic_gas_station);
            FavoriteProfile favProfile = (FavoriteProfile) object;
            holder.text1.setText(Utils.formatAddress(favProfile.getAddress()));
        } else if (object instanceof RouteProfile) {
            // set route icon
            holder.icon.setImageResource(R.drawable.ic_route);
            RouteProfile routeProfile = (RouteProfile) object;
            // Route rows show the from and to addresses joined by a dash.
            holder.text1.setText(String.format(Locale.getDefault(), "%s - %s",
                Utils.formatAddress(routeProfile.getFromAddress()),
                Utils.formatAddress(routeProfile.getToAddress())));
        }

        // State is reapplied on every fill because rows are recycled; this passes false, while
        // setOpenedGarbage and setClosedGarbage pass true.
        if (openGarbages.contains(object)) {
            holder.container.show(false);
        } else {
            holder.container.hide(false);
        }
    }

    @Override
    public void initViewHolder(View view, ViewHolder holder) {
        holder.container = (HiddenLinearLayout) view.findViewById(R.id.list_item_profile_container);
        holder.icon = (ImageView) view.findViewById(R.id.list_item_profile_icon);
        holder.profileName = (TextView) view.findViewById(R.id.list_item_profile_name);
        holder.text1 = (TextView) view.findViewById(R.id.list_item_profile_text_1);
        holder.text2 = (TextView) view.findViewById(R.id.list_item_profile_text_2);
        holder.content = view.findViewById(R.id.list_item_profile_content);
    }

    /**
     * Checks if a garbage of the profile is opened.
     *
     * @param profile The profile to check if it's opened.
     * @return True if garbage wrapper of the profile is opened.
     */
    public boolean isGarbageShowing(Profile profile) {
        return openGarbages.contains(profile);
    }

    public void setClosedGarbage(ViewHolder holder) {
        // The profile leaves the set only when hide returns true.
        if (holder.container.hide(true)) {
            openGarbages.remove(holder.object);
        }
    }

    public void setObjects(ProfileManager manager) {
        // Drops shown states for deleted profiles before the list is replaced.
        Iterator<Profile> iterator = openGarbages.iterator();
        while (iterator.hasNext()) {
            if (!manager.profileExists(iterator.next())) {
                iterator.remove();
            }
        }

        List<Profile> objec = new ArrayList<Profile>();
        // The manager's iterator is untyped here, so each element is cast to Profile.
        Iterator<?> profileIterator = manager.iterator();
        while (profileIterator.hasNext()) {
            objec.add((Profile) profileIterator.next());
        }
        // ListAdapter.setObjects copies this list and notifies attached views.
        super.setObjects(objec);
    }

    public void setOpenedGarbage(ViewHolder holder) {
        // The profile joins the set only when show returns true.
        if (holder.container.show(true)) {
            openGarbages.add(holder.object);
        }
    }

    /**
     * Holds all view elements
     */
    public class ViewHolder {

        private HiddenLinearLayout container;
        private ImageView icon;
        private TextView profileName;
        private TextView text1;
        private TextView text2;

        /**
         * Public, unlike the other fields, so code outside the adapter can reach the row's content
         * view.
         */
        public View content;
        private Profile object;

    }

}
