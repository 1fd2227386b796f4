/*
 * Configures and binds one Epoxy list row for an address-search place. A controller sets the row
 * through chained setters and adds it; Epoxy then binds it to an AddressSearchPlaceModel.Holder
 * created here, inflated from list_item_address_search_place unless layout() says otherwise. Each
 * listener and data setter declared here calls onMutation before writing. addTo hands the model to
 * Epoxy's debug validation, so handlePreBind and handlePostBind can report any change made after
 * adding. The four optional listeners are held in fields and called around the base class's unbind
 * and visibility hooks, and after each bind.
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
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import de.meldalio.tanken.R;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Generated model for AddressSearchPlaceModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class AddressSearchPlaceModel_ extends AddressSearchPlaceModel implements GeneratedModel<AddressSearchPlaceModel.Holder>, AddressSearchPlaceModelBuilder {
    /**
     * Optional hook run after each bind, where null means none. Only whether it is set counts in
     * equals and hashCode, so swapping one listener object for another does not mark the model as
     * changed.
     */
    private OnModelBoundListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Runs after the base class's unbind has finished; null skips it.
     */
    private OnModelUnboundListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Runs after the base add and gives Epoxy's debug validation the state that the two
        // bind-time checks later compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final AddressSearchPlaceModel.Holder object, final int position) {
        // Reports a model whose state differs from what was noted at addTo, meaning something
        // changed it in between; position only feeds the message.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final AddressSearchPlaceModel.Holder object, int position) {
        // The bound listener runs before the second check, so a listener that changes the model
        // while binding is caught by that check.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public AddressSearchPlaceModel_ onBind(OnModelBoundListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(AddressSearchPlaceModel.Holder object) {
        // The base unbind runs first, so the listener is told only after the base class is done
        // with the holder.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public AddressSearchPlaceModel_ onUnbind(OnModelUnboundListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final AddressSearchPlaceModel.Holder object) {
        // Unlike unbind, the listener here hears about the new visibility state before the base
        // class handles it.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public AddressSearchPlaceModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final AddressSearchPlaceModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public AddressSearchPlaceModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ prediction(AutocompletePrediction prediction) {
        // onMutation comes before the write so Epoxy's mutation check can fail before the
        // prediction field is touched.
        onMutation();
        super.setPrediction(prediction);
        return this;
    }

    /**
     * Getter that shares the setter's name and is told apart by taking no argument; after reset it
     * returns null.
     */
    public AutocompletePrediction prediction() {
        return super.getPrediction();
    }

    @Override
    public AddressSearchPlaceModel_ placeIdCallback(ListItemClickCallback<String> placeIdCallback) {
        // Same order as the prediction setter; the callback takes part in equals, so its identity
        // or value matters for rebinding.
        onMutation();
        super.setPlaceIdCallback(placeIdCallback);
        return this;
    }

    public ListItemClickCallback<String> placeIdCallback() {
        return super.getPlaceIdCallback();
    }

    @Override
    public AddressSearchPlaceModel_ id(long id) {
        // The id, layout, span and show overloads only delegate to the base class and narrow the
        // return type so chains keep this class's setters available.
        super.id(id);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ show() {
        super.show();
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public AddressSearchPlaceModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected AddressSearchPlaceModel.Holder createNewHolder() {
        return new AddressSearchPlaceModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used whenever layout() was not given a resource.
        return R.layout.list_item_address_search_place;
    }

    @Override
    public AddressSearchPlaceModel_ reset() {
        // Clears every listener and data field this class sets, then lets the base class clear its
        // own state, leaving a model as freshly built with no prediction or callback.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setPrediction(null);
        super.setPlaceIdCallback(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AddressSearchPlaceModel_)) {
            return false;
        }
        // Base-class state is compared first, and any difference there ends the comparison.
        if (!super.equals(o)) {
            return false;
        }
        AddressSearchPlaceModel_ that = (AddressSearchPlaceModel_) o;
        // Listeners are compared only as set or unset: two different non-null bound listeners
        // still pass this test.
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
        // Null-safe value comparison: both null counts as equal, one null as different, otherwise
        // the prediction's own equals decides.
        if (getPrediction() != null ? !getPrediction().equals(that.getPrediction()) : that.getPrediction() != null) {
            return false;
        }
        // A callback that is a new object not equal to the old one makes the models differ, so
        // Epoxy rebinds the row even if the prediction is the same.
        if (getPlaceIdCallback() != null ? !getPlaceIdCallback().equals(that.getPlaceIdCallback()) : that.getPlaceIdCallback() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals field by field, so equal models hash alike. For example, base hash 0 with
        // only the bound listener set gives 1 after the first step; the five later steps each
        // multiply by 31 and add 0, ending at 31^5 = 28629151. Ints wrap on overflow.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getPrediction() != null ? getPrediction().hashCode() : 0);
        _result = 31 * _result + (getPlaceIdCallback() != null ? getPlaceIdCallback().hashCode() : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Lists only the prediction and callback; the listeners are left out, and the base class's
        // text follows the closing brace.
        return "AddressSearchPlaceModel_{" +
                "prediction=" + getPrediction() +
                ", placeIdCallback=" + getPlaceIdCallback() +
                "}" + super.toString();
    }
}
