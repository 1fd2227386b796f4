/*
 * Wraps the business-hours section for a gas station as an Epoxy model. Chained setters put a
 * GasStation and a toggle-button click listener on the parent model, and four optional listeners
 * fire on bind, unbind and visibility events. Each data and listener setter calls onMutation
 * first, so everything must be set before addTo passes the model to a controller. equals and
 * hashCode use the station's own equality but only the presence of each listener, including the
 * toggle listener, and the bind-time checks compare hashCode with its value at add time. reset
 * empties all of it for reuse.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.R;
import de.meldalio.tanken.service.model.GasStation;

/**
 * Generated model for GasStationBusinessHoursModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class GasStationBusinessHoursModel_ extends GasStationBusinessHoursModel implements GeneratedModel<GasStationBusinessHoursModel.Holder>, GasStationBusinessHoursModelBuilder {
    /**
     * Optional callback run from handlePostBind once the holder is bound; only whether it is set
     * counts in equals and hashCode.
     */
    private OnModelBoundListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Optional callback run from unbind after the parent's own unbind.
     */
    private OnModelUnboundListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Optional callback told of each visibility state change before the parent.
     */
    private OnModelVisibilityStateChangedListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Optional callback given visible sizes and percentages before the parent.
     */
    private OnModelVisibilityChangedListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * Adds the model to the controller and then registers it for debug validation, which records
     * the hashCode checked again around binding.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final GasStationBusinessHoursModel.Holder object, final int position) {
        // Fails with this message when the hashCode has moved since addTo, meaning the model was
        // changed in between.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * Listener first, check second: a change made by the bind call or by the bound listener shows
     * up as a hashCode mismatch here.
     */
    @Override
    public void handlePostBind(final GasStationBusinessHoursModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public GasStationBusinessHoursModel_ onBind(OnModelBoundListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener) {
        // The mutation check runs before the assignment, so a rejected call leaves the previous
        // listener untouched.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Runs the parent's cleanup on the holder before telling the listener, which therefore sees
     * the holder already unbound.
     */
    @Override
    public void unbind(GasStationBusinessHoursModel.Holder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public GasStationBusinessHoursModel_ onUnbind(OnModelUnboundListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The listener hears the state code before the parent reacts.
     */
    @Override
    public void onVisibilityStateChanged(int visibilityState, final GasStationBusinessHoursModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public GasStationBusinessHoursModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Visible height and width, as values and as percentages, go to the listener first and then to
     * the parent.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final GasStationBusinessHoursModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public GasStationBusinessHoursModel_ onVisibilityChanged(OnModelVisibilityChangedListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Stores the station after the mutation check; null is allowed and equals only another null.
     */
    @Override
    public GasStationBusinessHoursModel_ gasStation(GasStation gasStation) {
        onMutation();
        super.setGasStation(gasStation);
        return this;
    }

    /**
     * The overload with no arguments reads the station back, so one name serves as setter and
     * getter.
     */
    public GasStation gasStation() {
        return super.getGasStation();
    }

    /**
     * Setting a new listener instance leaves equals unchanged unless it switches between null and
     * not null.
     */
    @Override
    public GasStationBusinessHoursModel_ toggleButtonClickListener(View.OnClickListener toggleButtonClickListener) {
        onMutation();
        super.setToggleButtonClickListener(toggleButtonClickListener);
        return this;
    }

    /**
     * Reads the stored toggle listener, which may be null.
     */
    public View.OnClickListener toggleButtonClickListener() {
        return super.getToggleButtonClickListener();
    }

    /**
     * The id, layout and span overloads forward to the base model and only narrow the return type
     * so chains keep this class's setters.
     */
    @Override
    public GasStationBusinessHoursModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    /**
     * Replaces the layout that getDefaultLayout supplies by default.
     */
    @Override
    public GasStationBusinessHoursModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * show and hide set whether the section is displayed and return this class for chaining.
     */
    @Override
    public GasStationBusinessHoursModel_ show() {
        super.show();
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public GasStationBusinessHoursModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * Supplies a fresh Holder each time a new view holder is needed.
     */
    @Override
    protected GasStationBusinessHoursModel.Holder createNewHolder() {
        return new GasStationBusinessHoursModel.Holder();
    }

    /**
     * Used when layout(int) was never called: the business-hours list item layout.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.list_item_business_hours;
    }

    /**
     * Clears the listeners, the station and the toggle listener through the parent setters, then
     * lets the base reset its own state.
     */
    @Override
    public GasStationBusinessHoursModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setGasStation(null);
        super.setToggleButtonClickListener(null);
        super.reset();
        return this;
    }

    /**
     * Equal when the base comparison passes, each listener, the toggle listener included, is set
     * on both or on neither, and the stations are equal or both null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GasStationBusinessHoursModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        GasStationBusinessHoursModel_ that = (GasStationBusinessHoursModel_) o;
        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Null-safe: a null station equals only a null one, otherwise GasStation.equals decides.
        if (getGasStation() != null ? !getGasStation().equals(that.getGasStation()) : that.getGasStation() != null) {
            return false;
        }
        // Compares only presence, so rebuilding with a new click listener instance does not make
        // the models differ.
        if ((getToggleButtonClickListener() == null) != (that.getToggleButtonClickListener() == null)) {
            return false;
        }
        return true;
    }

    /**
     * Combines each part with the 31 multiplier in the same order as equals, so equal models hash
     * alike; overflow wraps. For example, if super.hashCode() were 0, only the toggle listener
     * were set and the station were null, every step gives 0 until the last, which gives 1.
     */
    @Override
    public int hashCode() {
        int _result = super.hashCode();
        // Listeners add only 1 or 0, matching the presence test in equals.
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getGasStation() != null ? getGasStation().hashCode() : 0);
        // The toggle listener adds 1 or 0 for the same reason, so only the station contributes its
        // own hash.
        _result = 31 * _result + (getToggleButtonClickListener() != null ? 1 : 0);
        return _result;
    }

    /**
     * Prints the station and the listener, then appends the base model's text; null prints as
     * "null".
     */
    @Override
    public String toString() {
        return "GasStationBusinessHoursModel_{" +
                "gasStation=" + getGasStation() +
                ", toggleButtonClickListener=" + getToggleButtonClickListener() +
                "}" + super.toString();
    }
}
