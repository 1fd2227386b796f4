/*
 * Declares the chainable setters for a row that shows a station's list of fuels: the fuels, the
 * name of the selected fuel, the highest price for that fuel and the tank volume, plus id, layout,
 * bind and visibility listeners and a span size callback. Each method returns the builder, so
 * calls can be strung together.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.Fuel;

import java.util.List;

public interface GasStationFuelsModelBuilder {
  public GasStationFuelsModelBuilder fuels(List<Fuel> fuels);

  /**
   * The selected fuel is given as a string here, while the single-fuel row takes a Boolean
   * selected flag.
   */
  public GasStationFuelsModelBuilder selectedFuel(String selectedFuel);

  public GasStationFuelsModelBuilder selectedFuelHighestPrice(Float selectedFuelHighestPrice);

  public GasStationFuelsModelBuilder tankVolume(int tankVolume);

  public GasStationFuelsModelBuilder id(long id);

  public GasStationFuelsModelBuilder id(long id1, long id2);

  public GasStationFuelsModelBuilder id(CharSequence key);

  public GasStationFuelsModelBuilder id(CharSequence key, long id);

  public GasStationFuelsModelBuilder id(CharSequence key, CharSequence... otherKeys);

  public GasStationFuelsModelBuilder id(Number... ids);

  public GasStationFuelsModelBuilder layout(int layoutRes);

  public GasStationFuelsModelBuilder onBind(
      OnModelBoundListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener);

  public GasStationFuelsModelBuilder onUnbind(
      OnModelUnboundListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener);

  public GasStationFuelsModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener);

  public GasStationFuelsModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener);

  public GasStationFuelsModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Two click listener forms: this one receives the model and holder along with the click, while
   * the View form below receives only the clicked view.
   */
  public GasStationFuelsModelBuilder clickListener(OnModelClickListener<GasStationFuelsModel_, GasStationFuelsModel.Holder> listener);

  public GasStationFuelsModelBuilder clickListener(View.OnClickListener listener);
}
