package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.BrandFilter;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Builder of model to draw a brand item.
 *
 * @see AddGasStationBrandItemModel
 */
public interface AddGasStationBrandItemModelBuilder {
    /**
     * @param layoutRes Set a custom layout resource for the model
     * @return This Builder object to allow for chaining of calls to set methods.
     */
    AddGasStationBrandItemModelBuilder layout(int layoutRes);

    /**
     * Every setter returns the builder, so the calls can be chained in a single expression.
     */
    AddGasStationBrandItemModelBuilder brandFilter(BrandFilter brandFilter);

    /**
     * A primitive, so unlike the object setters here it cannot be given null.
     */
    AddGasStationBrandItemModelBuilder selected(boolean selected);

    /**
     * Typed on BrandFilter, the same type that brandFilter takes, so the callback works with the
     * model's filter type.
     */
    AddGasStationBrandItemModelBuilder selectCallback(ListItemClickCallback<BrandFilter> selectCallback);

    /**
     * Register a listener for when a model is bound to a view at a particular position. This can be
     * from a {@link EpoxyController} or when used as
     * a single model
     *
     * @param listener A callback that is run each time the model is bound
     */
    AddGasStationBrandItemModelBuilder onBind(OnModelBoundListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener);

    /**
     * Register a listener for when a model is unbound from a view. This can be
     * from a {@link EpoxyController} or when used as
     * a single model
     *
     * @param listener A callback that is run each time the model is unbound
     */
    AddGasStationBrandItemModelBuilder onUnbind(OnModelUnboundListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener);

    /**
     * Register a listener for when the visibility state of the model's view changes.
     *
     * @param listener A callback that is run each time the visibility state changes
     */
    AddGasStationBrandItemModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener);

    /**
     * Register a listener for when the visible part of the model's view changes.
     *
     * @param listener A callback that is run each time the visibility changes
     */
    AddGasStationBrandItemModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AddGasStationBrandItemModel_, AddGasStationBrandItemModel.Holder> listener);

    /**
     * Lets a grid layout give this item a span count other than the default one.
     */
    AddGasStationBrandItemModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
    /**
     * Add a model identifier {@link Number} arrays.
     */
    AddGasStationBrandItemModelBuilder id(Number... _epoxyIds);

    /**
     * Models with the same id are treated by Epoxy as the same item across rebuilds. Each brand
     * item therefore needs its own id, or items get merged or rebound wrongly.
     */
    AddGasStationBrandItemModelBuilder id(long _epoxyId);

    /**
     * Add a model identifier made of two numbers.
     */
    AddGasStationBrandItemModelBuilder id(long _firstEpoxyId, long _secondEpoxyId);

    /**
     * Text form of the id. The same text always maps to the same id, so the text for a brand must
     * stay stable between builds.
     */
    AddGasStationBrandItemModelBuilder id(CharSequence _epoxyId);

    /**
     * Add a model identifier made of several strings.
     */
    AddGasStationBrandItemModelBuilder id(CharSequence _firstEpoxyId, CharSequence... _otherEpoxyIds);

    /**
     * Set a model identifier String and Number.
     */
    AddGasStationBrandItemModelBuilder id(CharSequence _key, long _epoxyId);
}
