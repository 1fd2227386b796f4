/*
 * Declares the chainable configuration calls for the empty-list row model: the four lifecycle
 * callbacks, the id overloads, layout and span size. No content setter is declared, because the
 * row carries no data of its own. GasStationListEmptyModel_ implements these calls and returns
 * itself from each.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface GasStationListEmptyModelBuilder {
    GasStationListEmptyModelBuilder onBind(OnModelBoundListener<GasStationListEmptyModel_, GasStationListEmptyModel.Holder> listener);

    GasStationListEmptyModelBuilder onUnbind(OnModelUnboundListener<GasStationListEmptyModel_, GasStationListEmptyModel.Holder> listener);

    GasStationListEmptyModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationListEmptyModel_, GasStationListEmptyModel.Holder> listener);

    GasStationListEmptyModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationListEmptyModel_, GasStationListEmptyModel.Holder> listener);

    /**
     * These id overloads mirror EpoxyModel's, so callers can key the row with numbers, strings or
     * a combination of both.
     */
    GasStationListEmptyModelBuilder id(long id);

    GasStationListEmptyModelBuilder id(Number... ids);

    GasStationListEmptyModelBuilder id(long id1, long id2);

    GasStationListEmptyModelBuilder id(CharSequence key);

    GasStationListEmptyModelBuilder id(CharSequence key, long id);

    GasStationListEmptyModelBuilder id(CharSequence key, CharSequence... otherKeys);

    GasStationListEmptyModelBuilder layout(int layoutRes);

    GasStationListEmptyModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
