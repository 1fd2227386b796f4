/*
 * Epoxy model for a list row that holds an ad, adding fluent setters on top of FeedAdModel for
 * four listeners and for the placement, fallback ad unit and gas station IDs. Each listener and ID
 * setter calls onMutation before writing. The pre-bind and post-bind hooks check that the model's
 * state has not changed since it was added to a controller. The listeners are the hooks through
 * which callers see binds, unbinds and visibility changes. equals and hashCode compare the three
 * IDs by value but the listeners only by whether each is set, and reset clears all seven values.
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

/**
 * Implements GeneratedModel for the bind hooks and FeedAdModelBuilder for the fluent setters;
 * every setter returns this, typed as FeedAdModel_.
 */
public class FeedAdModel_ extends FeedAdModel implements GeneratedModel<FeedAdModel.Holder>, FeedAdModelBuilder {
    /**
     * Each listener field starts null, is set only through its fluent setter and is cleared by
     * reset.
     */
    private OnModelBoundListener<FeedAdModel_, FeedAdModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<FeedAdModel_, FeedAdModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<FeedAdModel_, FeedAdModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<FeedAdModel_, FeedAdModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    @SuppressWarnings("deprecation")
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder eph, final FeedAdModel.Holder viewHolder,
        final int position) {
        // Runs before every bind. Because hashCode covers the three IDs and which listeners are
        // set, changing any of them after the model was added fails this check, with position
        // naming the row.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final FeedAdModel.Holder object, int position) {
        // Read once into a local so the null check and the call use the same reference.
        final OnModelBoundListener<FeedAdModel_, FeedAdModel.Holder> _epoxyGeneratedModelListener =
                onModelBoundListener_epoxyGeneratedModel;
        if (_epoxyGeneratedModelListener != null) {
            _epoxyGeneratedModelListener.onModelBound(this, object, position);
        }
        // Checked again after the listener runs, so a change made inside onModelBound or during
        // the bind itself is also reported.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public FeedAdModel_ onBind(
            OnModelBoundListener<FeedAdModel_, FeedAdModel.Holder> listener) {
        // onMutation runs before the field is written, letting Epoxy refuse the change on a model
        // already added to a controller. The ID setters below keep the same order.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(FeedAdModel.Holder holder) {
        // The unbound listener runs only after the base unbind has finished with the holder.
        super.unbind(holder);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
        }
    }

    @Override
    public FeedAdModel_ onUnbind(
            OnModelUnboundListener<FeedAdModel_, FeedAdModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final FeedAdModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // Here the listener fires before the base handler, the reverse of the order used in
            // unbind.
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public FeedAdModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<FeedAdModel_, FeedAdModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
        int visibleHeight, int visibleWidth, final FeedAdModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            // The visibility values pass through unchanged, with this model added as the first
            // argument.
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public FeedAdModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<FeedAdModel_, FeedAdModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public FeedAdModel_ adPlacementId(String adPlacementId) {
        onMutation();
        // Stored through the FeedAdModel setter; the no-argument adPlacementId below reads it back
        // through the getter.
        super.setAdPlacementId(adPlacementId);
        return this;
    }

    public String adPlacementId() {
        return super.getAdPlacementId();
    }

    @Override
    public FeedAdModel_ fallbackAdUnitId(String fallbackAdUnitId) {
        onMutation();
        super.setFallbackAdUnitId(fallbackAdUnitId);
        return this;
    }

    public String fallbackAdUnitId() {
        return super.getFallbackAdUnitId();
    }

    @Override
    public FeedAdModel_ gasStationId(String gasStationId) {
        onMutation();
        super.setGasStationId(gasStationId);
        return this;
    }

    public String gasStationId() {
        return super.getGasStationId();
    }

    /**
     * The id, layout, spanSizeOverride, show and hide overrides only delegate and narrow the
     * return type, so chains keep access to the generated setters. None of them calls onMutation
     * here.
     */
    @Override
    public FeedAdModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public FeedAdModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public FeedAdModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public FeedAdModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public FeedAdModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public FeedAdModel_ id(CharSequence key1, long key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public FeedAdModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public FeedAdModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public FeedAdModel_ show() {
        super.show();
        return this;
    }

    @Override
    public FeedAdModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public FeedAdModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected FeedAdModel.Holder createNewHolder() {
        // A new empty Holder is created for each new view holder.
        return new FeedAdModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used unless layout(int) supplied another resource.
        return R.layout.list_item_feed_ad;
    }

    @Override
    public FeedAdModel_ reset() {
        // Clears all four listeners and the three IDs before delegating to the base reset, so a
        // reused model carries over no callbacks or IDs.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setAdPlacementId(null);
        super.setFallbackAdUnitId(null);
        super.setGasStationId(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FeedAdModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        FeedAdModel_ that = (FeedAdModel_) o;
        // Listeners are compared only by whether each is null, so replacing one set listener with
        // another leaves the models equal.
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
        // Null-safe comparison: two nulls match, while null against a value, or two different
        // strings, do not.
        if (getAdPlacementId() != null ? !getAdPlacementId().equals(that.getAdPlacementId()) : that.getAdPlacementId() != null) {
            return false;
        }
        if (getFallbackAdUnitId() != null ? !getFallbackAdUnitId().equals(that.getFallbackAdUnitId()) : that.getFallbackAdUnitId() != null) {
            return false;
        }
        if (getGasStationId() != null ? !getGasStationId().equals(that.getGasStationId()) : that.getGasStationId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each listener contributes 1 if set and 0 if not. For example, with a base hash of 0 and
        // only onBind set, this step gives 31*0+1 = 1 and the next gives 31*1+0 = 31.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (getAdPlacementId() != null ? getAdPlacementId().hashCode() : 0);
        result = 31 * result + (getFallbackAdUnitId() != null ? getFallbackAdUnitId().hashCode() : 0);
        result = 31 * result + (getGasStationId() != null ? getGasStationId().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists the three IDs but no listeners, then appends the base toString.
        return "FeedAdModel_{"
                + "adPlacementId=" + getAdPlacementId()
                + ", fallbackAdUnitId=" + getFallbackAdUnitId()
                + ", gasStationId=" + getGasStationId()
                + "}"
                + super.toString();
    }
}
