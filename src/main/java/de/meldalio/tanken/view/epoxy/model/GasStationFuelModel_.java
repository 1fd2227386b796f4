/*
 * Backs a single fuel row in an Epoxy list by adding chained setters over the fields kept in
 * GasStationFuelModel, four optional lifecycle listeners, and the equality Epoxy uses to decide
 * whether a row has changed. Each field setter and listener setter calls onMutation first, so
 * changing a model after it was added to a controller is caught. Epoxy calls handlePreBind before
 * binding and handlePostBind after, and both check the model against the state recorded when it
 * was added, a check that rests on hashCode. reset clears all fields and listeners so the instance
 * can be reused.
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

public class GasStationFuelModel_ extends GasStationFuelModel implements GeneratedModel<GasStationFuelModel.Holder>, GasStationFuelModelBuilder {
  /**
   * Listeners set through onBind, onUnbind, onVisibilityStateChanged and onVisibilityChanged; null
   * means none is set. Only whether each is set counts in equals and hashCode.
   */
  private OnModelBoundListener<GasStationFuelModel_, GasStationFuelModel.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<GasStationFuelModel_, GasStationFuelModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<GasStationFuelModel_, GasStationFuelModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<GasStationFuelModel_, GasStationFuelModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at add time, which handlePreBind and handlePostBind later compare
    // against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final GasStationFuelModel.Holder object, final int position) {
    // Fails if any field or listener presence changed between add and bind, because the hash would
    // no longer match the one recorded on add.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final GasStationFuelModel.Holder object, int position) {
    // The bound listener runs after the row is bound and gets its position; it must not change the
    // model, or the check just below fails.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public GasStationFuelModel_ onBind(OnModelBoundListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener) {
    // onMutation comes before the assignment so a model already added to a controller is flagged
    // before its listener changes.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(GasStationFuelModel.Holder object) {
    // The parent unbind runs before the listener, so the listener sees the holder after the
    // model's own unbind work.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public GasStationFuelModel_ onUnbind(
      OnModelUnboundListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final GasStationFuelModel.Holder object) {
    // Here the listener runs before the parent handler, the reverse of the order in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public GasStationFuelModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final GasStationFuelModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public GasStationFuelModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<GasStationFuelModel_, GasStationFuelModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public GasStationFuelModel_ fuel(Fuel fuel) {
    // Field setters write through the parent's setters; calling onMutation first keeps a change
    // made after add from going unnoticed.
    onMutation();
    super.setFuel(fuel);
    return this;
  }

  /**
   * Each getter shares its setter's name without an argument and reads the parent's field.
   */
  public Fuel fuel() {
    return super.getFuel();
  }

  @Override
  public GasStationFuelModel_ tankVolume(int tankVolume) {
    onMutation();
    super.setTankVolume(tankVolume);
    return this;
  }

  public int tankVolume() {
    return super.getTankVolume();
  }

  @Override
  public GasStationFuelModel_ selected(Boolean selected) {
    onMutation();
    super.setSelected(selected);
    return this;
  }

  public Boolean selected() {
    return super.getSelected();
  }

  @Override
  public GasStationFuelModel_ highestFuelPrice(Float highestFuelPrice) {
    onMutation();
    super.setHighestFuelPrice(highestFuelPrice);
    return this;
  }

  public Float highestFuelPrice() {
    return super.getHighestFuelPrice();
  }

  /**
   * The id, layout, span size, show and hide overrides only narrow the return type to this class,
   * so a chain can continue with the fuel setters.
   */
  @Override
  public GasStationFuelModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public GasStationFuelModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public GasStationFuelModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public GasStationFuelModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public GasStationFuelModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public GasStationFuelModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public GasStationFuelModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public GasStationFuelModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public GasStationFuelModel_ show() {
    super.show();
    return this;
  }

  @Override
  public GasStationFuelModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public GasStationFuelModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected GasStationFuelModel.Holder createNewHolder() {
    return new GasStationFuelModel.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when layout was not set; layout(int) replaces it.
    return R.layout.list_item_gas_station_fuel;
  }

  @Override
  public GasStationFuelModel_ reset() {
    // Listeners and fields are cleared before the parent reset; tankVolume goes to 0 because it is
    // a primitive, the others to null.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setFuel(null);
    super.setTankVolume(0);
    super.setSelected(null);
    super.setHighestFuelPrice(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof GasStationFuelModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    GasStationFuelModel_ that = (GasStationFuelModel_) o;
    // Listeners compare by null-ness only: a model with an onBind listener differs from one
    // without, but two models with different non-null listeners are equal, so swapping one
    // listener for another is not seen as a change.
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
    // Nullable fields match when both are null or equals holds; tankVolume compares as a plain
    // int.
    if (getFuel() != null ? !getFuel().equals(that.getFuel()) : that.getFuel() != null) {
      return false;
    }
    if (getTankVolume() != that.getTankVolume()) {
      return false;
    }
    if (getSelected() != null ? !getSelected().equals(that.getSelected()) : that.getSelected() != null) {
      return false;
    }
    if (getHighestFuelPrice() != null ? !getHighestFuelPrice().equals(that.getHighestFuelPrice()) : that.getHighestFuelPrice() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each term mirrors a check in equals, so equal models hash alike; a listener adds 1 when set
    // and 0 when not. For example, with parent hash h, setting only an onBind listener makes this
    // step 31*h+1 instead of 31*h.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getFuel() != null ? getFuel().hashCode() : 0);
    result = 31 * result + getTankVolume();
    result = 31 * result + (getSelected() != null ? getSelected().hashCode() : 0);
    result = 31 * result + (getHighestFuelPrice() != null ? getHighestFuelPrice().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the four fields, then appends the parent's description; listeners are left out.
    return "GasStationFuelModel_{" +
        "fuel=" + getFuel() +
        ", tankVolume=" + getTankVolume() +
        ", selected=" + getSelected() +
        ", highestFuelPrice=" + getHighestFuelPrice() +
        "}" + super.toString();
  }
}
