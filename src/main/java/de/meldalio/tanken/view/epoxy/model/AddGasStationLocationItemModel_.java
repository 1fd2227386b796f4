/*
 * Builds one row from R.layout.list_item_add_gas_station_location that shows a Profile with a
 * selected flag and a ListItemClickCallback<Profile>, adding Epoxy's chainable setters, listener
 * slots and state checks to AddGasStationLocationItemModel. Setters call onMutation, store through
 * the superclass and return this, so a controller can set up the row in one chain. addTo records
 * the state that handlePreBind and handlePostBind check against, so edits after adding are
 * reported with the row's position. equals and hashCode decide when Epoxy rebinds the row, and
 * reset clears the profile and callback and sets selected to false.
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
import de.meldalio.tanken.service.model.Profile;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Generated model for AddGasStationLocationItemModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class AddGasStationLocationItemModel_ extends AddGasStationLocationItemModel implements GeneratedModel<AddGasStationLocationItemModel.Holder>, AddGasStationLocationItemModelBuilder {
    /**
     * Hook called after each bind; only whether it is set takes part in equals and hashCode.
     */
    private OnModelBoundListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Hook called once the superclass unbind has finished; null means none.
     */
    private OnModelUnboundListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Hook for visibility state changes, told before the superclass handler.
     */
    private OnModelVisibilityStateChangedListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Hook for visible size changes, told before the superclass handler.
     */
    private OnModelVisibilityChangedListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // Adding comes before validation setup so the recorded baseline reflects the model as
        // added.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final AddGasStationLocationItemModel.Holder object, final int position) {
        // Fails when the model's hashCode-based state differs from the one recorded at addTo, such
        // as after calling selected(true) on a model already added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final AddGasStationLocationItemModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // Calling the listener before the check means a listener that edits the model during
            // bind is reported too.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public AddGasStationLocationItemModel_ onBind(OnModelBoundListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener) {
        // onMutation comes before the assignment so Epoxy can detect edits to an already added
        // model.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(AddGasStationLocationItemModel.Holder object) {
        // Superclass unbind runs before the listener, in the reverse order of bind, where the
        // listener comes last.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public AddGasStationLocationItemModel_ onUnbind(OnModelUnboundListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final AddGasStationLocationItemModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // Listener first, then the superclass handler, both with the same state value.
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public AddGasStationLocationItemModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final AddGasStationLocationItemModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            // Forwards percentages and pixel sizes unchanged before the superclass sees them.
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public AddGasStationLocationItemModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ profile(Profile profile) {
        onMutation();
        // Storing through the superclass setter keeps getProfile, equals and toString in step.
        super.setProfile(profile);
        return this;
    }

    public Profile profile() {
        return super.getProfile();
    }

    @Override
    public AddGasStationLocationItemModel_ selectCallback(ListItemClickCallback<Profile> selectCallback) {
        onMutation();
        // The select callback counts toward equals by its own equals, so an unequal replacement
        // makes the row rebind.
        super.setSelectCallback(selectCallback);
        return this;
    }

    public ListItemClickCallback<Profile> selectCallback() {
        return super.getSelectCallback();
    }

    @Override
    public AddGasStationLocationItemModel_ selected(boolean selected) {
        onMutation();
        // Selection is compared by value, so toggling it alone is enough for Epoxy to see a change
        // and rebind.
        super.setSelected(selected);
        return this;
    }

    public boolean selected() {
        // Getters read without onMutation and are allowed after adding.
        return super.getSelected();
    }

    @Override
    public AddGasStationLocationItemModel_ id(long id) {
        // The id overloads defer to EpoxyModel and narrow the return type so chained calls stay on
        // this class.
        super.id(id);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ layout(int layoutRes) {
        // Overrides the default location-row layout for this instance.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ show() {
        super.show();
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public AddGasStationLocationItemModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected AddGasStationLocationItemModel.Holder createNewHolder() {
        // Supplies a new holder when Epoxy has none to reuse for this row.
        return new AddGasStationLocationItemModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used unless layout(int) chose another resource.
        return R.layout.list_item_add_gas_station_location;
    }

    @Override
    public AddGasStationLocationItemModel_ reset() {
        // Clears listeners and data before the superclass reset; selected returns to false, the
        // boolean default, so a reset model equals a fresh one with the same base state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setProfile(null);
        super.setSelectCallback(null);
        super.setSelected(false);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AddGasStationLocationItemModel_)) {
            return false;
        }
        // Base state such as id and layout must match before this class's fields are compared.
        if (!super.equals(o)) {
            return false;
        }
        AddGasStationLocationItemModel_ that = (AddGasStationLocationItemModel_) o;
        // Listeners count only by presence, so replacing one non-null listener with another keeps
        // the models equal.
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
        // The profile counts only by presence: two rows holding different non-null Profile objects
        // are equal at this step.
        if ((getProfile() == null) != (that.getProfile() == null)) {
            return false;
        }
        // Two null callbacks match; otherwise the callbacks' equals decides.
        if (getSelectCallback() != null ? !getSelectCallback().equals(that.getSelectCallback()) : that.getSelectCallback() != null) {
            return false;
        }
        if (getSelected() != that.getSelected()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int _result = super.hashCode();
        // Same fields as equals: with a superclass hash of 0, no listeners, a profile set, no
        // callback and selected true, the steps give 0, 0, 0, 0, 1, 31, then 31*31+1 = 962.
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getProfile() != null ? 1 : 0);
        _result = 31 * _result + (getSelectCallback() != null ? getSelectCallback().hashCode() : 0);
        _result = 31 * _result + (getSelected() ? 1 : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Appends the superclass text after the brace so base details follow the profile, callback
        // and selection.
        return "AddGasStationLocationItemModel_{" +
                "profile=" + getProfile() +
                ", selectCallback=" + getSelectCallback() +
                ", selected=" + getSelected() +
                "}" + super.toString();
    }
}
