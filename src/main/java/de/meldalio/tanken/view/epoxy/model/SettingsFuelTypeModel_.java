/*
 * Epoxy model for one row of the settings fuel-type list. It wraps the parent model's selected
 * fuel, fuel, click callback, index and background in chainable setters, and hooks optional bound,
 * unbound and visibility listeners into the bind cycle. Each property and listener setter calls
 * onMutation before writing, and addTo, handlePreBind and handlePostBind run Epoxy's checks that
 * the model did not change after it was added. equals and hashCode cover the five properties but
 * only whether each listener is set, and Epoxy relies on that equality when it decides whether a
 * row must be bound again.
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
import de.meldalio.tanken.service.model.Fuel;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Generated model for SettingsFuelTypeModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class SettingsFuelTypeModel_ extends SettingsFuelTypeModel implements GeneratedModel<SettingsFuelTypeModel.Holder>, SettingsFuelTypeModelBuilder {
    /**
     * Set through onBind and null when unused. Only whether it is set takes part in equals and
     * hashCode, so replacing one listener with another does not count as a model change.
     */
    private OnModelBoundListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Set through onUnbind and called after the parent's unbind. Like the bound listener, only
     * whether it is set counts for equality.
     */
    private OnModelUnboundListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Set through the listener overload of onVisibilityStateChanged. It receives the raw
     * visibility state value before the parent handles it.
     */
    private OnModelVisibilityStateChangedListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Set through the listener overload of onVisibilityChanged. It receives the visible
     * percentages and pixel sizes before the parent handles them.
     */
    private OnModelVisibilityChangedListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The parent adds the model to the controller first, and only then is the model registered
        // for debug validation, so the state recorded there matches the model as it was added.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final SettingsFuelTypeModel.Holder object, final int position) {
        // Runs before the holder is bound and fails with this message if any property was changed
        // after the model was added to the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final SettingsFuelTypeModel.Holder object, int position) {
        // Handled after the bind, so the listener sees a holder that already shows this model's
        // data.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        // Checked a second time after the listener has run, so a bind or listener that changes the
        // model is reported as a change during the bind call.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public SettingsFuelTypeModel_ onBind(OnModelBoundListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener) {
        // Every listener and property setter follows this order: it flags the mutation first, then
        // stores the value and returns this for chaining.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(SettingsFuelTypeModel.Holder object) {
        // The parent's unbind runs first, so the listener gets a holder that has already been
        // unbound.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public SettingsFuelTypeModel_ onUnbind(OnModelUnboundListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final SettingsFuelTypeModel.Holder object) {
        // Unlike unbind, the listener here runs before the parent's own handling.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public SettingsFuelTypeModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final SettingsFuelTypeModel.Holder object) {
        // The listener runs before the parent, and the arguments are reordered to the listener's
        // signature with the holder passed second.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public SettingsFuelTypeModel_ onVisibilityChanged(OnModelVisibilityChangedListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ selectedFuel(String selectedFuel) {
        onMutation();
        // The value is stored through the parent's setter, so the parent's bind reads the same
        // field that equals and hashCode compare.
        super.setSelectedFuel(selectedFuel);
        return this;
    }

    /**
     * The getter overloads the setter by arity and reads the value straight from the parent.
     */
    public String selectedFuel() {
        return super.getSelectedFuel();
    }

    @Override
    public SettingsFuelTypeModel_ fuel(Fuel fuel) {
        onMutation();
        super.setFuel(fuel);
        return this;
    }

    public Fuel fuel() {
        return super.getFuel();
    }

    @Override
    public SettingsFuelTypeModel_ callback(ListItemClickCallback<Integer> callback) {
        onMutation();
        super.setCallback(callback);
        return this;
    }

    public ListItemClickCallback<Integer> callback() {
        return super.getCallback();
    }

    @Override
    public SettingsFuelTypeModel_ index(Integer index) {
        onMutation();
        super.setIndex(index);
        return this;
    }

    public Integer index() {
        return super.getIndex();
    }

    @Override
    public SettingsFuelTypeModel_ background(Integer background) {
        onMutation();
        super.setBackground(background);
        return this;
    }

    public Integer background() {
        return super.getBackground();
    }

    @Override
    public SettingsFuelTypeModel_ id(long id) {
        // The id, layout, spanSizeOverride and show/hide overloads only narrow the return type for
        // chaining and do not call onMutation here themselves.
        super.id(id);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ show() {
        super.show();
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public SettingsFuelTypeModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected SettingsFuelTypeModel.Holder createNewHolder() {
        // A new, unbound holder is created for each view that Epoxy creates for this model.
        return new SettingsFuelTypeModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // This layout is used unless layout(int) sets a different one.
        return R.layout.list_item_settings_fuel_type;
    }

    @Override
    public SettingsFuelTypeModel_ reset() {
        // Reset clears all four listeners and all five properties to null before the parent's
        // reset. The properties go through the parent setters directly, so no mutation is flagged
        // while the model is cleared.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setSelectedFuel(null);
        super.setFuel(null);
        super.setCallback(null);
        super.setIndex(null);
        super.setBackground(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SettingsFuelTypeModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SettingsFuelTypeModel_ that = (SettingsFuelTypeModel_) o;
        // A listener counts only by presence: two models whose bound listeners are different
        // non-null objects still compare equal here.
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
        // Null-safe comparison: both values null counts as equal, and one null against one
        // non-null counts as unequal. The callback is compared through its own equals, so two
        // distinct callback objects differ unless that type defines them as equal.
        if (getSelectedFuel() != null ? !getSelectedFuel().equals(that.getSelectedFuel()) : that.getSelectedFuel() != null) {
            return false;
        }
        if (getFuel() != null ? !getFuel().equals(that.getFuel()) : that.getFuel() != null) {
            return false;
        }
        if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
            return false;
        }
        if (getIndex() != null ? !getIndex().equals(that.getIndex()) : that.getIndex() != null) {
            return false;
        }
        if (getBackground() != null ? !getBackground().equals(that.getBackground()) : that.getBackground() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from the parent's hash and folds in each part with factor 31, in the
        // same order as equals. Each listener adds 1 when set and 0 when not. For example, with a
        // parent hash h and only the bound listener set, the four listener steps give 31^4·h +
        // 31^3, and int overflow simply wraps around.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getSelectedFuel() != null ? getSelectedFuel().hashCode() : 0);
        _result = 31 * _result + (getFuel() != null ? getFuel().hashCode() : 0);
        _result = 31 * _result + (getCallback() != null ? getCallback().hashCode() : 0);
        _result = 31 * _result + (getIndex() != null ? getIndex().hashCode() : 0);
        _result = 31 * _result + (getBackground() != null ? getBackground().hashCode() : 0);
        return _result;
    }

    @Override
    public String toString() {
        // The listeners are left out of the string, and the parent's toString is appended after
        // the closing brace.
        return "SettingsFuelTypeModel_{" +
                "selectedFuel=" + getSelectedFuel() +
                ", fuel=" + getFuel() +
                ", callback=" + getCallback() +
                ", index=" + getIndex() +
                ", background=" + getBackground() +
                "}" + super.toString();
    }
}
