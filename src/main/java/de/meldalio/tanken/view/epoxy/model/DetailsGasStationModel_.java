/*
 * Configures and binds one Epoxy row showing a gas station's details. It holds the station, a
 * click callback, the lowest and highest fuel prices and a tank volume. A controller fills these
 * through chained setters, each of which calls onMutation before writing, and then adds the model.
 * Epoxy binds it to a DetailsGasStationModel.Holder created here, inflated from
 * list_item_details_gas_station unless layout() overrides it. addTo passes the model to Epoxy's
 * debug validation, and the pre- and post-bind hooks report any state change made after that.
 * equals and hashCode compare every data field by value but the four optional listeners only by
 * presence, and this decides when Epoxy rebinds the row.
 */
package de.meldalio.tanken.view.epoxy.model;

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
import de.meldalio.tanken.view.callback.List2ItemClickCallback;

/**
 * Generated model for DetailsGasStationModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class DetailsGasStationModel_ extends DetailsGasStationModel implements GeneratedModel<DetailsGasStationModel.Holder>, DetailsGasStationModelBuilder {
    /**
     * Optional hook run after each bind, where null means none. Only its presence counts in equals
     * and hashCode, so replacing it with another non-null listener leaves the model looking
     * unchanged.
     */
    private OnModelBoundListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Run after the base unbind has completed; null skips it.
     */
    private OnModelUnboundListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Runs after the base add and supplies the state the later bind-time checks compare
        // against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final DetailsGasStationModel.Holder object, final int position) {
        // Reports the model if its state no longer matches what was noted at addTo, i.e. a setter
        // ran after the model was added; position only goes into the message.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final DetailsGasStationModel.Holder object, int position) {
        // The listener runs before the post-bind check, so a listener that alters the model during
        // binding is caught right after.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public DetailsGasStationModel_ onBind(OnModelBoundListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(DetailsGasStationModel.Holder object) {
        // The base class unbinds first; the listener is told afterwards.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public DetailsGasStationModel_ onUnbind(OnModelUnboundListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final DetailsGasStationModel.Holder object) {
        // The visibility listener is called before the base class sees the new state, the opposite
        // order from unbind.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public DetailsGasStationModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final DetailsGasStationModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public DetailsGasStationModel_ onVisibilityChanged(OnModelVisibilityChangedListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public DetailsGasStationModel_ gasStation(GasStation gasStation) {
        // onMutation runs before the write so Epoxy's mutation check can fail while the old
        // station is still in place.
        onMutation();
        super.setGasStation(gasStation);
        return this;
    }

    /**
     * Getter overloaded on the setter's name by taking no argument; returns null after reset.
     */
    public GasStation gasStation() {
        return super.getGasStation();
    }

    @Override
    public DetailsGasStationModel_ callback(List2ItemClickCallback<GasStation, Boolean> callback) {
        // The callback takes part in equals, so a new callback object not equal to the old one
        // counts as a change.
        onMutation();
        super.setCallback(callback);
        return this;
    }

    public List2ItemClickCallback<GasStation, Boolean> callback() {
        return super.getCallback();
    }

    @Override
    public DetailsGasStationModel_ lowestFuelPrice(Float lowestFuelPrice) {
        // The price is a nullable Float: null is allowed, reset restores it, and equals treats
        // both-null as equal.
        onMutation();
        super.setLowestFuelPrice(lowestFuelPrice);
        return this;
    }

    public Float lowestFuelPrice() {
        return super.getLowestFuelPrice();
    }

    @Override
    public DetailsGasStationModel_ highestFuelPrice(Float highestFuelPrice) {
        // Compared with Float.equals, which works on the float bits: two NaN values count as
        // equal, but 0.0f and -0.0f do not.
        onMutation();
        super.setHighestFuelPrice(highestFuelPrice);
        return this;
    }

    public Float highestFuelPrice() {
        return super.getHighestFuelPrice();
    }

    @Override
    public DetailsGasStationModel_ tankVolume(int tankVolume) {
        // A primitive int with no null state; reset sets it back to 0.
        onMutation();
        super.setTankVolume(tankVolume);
        return this;
    }

    public int tankVolume() {
        return super.getTankVolume();
    }

    @Override
    public DetailsGasStationModel_ id(long id) {
        // The id, layout, span and show overloads only delegate to the base class and return this
        // class so chained setters stay available.
        super.id(id);
        return this;
    }

    @Override
    public DetailsGasStationModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public DetailsGasStationModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public DetailsGasStationModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public DetailsGasStationModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public DetailsGasStationModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public DetailsGasStationModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public DetailsGasStationModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public DetailsGasStationModel_ show() {
        super.show();
        return this;
    }

    @Override
    public DetailsGasStationModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public DetailsGasStationModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected DetailsGasStationModel.Holder createNewHolder() {
        return new DetailsGasStationModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used whenever layout() was not given a resource.
        return R.layout.list_item_details_gas_station;
    }

    @Override
    public DetailsGasStationModel_ reset() {
        // Clears every listener and data field set by this class, so a reset model has no station,
        // no callback, no prices and a tank volume of 0, and then lets the base class clear its
        // own state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setGasStation(null);
        super.setCallback(null);
        super.setLowestFuelPrice(null);
        super.setHighestFuelPrice(null);
        super.setTankVolume(0);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DetailsGasStationModel_)) {
            return false;
        }
        // Base-class state is checked first, and any mismatch there ends the comparison.
        if (!super.equals(o)) {
            return false;
        }
        DetailsGasStationModel_ that = (DetailsGasStationModel_) o;
        // Listeners are compared only as set or unset, never by identity.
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
        // Each object field uses the same null-safe pattern: both null is equal, one null differs,
        // otherwise the field's own equals decides.
        if (getGasStation() != null ? !getGasStation().equals(that.getGasStation()) : that.getGasStation() != null) {
            return false;
        }
        if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
            return false;
        }
        if (getLowestFuelPrice() != null ? !getLowestFuelPrice().equals(that.getLowestFuelPrice()) : that.getLowestFuelPrice() != null) {
            return false;
        }
        if (getHighestFuelPrice() != null ? !getHighestFuelPrice().equals(that.getHighestFuelPrice()) : that.getHighestFuelPrice() != null) {
            return false;
        }
        // The tank volume is a plain int comparison, so a volume of 40 against 41 makes the models
        // differ.
        if (getTankVolume() != that.getTankVolume()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals field by field so that equal models hash alike; ints wrap on overflow.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getGasStation() != null ? getGasStation().hashCode() : 0);
        _result = 31 * _result + (getCallback() != null ? getCallback().hashCode() : 0);
        _result = 31 * _result + (getLowestFuelPrice() != null ? getLowestFuelPrice().hashCode() : 0);
        _result = 31 * _result + (getHighestFuelPrice() != null ? getHighestFuelPrice().hashCode() : 0);
        // The volume is added unchanged in the last step. If the earlier steps produce r, a volume
        // of 40 gives 31r + 40, so volumes 40 and 41 differ by exactly 1 in the final hash.
        _result = 31 * _result + getTankVolume();
        return _result;
    }

    @Override
    public String toString() {
        // Lists the data fields but not the listeners; the base class's text follows the closing
        // brace.
        return "DetailsGasStationModel_{" +
                "gasStation=" + getGasStation() +
                ", callback=" + getCallback() +
                ", lowestFuelPrice=" + getLowestFuelPrice() +
                ", highestFuelPrice=" + getHighestFuelPrice() +
                ", tankVolume=" + getTankVolume() +
                "}" + super.toString();
    }
}
