/*
 * Declares the chainable configuration calls for the help row model: the four lifecycle callbacks,
 * a report-problem click listener, the id overloads, layout and span size. Each call returns the
 * builder so calls can be strung together, and GasStationHelpModel_ implements this interface,
 * narrowing every return to itself.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface GasStationHelpModelBuilder {
    GasStationHelpModelBuilder onBind(OnModelBoundListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener);

    GasStationHelpModelBuilder onUnbind(OnModelUnboundListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener);

    GasStationHelpModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener);

    GasStationHelpModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationHelpModel_, GasStationHelpModel.Holder> listener);

    /**
     * This is the only setting specific to this row; the implementing model compares it by
     * presence only in equals.
     */
    GasStationHelpModelBuilder reportProblemClickListener(View.OnClickListener reportProblemClickListener);

    /**
     * These id overloads mirror EpoxyModel's own, so any key form it accepts can be used while
     * chaining.
     */
    GasStationHelpModelBuilder id(long id);

    GasStationHelpModelBuilder id(Number... ids);

    GasStationHelpModelBuilder id(long id1, long id2);

    GasStationHelpModelBuilder id(CharSequence key);

    GasStationHelpModelBuilder id(CharSequence key, long id);

    GasStationHelpModelBuilder id(CharSequence key, CharSequence... otherKeys);

    GasStationHelpModelBuilder layout(int layoutRes);

    GasStationHelpModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
