package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.ProfileSort;

/**
 * Builder of model to draw an advertising.
 *
 * @see AdModel_
 */
public interface AdModelBuilder {
    /**
     * @param layoutRes Set a custom layout resource for the model
     * @return This Builder object to allow for chaining of calls to set methods.
     */
    AdModelBuilder layout(int layoutRes);

    /**
     * Every setter returns the builder, so the calls can be chained before the model is added to a
     * controller.
     */
    AdModelBuilder publisherSlotName(String publisherSlotName);

    AdModelBuilder gasStationId(String gasStationId);

    AdModelBuilder sortBy(ProfileSort sortBy);

    /**
     * Boxed so that null can stand for "not set". AdModel_.reset() puts it back to null. Equality
     * looks only at whether it is null, so a delay of 500 and one of 1000 compare equal.
     */
    AdModelBuilder adDelay(Long adDelay);

    /**
     * Register a listener for when a model is bound to a view at a particular position. This can be
     * from a {@link EpoxyController} or when used as
     * a single model
     *
     * @param listener A callback that is run each time the model is bound
     */
    AdModelBuilder onBind(OnModelBoundListener<AdModel_, AdModel.Holder> listener);

    /**
     * Register a listener for when a model is unbound from a view. This can be
     * from a {@link EpoxyController} or when used as
     * a single model
     *
     * @param listener A callback that is run each time the model is unbound
     */
    AdModelBuilder onUnbind(OnModelUnboundListener<AdModel_, AdModel.Holder> listener);

    /**
     * Register a listener for when the visibility state of the model's view changes.
     *
     * @param listener A callback that is run each time the visibility state changes
     */
    AdModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<AdModel_, AdModel.Holder> listener);

    /**
     * Register a listener for when the visible part of the model's view changes.
     *
     * @param listener A callback that is run each time the visibility changes
     */
    AdModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AdModel_, AdModel.Holder> listener);

    /**
     * Lets a grid layout give this model a span count other than the default one.
     */
    AdModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
    /**
     * Add a model identifier {@link Number} arrays.
     */
    AdModelBuilder id(Number... _epoxyIds);

    /**
     * Models with the same id are treated by Epoxy as the same item across rebuilds. Each ad on
     * screen therefore needs its own id.
     */
    AdModelBuilder id(long _epoxyId);

    /**
     * Add a model identifier made of two numbers.
     */
    AdModelBuilder id(long _firstEpoxyId, long _secondEpoxyId);

    /**
     * Text form of the id. The same text always maps to the same id on every build.
     */
    AdModelBuilder id(CharSequence _epoxyId);

    /**
     * Add a model identifier made of several strings.
     */
    AdModelBuilder id(CharSequence _firstEpoxyId, CharSequence... _otherEpoxyIds);

    /**
     * Set a model identifier String and Number.
     */
    AdModelBuilder id(CharSequence _key, long _epoxyId);
}
