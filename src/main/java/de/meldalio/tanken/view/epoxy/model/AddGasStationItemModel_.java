/*
 * Builds one row from R.layout.list_item_add_gas_station that holds a GasStation and a
 * ListItemClickCallback<GasStation>, adding Epoxy's chainable setters, four optional lifecycle
 * listeners and state checks on top of AddGasStationItemModel. Each data or listener setter first
 * calls onMutation, then stores the value and returns this, so an EpoxyController can configure
 * the row in one chain. addTo records the model's state, and handlePreBind and handlePostBind
 * later compare against it to catch changes made after adding. equals and hashCode decide what
 * Epoxy's diff counts as a changed row, and reset puts every field back to empty.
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
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Generated model for AddGasStationItemModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class AddGasStationItemModel_ extends AddGasStationItemModel implements GeneratedModel<AddGasStationItemModel.Holder>, AddGasStationItemModelBuilder {
    /**
     * Hook called after each bind, before the post-bind check; null means no hook. equals and
     * hashCode look only at whether it is set.
     */
    private OnModelBoundListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Hook called after the superclass unbind has run; null means no hook.
     */
    private OnModelUnboundListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Hook told of visibility state changes ahead of the superclass handler.
     */
    private OnModelVisibilityStateChangedListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Hook told of visible size and percentage changes ahead of the superclass handler.
     */
    private OnModelVisibilityChangedListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The superclass adds the model first, then the debug-validation step records its state so
        // the bind checks have a baseline.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final AddGasStationItemModel.Holder object, final int position) {
        // Before binding, Epoxy compares the model's current state, as seen through hashCode, with
        // what addTo recorded, so a setter called after adding makes this fail with the given
        // message and position.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final AddGasStationItemModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // The bound listener runs before the check below, so a listener that changes the model
            // during the bind is caught too.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public AddGasStationItemModel_ onBind(OnModelBoundListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener) {
        // onMutation runs before the write so Epoxy can detect a change to a model that is already
        // added.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(AddGasStationItemModel.Holder object) {
        // Base unbind runs first, so the listener sees the holder after the superclass has
        // finished with it.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public AddGasStationItemModel_ onUnbind(OnModelUnboundListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final AddGasStationItemModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // The listener is told first; the superclass handler runs after it with the same state
            // value.
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public AddGasStationItemModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final AddGasStationItemModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            // Passes both the percentages and the pixel sizes through unchanged, then lets the
            // superclass handle the same values.
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public AddGasStationItemModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public AddGasStationItemModel_ gasStation(GasStation gasStation) {
        onMutation();
        // Writing through the superclass setter keeps getGasStation, equals and toString in step
        // with this value.
        super.setGasStation(gasStation);
        return this;
    }

    public GasStation gasStation() {
        // Reads the stored value without calling onMutation, so it is allowed at any time.
        return super.getGasStation();
    }

    @Override
    public AddGasStationItemModel_ callback(ListItemClickCallback<GasStation> callback) {
        onMutation();
        // The callback also counts toward equals by its own equals, so replacing it with an
        // unequal callback makes the row count as changed.
        super.setCallback(callback);
        return this;
    }

    public ListItemClickCallback<GasStation> callback() {
        return super.getCallback();
    }

    @Override
    public AddGasStationItemModel_ id(long id) {
        // Each id overload defers to EpoxyModel and only narrows the return type so the chain
        // keeps this class.
        super.id(id);
        return this;
    }

    @Override
    public AddGasStationItemModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public AddGasStationItemModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public AddGasStationItemModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public AddGasStationItemModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public AddGasStationItemModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public AddGasStationItemModel_ layout(int layoutRes) {
        // Replaces the layout from getDefaultLayout for this instance only.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public AddGasStationItemModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public AddGasStationItemModel_ show() {
        super.show();
        return this;
    }

    @Override
    public AddGasStationItemModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public AddGasStationItemModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected AddGasStationItemModel.Holder createNewHolder() {
        // Called when Epoxy needs a new holder for this row's view.
        return new AddGasStationItemModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used unless layout(int) set another resource.
        return R.layout.list_item_add_gas_station;
    }

    @Override
    public AddGasStationItemModel_ reset() {
        // All four listeners and both data fields are cleared before the superclass resets its own
        // state, leaving a model that matches a fresh one.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setGasStation(null);
        super.setCallback(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Rejects any other model type, including other rows in the same list, before the
        // field-by-field comparison.
        if (!(o instanceof AddGasStationItemModel_)) {
            return false;
        }
        // The base model's state, such as id and layout, must match before this class's fields are
        // checked.
        if (!super.equals(o)) {
            return false;
        }
        AddGasStationItemModel_ that = (AddGasStationItemModel_) o;
        // Listeners are compared only by whether they are set, so swapping one non-null listener
        // for another keeps the models equal.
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
        // The gas station counts only by presence: two rows holding different non-null GasStation
        // objects are equal at this step.
        if ((getGasStation() == null) != (that.getGasStation() == null)) {
            return false;
        }
        // Two null callbacks are equal; otherwise the callbacks' own equals decides.
        if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int _result = super.hashCode();
        // Mirrors equals so equal models share a hash: with a superclass hash of 0, no listeners,
        // a gas station set and no callback, the steps give 0, 0, 0, 0, then 31*0+1 = 1, then
        // 31*1+0 = 31.
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getGasStation() != null ? 1 : 0);
        _result = 31 * _result + (getCallback() != null ? getCallback().hashCode() : 0);
        return _result;
    }

    @Override
    public String toString() {
        // The superclass text is appended after the closing brace so id and layout details follow
        // this class's fields.
        return "AddGasStationItemModel_{" +
                "gasStation=" + getGasStation() +
                ", callback=" + getCallback() +
                "}" + super.toString();
    }
}
