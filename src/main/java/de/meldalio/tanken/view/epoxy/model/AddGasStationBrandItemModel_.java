/*
 * Epoxy list model for one gas station brand row, holding a brand filter, a selected flag and a
 * select callback on top of the base model. Every property setter and listener setter calls
 * onMutation first, so Epoxy can refuse changes once the model is part of a built list. Checks
 * before and after binding compare the hash code with the one recorded at addTo to catch later
 * edits. Optional bound, unbound and visibility listeners are kept here and called around the base
 * class hooks. equals and hashCode use the three properties but only whether each listener is set,
 * so diffing ignores which listener instance is attached.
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
import de.meldalio.tanken.service.model.BrandFilter;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Generated model for AddGasStationBrandItemModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class AddGasStationBrandItemModel_ extends AddGasStationBrandItemModel implements GeneratedModel<AddGasStationBrandItemModel.Holder>, AddGasStationBrandItemModelBuilder {
    /**
     * Set through onBind and called in handlePostBind. Only its presence counts in equals and
     * hashCode, not its identity.
     */
    private OnModelBoundListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // super.addTo puts the model into the controller. addWithDebugValidation then records the
        // controller and this model's hash code, which the bind checks compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final AddGasStationBrandItemModel.Holder object, final int position) {
        // Runs before binding: if any property changed since addTo, the hash code differs from the
        // recorded one and Epoxy fails with this message.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final AddGasStationBrandItemModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // The bound listener runs after the base bind. The check that follows catches a
            // listener that changed the model, e.g. one that sets selected.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public AddGasStationBrandItemModel_ onBind(OnModelBoundListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener) {
        // onMutation runs before the field is written so Epoxy can reject the change while the
        // model is in use; every setter below keeps this order.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(AddGasStationBrandItemModel.Holder object) {
        // The base unbind runs before the unbound listener, the reverse of binding, where the
        // listener comes last.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public AddGasStationBrandItemModel_ onUnbind(OnModelUnboundListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final AddGasStationBrandItemModel.Holder object) {
        // For both visibility callbacks the listener runs before the base class hook and receives
        // the same values that were passed in.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public AddGasStationBrandItemModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final AddGasStationBrandItemModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public AddGasStationBrandItemModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ brandFilter(BrandFilter brandFilter) {
        onMutation();
        // Stores through the parent's setter, so the base class, which does the binding, reads the
        // same value.
        super.setBrandFilter(brandFilter);
        return this;
    }

    /**
     * A plain getter with no onMutation call, so it can be read at any time, including during
     * bind.
     */
    public BrandFilter brandFilter() {
        return super.getBrandFilter();
    }

    @Override
    public AddGasStationBrandItemModel_ selected(boolean selected) {
        onMutation();
        super.setSelected(selected);
        return this;
    }

    public boolean selected() {
        return super.getSelected();
    }

    @Override
    public AddGasStationBrandItemModel_ selectCallback(ListItemClickCallback<BrandFilter> selectCallback) {
        onMutation();
        super.setSelectCallback(selectCallback);
        return this;
    }

    public ListItemClickCallback<BrandFilter> selectCallback() {
        return super.getSelectCallback();
    }

    @Override
    public AddGasStationBrandItemModel_ id(long id) {
        // The id, layout, span and show overloads only narrow the return type for chaining; they
        // call no onMutation of their own and leave all checks to the base methods.
        super.id(id);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ show() {
        super.show();
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public AddGasStationBrandItemModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected AddGasStationBrandItemModel.Holder createNewHolder() {
        // Creates an empty holder for a new view.
        return new AddGasStationBrandItemModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout was set through layout().
        return R.layout.list_item_add_gas_station_brand;
    }

    @Override
    public AddGasStationBrandItemModel_ reset() {
        // reset clears the four listeners and sets brandFilter to null, selected to false and the
        // callback to null. It then runs the base reset, so the model looks as if newly built.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setBrandFilter(null);
        super.setSelected(false);
        super.setSelectCallback(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AddGasStationBrandItemModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AddGasStationBrandItemModel_ that = (AddGasStationBrandItemModel_) o;
        // Listeners are compared only by null-ness, so swapping one bound listener for another
        // leaves two models equal and triggers no rebind.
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
        // brandFilter and selectCallback use their own equals. A callback without its own equals
        // compares by identity, so a new lambda on each build makes the models unequal.
        if (getBrandFilter() != null ? !getBrandFilter().equals(that.getBrandFilter()) : that.getBrandFilter() != null) {
            return false;
        }
        if (getSelected() != that.getSelected()) {
            return false;
        }
        if (getSelectCallback() != null ? !getSelectCallback().equals(that.getSelectCallback()) : that.getSelectCallback() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int _result = super.hashCode();
        // Mirrors equals: each listener adds 1 when set and 0 when not. With only the bound
        // listener set, this step gives 31 * super.hashCode() + 1, and each later step multiplies
        // by 31 again.
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getBrandFilter() != null ? getBrandFilter().hashCode() : 0);
        // selected adds 1 or 0, so toggling it after addTo changes the hash, and the bind checks
        // report the change.
        _result = 31 * _result + (getSelected() ? 1 : 0);
        _result = 31 * _result + (getSelectCallback() != null ? getSelectCallback().hashCode() : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Lists the three properties, then appends the base class's description; the listeners are
        // left out.
        return "AddGasStationBrandItemModel_{" +
                "brandFilter=" + getBrandFilter() +
                ", selected=" + getSelected() +
                ", selectCallback=" + getSelectCallback() +
                "}" + super.toString();
    }
}
