/*
 * Declares the chainable setters for a list row that shows one fuel: its fuel, tank volume,
 * selected flag and highest price, plus an id, layout, bind and visibility listeners and a span
 * size callback. Each method returns the builder, so calls can be strung together, and
 * GasStationFuelModel_ implements every one of them.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.Fuel;

public interface GasStationFuelModelBuilder {
  public GasStationFuelModelBuilder fuel(Fuel fuel);

  public GasStationFuelModelBuilder tankVolume(int tankVolume);

  public GasStationFuelModelBuilder selected(Boolean selected);

  public GasStationFuelModelBuilder highestFuelPrice(Float highestFuelPrice);

  /**
   * The id overloads set the row's stable id from a long, two longs, character keys or numbers;
   * Epoxy matches rows across list rebuilds by this id.
   */
  public GasStationFuelModelBuilder id(long id);

  public GasStationFuelModelBuilder id(long id1, long id2);

  public GasStationFuelModelBuilder id(CharSequence key);

  public GasStationFuelModelBuilder id(CharSequence key, long id);

  public GasStationFuelModelBuilder id(CharSequence key, CharSequence... otherKeys);

  public GasStationFuelModelBuilder id(Number... ids);

  /**
   * Overrides the layout resource the model would otherwise use by default.
   */
  public GasStationFuelModelBuilder layout(int layoutRes);

  public GasStationFuelModelBuilder onBind(
      OnModelBoundListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener);

  public GasStationFuelModelBuilder onUnbind(
      OnModelUnboundListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener);

  public GasStationFuelModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener);

  public GasStationFuelModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener);

  public GasStationFuelModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
