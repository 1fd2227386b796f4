/*
 * Holds one list row showing a gas station's fuels and lets an Epoxy controller configure it
 * through chainable setters. The setters store the fuels list, the selected fuel, its highest
 * price, the tank volume and a click listener in the GasStationFuelsModel base, and each returns
 * this same instance. Every setter calls onMutation first, and addTo records the model's state
 * when it joins a controller so that handlePreBind and handlePostBind can throw if that state
 * later changes. equals and hashCode cover all of these attributes, and they compare listeners
 * only by whether one is set, because the controller's diffing uses them to decide whether a row
 * needs rebinding. Four optional lifecycle callbacks are kept in fields and fired around the base
 * model's own bind, unbind and visibility handling.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import de.meldalio.tanken.R;
import de.meldalio.tanken.service.model.Fuel;

import java.util.List;

/**
 * Generated model for GasStationFuelsModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class GasStationFuelsModel_ extends GasStationFuelsModel implements GeneratedModel<GasStationFuelsModel.Holder>, GasStationFuelsModelBuilder {
    /**
     * Set through onBind and fired in handlePostBind; like the other three callback fields, it
     * counts toward equals and hashCode only by being null or not.
     */
    private OnModelBoundListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Set through onUnbind and fired after the base class has finished its unbind.
     */
    private OnModelUnboundListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Set through onVisibilityStateChanged(listener) and told of each visibility state change
     * before the base model is.
     */
    private OnModelVisibilityStateChangedListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Set through onVisibilityChanged(listener) and given the visible percentages and pixel sizes
     * before the base model sees them.
     */
    private OnModelVisibilityChangedListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The base addTo registers the model with the controller first. addWithDebugValidation
        // then records the model's current hashCode when Epoxy's debug validation is on, and both
        // validate calls below compare against that value.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final GasStationFuelsModel.Holder object, final int position) {
        // Runs before the view is bound: a setter called after addTo changes hashCode, so the
        // recorded value no longer matches and Epoxy throws with this message and the position.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final GasStationFuelsModel.Holder object, int position) {
        // The listener runs before the second check, so a listener that changes this model while
        // binding is caught as well.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public GasStationFuelsModel_ onBind(OnModelBoundListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener) {
        // onMutation runs before the field is written, so a model whose controller no longer
        // allows changes fails before any of its state is touched.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(GasStationFuelsModel.Holder object) {
        // The base unbind runs before the listener is notified, so the listener always comes last.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public GasStationFuelsModel_ onUnbind(OnModelUnboundListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final GasStationFuelsModel.Holder object) {
        // The external listener is notified first, then the base model's own handling runs.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public GasStationFuelsModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final GasStationFuelsModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public GasStationFuelsModel_ onVisibilityChanged(OnModelVisibilityChangedListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public GasStationFuelsModel_ fuels(List<Fuel> fuels) {
        // equals uses List.equals, so a new list holding equal fuels in the same order counts as
        // unchanged. Changing the list's contents after addTo changes hashCode, and the next bind
        // check reports it.
        onMutation();
        super.setFuels(fuels);
        return this;
    }

    public List<Fuel> fuels() {
        return super.getFuels();
    }

    @Override
    public GasStationFuelsModel_ selectedFuel(String selectedFuel) {
        // A null selection is allowed; equals and hashCode treat null as its own value rather than
        // failing.
        onMutation();
        super.setSelectedFuel(selectedFuel);
        return this;
    }

    public String selectedFuel() {
        return super.getSelectedFuel();
    }

    @Override
    public GasStationFuelsModel_ selectedFuelHighestPrice(Float selectedFuelHighestPrice) {
        // The boxed Float allows null for "no price". Float.equals is used, so two NaN prices
        // count as equal, while 0.0f and -0.0f count as different.
        onMutation();
        super.setSelectedFuelHighestPrice(selectedFuelHighestPrice);
        return this;
    }

    public Float selectedFuelHighestPrice() {
        return super.getSelectedFuelHighestPrice();
    }

    @Override
    public GasStationFuelsModel_ tankVolume(int tankVolume) {
        // A primitive value that reset returns to 0; hashCode adds it directly with no null case.
        onMutation();
        super.setTankVolume(tankVolume);
        return this;
    }

    public int tankVolume() {
        return super.getTankVolume();
    }

    @Override
    public GasStationFuelsModel_ clickListener(final OnModelClickListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> clickListener) {
        onMutation();
        // A null listener is passed on unchanged, so the field is cleared instead of holding a
        // wrapper around nothing.
        if (clickListener == null) {
            super.setClickListener(null);
        }
        else {
            // The wrapper turns the model-aware callback into a plain View.OnClickListener, which
            // Epoxy uses to look up the clicked model, holder and position when the click happens.
            // Each call builds a new wrapper instance.
            super.setClickListener(new WrappedEpoxyModelClickListener(clickListener));
        }
        return this;
    }

    @Override
    public GasStationFuelsModel_ clickListener(View.OnClickListener clickListener) {
        // A plain listener is stored as given; it receives only the clicked View.
        onMutation();
        super.setClickListener(clickListener);
        return this;
    }

    public View.OnClickListener clickListener() {
        return super.getClickListener();
    }

    @Override
    public GasStationFuelsModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public GasStationFuelsModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public GasStationFuelsModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public GasStationFuelsModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public GasStationFuelsModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public GasStationFuelsModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public GasStationFuelsModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public GasStationFuelsModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public GasStationFuelsModel_ show() {
        super.show();
        return this;
    }

    @Override
    public GasStationFuelsModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public GasStationFuelsModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected GasStationFuelsModel.Holder createNewHolder() {
        // A fresh, unbound holder is created for each new view the RecyclerView inflates for this
        // model.
        return new GasStationFuelsModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used whenever layout(int) has not been called.
        return R.layout.list_item_gas_station_fuels;
    }

    @Override
    public GasStationFuelsModel_ reset() {
        // Clears all four callbacks and returns each attribute to its default (null, or 0 for the
        // tank volume). super.reset then resets the base model's own settings, so one instance can
        // be configured again from scratch.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setFuels(null);
        super.setSelectedFuel(null);
        super.setSelectedFuelHighestPrice(null);
        super.setTankVolume(0);
        super.setClickListener(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GasStationFuelsModel_)) {
            return false;
        }
        // The base comparison covers what EpoxyModel tracks, such as the id, before the
        // row-specific fields are compared.
        if (!super.equals(o)) {
            return false;
        }
        GasStationFuelsModel_ that = (GasStationFuelsModel_) o;
        // Listeners are compared by presence only. A lambda rebuilt on every build is a new object
        // each time, and comparing instances would make every row look changed.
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
        if (getFuels() != null ? !getFuels().equals(that.getFuels()) : that.getFuels() != null) {
            return false;
        }
        if (getSelectedFuel() != null ? !getSelectedFuel().equals(that.getSelectedFuel()) : that.getSelectedFuel() != null) {
            return false;
        }
        if (getSelectedFuelHighestPrice() != null ? !getSelectedFuelHighestPrice().equals(that.getSelectedFuelHighestPrice()) : that.getSelectedFuelHighestPrice() != null) {
            return false;
        }
        if (getTankVolume() != that.getTankVolume()) {
            return false;
        }
        // Presence only, because clickListener(OnModelClickListener) wraps the callback in a new
        // object on every call.
        if ((getClickListener() == null) != (that.getClickListener() == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each term multiplies the running value by 31 before adding the next field. A callback
        // adds 1 when set and 0 when not, so callback identity never affects the hash.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getFuels() != null ? getFuels().hashCode() : 0);
        _result = 31 * _result + (getSelectedFuel() != null ? getSelectedFuel().hashCode() : 0);
        _result = 31 * _result + (getSelectedFuelHighestPrice() != null ? getSelectedFuelHighestPrice().hashCode() : 0);
        // Example: tank volumes of 50 and 60 change the value here by 10. One more step then
        // multiplies by 31, so the final hashes differ by 310 (modulo int overflow).
        _result = 31 * _result + getTankVolume();
        _result = 31 * _result + (getClickListener() != null ? 1 : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Lists the row attributes and then appends the base model's toString; the callbacks are
        // left out.
        return "GasStationFuelsModel_{" +
                "fuels=" + getFuels() +
                ", selectedFuel=" + getSelectedFuel() +
                ", selectedFuelHighestPrice=" + getSelectedFuelHighestPrice() +
                ", tankVolume=" + getTankVolume() +
                ", clickListener=" + getClickListener() +
                "}" + super.toString();
    }
}
