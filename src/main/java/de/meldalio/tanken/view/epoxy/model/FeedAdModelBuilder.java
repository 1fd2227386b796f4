package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Generated Interface from {@link FeedAdModel}. See {@link FeedAdModel_} for an implementation.
 */
public interface FeedAdModelBuilder {

    /**
     * Must be called for the model to be considered valid and usable. Uniquely identifies the model.
     *
     * @see EpoxyModel#id()
     */
    FeedAdModelBuilder id(long id);

    /**
     * Must be called for the model to be considered valid and usable. Uniquely identifies the model.
     *
     * @see EpoxyModel#id()
     */
    FeedAdModelBuilder id(long id1, long id2);

    /**
     * Must be called for the model to be considered valid and usable. Uniquely identifies the model.
     *
     * @see EpoxyModel#id()
     */
    FeedAdModelBuilder id(CharSequence key);

    /**
     * Must be called for the model to be considered valid and usable. Uniquely identifies the model.
     *
     * @see EpoxyModel#id()
     */
    FeedAdModelBuilder id(CharSequence key, CharSequence... otherKeys);

    /**
     * Must be called for the model to be considered valid and usable. Uniquely identifies the model.
     *
     * @see EpoxyModel#id()
     */
    FeedAdModelBuilder id(CharSequence key1, long id2);

    /**
     * Must be called for the model to be considered valid and usable. Uniquely identifies the model.
     *
     * @see EpoxyModel#id()
     */
    FeedAdModelBuilder id(Number... ids);

    /**
     * Set this only if you want to override any used layouts for this model. See {@link EpoxyModel#layout()}
     *
     * @see EpoxyModel#layout()
     */
    FeedAdModelBuilder layout(int layoutRes);

    /**
     * Only whether a listener is set, not which one, affects equals and hashCode of FeedAdModel_.
     */
    FeedAdModelBuilder onBind(OnModelBoundListener<FeedAdModel_, FeedAdModel.Holder> onModelBoundListener);

    /**
     * Called after the base unbind has run.
     */
    FeedAdModelBuilder onUnbind(OnModelUnboundListener<FeedAdModel_, FeedAdModel.Holder> onModelUnboundListener);

    /**
     * Called with the model, the holder and the new visibility state.
     */
    FeedAdModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<FeedAdModel_, FeedAdModel.Holder> onModelVisibilityStateChangedListener);

    /**
     * Called with the visible percentages and pixel sizes of the view.
     */
    FeedAdModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<FeedAdModel_, FeedAdModel.Holder> onModelVisibilityChangedListener);

    /**
     * Set this if you use a spanCount greater than 1 on your RecyclerView and have complete control over how many spans each model takes up. If you don't then see the docs on {@link EpoxyModel.SpanSizeOverrideCallback} for a simpler way to specify the number of spans each model takes up.
     *
     * @see EpoxyModel.SpanSizeOverrideCallback
     */
    FeedAdModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * Each of these three values may be null, takes part in equals and hashCode, and is cleared to
     * null by reset.
     */
    FeedAdModelBuilder adPlacementId(String adPlacementId);

    FeedAdModelBuilder fallbackAdUnitId(String fallbackAdUnitId);

    FeedAdModelBuilder gasStationId(String gasStationId);
}
