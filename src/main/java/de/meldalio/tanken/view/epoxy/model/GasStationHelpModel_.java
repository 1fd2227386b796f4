/*
 * Holds a help row whose single attribute is a click listener for reporting a problem, stored in
 * the GasStationHelpModel base. The setter calls onMutation and returns this same instance. addTo
 * records the model's hashCode when it joins a controller, and the pre-bind and post-bind checks
 * throw if a later change alters that hash. equals and hashCode depend on the base state plus only
 * whether each listener is set, so a listener rebuilt on every build does not force a rebind. Four
 * optional lifecycle callbacks are stored here and fired around the base model's bind, unbind and
 * visibility handling.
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

/**
 * Generated model for GasStationHelpModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class GasStationHelpModel_ extends GasStationHelpModel implements GeneratedModel<GasStationHelpModel.Holder>, GasStationHelpModelBuilder {
    /**
     * Set through onBind and fired after binding in handlePostBind; like the other three
     * callbacks, it counts in equals and hashCode only as set or unset.
     */
    private OnModelBoundListener<GasStationHelpModel_, GasStationHelpModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<GasStationHelpModel_, GasStationHelpModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<GasStationHelpModel_, GasStationHelpModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<GasStationHelpModel_, GasStationHelpModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The base addTo registers the model, then addWithDebugValidation records its hashCode for
        // the two validation calls below.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final GasStationHelpModel.Holder object, final int position) {
        // Throws before binding if the model's hashCode differs from the value recorded in addTo,
        // which means it was changed after being added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final GasStationHelpModel.Holder object, int position) {
        // The listener fires before the second check, so a listener that changes this model while
        // binding is reported too.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public GasStationHelpModel_ onBind(OnModelBoundListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener) {
        // onMutation comes before the write, so a model that may no longer change fails before its
        // field is touched.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(GasStationHelpModel.Holder object) {
        // The base unbind finishes before the listener hears of it.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public GasStationHelpModel_ onUnbind(OnModelUnboundListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final GasStationHelpModel.Holder object) {
        // External listener first, then the base model's handling; the same order is used in
        // onVisibilityChanged.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public GasStationHelpModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final GasStationHelpModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public GasStationHelpModel_ onVisibilityChanged(OnModelVisibilityChangedListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public GasStationHelpModel_ reportProblemClickListener(View.OnClickListener reportProblemClickListener) {
        // The listener is stored as given; null is accepted and simply leaves the row without a
        // report-problem click.
        onMutation();
        super.setReportProblemClickListener(reportProblemClickListener);
        return this;
    }

    public View.OnClickListener reportProblemClickListener() {
        return super.getReportProblemClickListener();
    }

    @Override
    public GasStationHelpModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public GasStationHelpModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public GasStationHelpModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public GasStationHelpModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public GasStationHelpModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public GasStationHelpModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public GasStationHelpModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public GasStationHelpModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public GasStationHelpModel_ show() {
        super.show();
        return this;
    }

    @Override
    public GasStationHelpModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public GasStationHelpModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected GasStationHelpModel.Holder createNewHolder() {
        // A new holder is created for each view inflated for this model.
        return new GasStationHelpModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used unless layout(int) has been called.
        return R.layout.list_item_gas_station_help;
    }

    @Override
    public GasStationHelpModel_ reset() {
        // Clears the callbacks and the report-problem listener before super.reset restores the
        // base settings, leaving the instance ready to be configured again.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setReportProblemClickListener(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GasStationHelpModel_)) {
            return false;
        }
        // The base comparison runs first, and the presence checks follow only if it matches.
        if (!super.equals(o)) {
            return false;
        }
        GasStationHelpModel_ that = (GasStationHelpModel_) o;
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
        // Presence only: two rows with different non-null listener objects still count as equal,
        // so no rebind happens just because a new listener was created.
        if ((getReportProblemClickListener() == null) != (that.getReportProblemClickListener() == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: with S as the base hash and only the report-problem listener set, the five
        // steps give 31^5·S + 1, that is 28629151·S + 1, with int overflow wrapping. With nothing
        // set the result is 28629151·S.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getReportProblemClickListener() != null ? 1 : 0);
        return _result;
    }

    @Override
    public String toString() {
        // The listener's own toString is shown, followed by the base model's description.
        return "GasStationHelpModel_{" +
                "reportProblemClickListener=" + getReportProblemClickListener() +
                "}" + super.toString();
    }
}
