/*
 * Holds the data for one highlighted gas-station row and plugs it into an Epoxy controller. Data
 * setters and listener setters first call onMutation and then store the value. When the controller
 * builds its list, addTo registers the model and runs debug validation. Each bind is checked
 * before and after to ensure the model state did not change since it was added. equals and
 * hashCode decide whether the row must be rebound. They compare the station, the prices, the tank
 * volume, the callback and the sort type by value, but compare the four lifecycle listeners only
 * by whether each one is set.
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
import de.meldalio.tanken.service.model.GasStation;
import de.meldalio.tanken.service.model.ProfileSort;
import de.meldalio.tanken.view.callback.List2ItemClickCallback;

public class DetailsGasStationHighlightedModel_ extends DetailsGasStationHighlightedModel implements GeneratedModel<DetailsGasStationHighlightedModel.Holder>, DetailsGasStationHighlightedModelBuilder {
  /**
   * The four listener fields are null until set. equals and hashCode look only at whether each is
   * null, never at which listener it is.
   */
  private OnModelBoundListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override()
  public void handlePreBind(final EpoxyViewHolder holder, final DetailsGasStationHighlightedModel.Holder object, final int position) {
    // Runs before binding: a model changed after addTo fails here with this message, which names
    // the position.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override()
  public void handlePostBind(final DetailsGasStationHighlightedModel.Holder object, int position) {
    // The bound listener runs after binding completes. Any model change it makes is caught by the
    // validation that follows.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override()
  public DetailsGasStationHighlightedModel_ onBind(OnModelBoundListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener) {
    // onMutation runs before the field changes, so Epoxy can reject a change to a model already
    // added to a controller.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(DetailsGasStationHighlightedModel.Holder object) {
    // The base class unbinds the holder before the unbound listener is told, so the listener sees
    // a row that is already released.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override()
  public DetailsGasStationHighlightedModel_ onUnbind(OnModelUnboundListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final DetailsGasStationHighlightedModel.Holder object) {
    // For both visibility events the listener is told first, then the base class handles the
    // event.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override()
  public DetailsGasStationHighlightedModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final DetailsGasStationHighlightedModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override()
  public DetailsGasStationHighlightedModel_ onVisibilityChanged(OnModelVisibilityChangedListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ gasStation(GasStation gasStation) {
    onMutation();
    super.setGasStation(gasStation);
    return this;
  }

  /**
   * Plain getter without the set prefix, used to read back what the chained setter stored.
   */
  public GasStation gasStation() {
    return super.getGasStation();
  }

  @Override()
  public DetailsGasStationHighlightedModel_ lowestFuelPrice(Float lowestFuelPrice) {
    onMutation();
    super.setLowestFuelPrice(lowestFuelPrice);
    return this;
  }

  public Float lowestFuelPrice() {
    return super.getLowestFuelPrice();
  }

  @Override()
  public DetailsGasStationHighlightedModel_ highestFuelPrice(Float highestFuelPrice) {
    onMutation();
    super.setHighestFuelPrice(highestFuelPrice);
    return this;
  }

  public Float highestFuelPrice() {
    return super.getHighestFuelPrice();
  }

  @Override()
  public DetailsGasStationHighlightedModel_ tankVolume(int tankVolume) {
    onMutation();
    super.setTankVolume(tankVolume);
    return this;
  }

  /**
   * Returns 0 after reset and on a new model, because the backing value is a primitive.
   */
  public int tankVolume() {
    return super.getTankVolume();
  }

  @Override()
  public DetailsGasStationHighlightedModel_ callback(List2ItemClickCallback<GasStation, Boolean> callback) {
    onMutation();
    super.setCallback(callback);
    return this;
  }

  public List2ItemClickCallback<GasStation, Boolean> callback() {
    return super.getCallback();
  }

  @Override()
  public DetailsGasStationHighlightedModel_ sortType(ProfileSort sortType) {
    onMutation();
    super.setSortType(sortType);
    return this;
  }

  public ProfileSort sortType() {
    return super.getSortType();
  }

  @Override()
  public DetailsGasStationHighlightedModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ id(CharSequence key,
      CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ show() {
    super.show();
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override()
  public DetailsGasStationHighlightedModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected DetailsGasStationHighlightedModel.Holder createNewHolder() {
    // Each bound row gets a fresh Holder, which caches the views of the inflated layout.
    return new DetailsGasStationHighlightedModel.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Layout used when layout(int) was never called.
    return R.layout.list_item_gas_station_highlighted;
  }

  @Override
  public DetailsGasStationHighlightedModel_ reset() {
    // Clears the listeners and puts every data value back to empty, with tank volume at 0. It then
    // lets the base class clear its own state, so one instance can be filled again from scratch.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setGasStation(null);
    super.setLowestFuelPrice(null);
    super.setHighestFuelPrice(null);
    super.setTankVolume(0);
    super.setCallback(null);
    super.setSortType(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DetailsGasStationHighlightedModel_)) {
      return false;
    }
    // Base-class state, such as id and layout, must match before the fields of this class are
    // compared at all.
    if (!super.equals(o)) {
      return false;
    }
    DetailsGasStationHighlightedModel_ that = (DetailsGasStationHighlightedModel_) o;
    // Two models that differ only in which listener object they hold count as equal. A new lambda
    // each build therefore does not force a rebind.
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
    // Each nullable field follows the same rule: two nulls match, and one null against one value
    // does not. For example, lowestFuelPrice null against 1.5f gives false.
    if (getGasStation() != null ? !getGasStation().equals(that.getGasStation()) : that.getGasStation() != null) {
      return false;
    }
    if (getLowestFuelPrice() != null ? !getLowestFuelPrice().equals(that.getLowestFuelPrice()) : that.getLowestFuelPrice() != null) {
      return false;
    }
    if (getHighestFuelPrice() != null ? !getHighestFuelPrice().equals(that.getHighestFuelPrice()) : that.getHighestFuelPrice() != null) {
      return false;
    }
    if (getTankVolume() != that.getTankVolume()) {
      return false;
    }
    // Unlike the lifecycle listeners, the click callback is compared by its own equals. A new
    // callback instance that lacks value equality makes the rows differ and causes a rebind.
    if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
      return false;
    }
    if (getSortType() != null ? !getSortType().equals(that.getSortType()) : that.getSortType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // hashCode mirrors equals: a set listener adds 1, so with base result r and only the bound
    // listener set, the first step yields 31*r + 1.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getGasStation() != null ? getGasStation().hashCode() : 0);
    result = 31 * result + (getLowestFuelPrice() != null ? getLowestFuelPrice().hashCode() : 0);
    result = 31 * result + (getHighestFuelPrice() != null ? getHighestFuelPrice().hashCode() : 0);
    // Tank volume enters as its raw value, so 40 litres adds 40 at this step before the next
    // multiply by 31.
    result = 31 * result + getTankVolume();
    result = 31 * result + (getCallback() != null ? getCallback().hashCode() : 0);
    result = 31 * result + (getSortType() != null ? getSortType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Listeners are left out of the text. The base model's own description is appended after the
    // closing brace.
    return "DetailsGasStationHighlightedModel_{" +
        "gasStation=" + getGasStation() +
        ", lowestFuelPrice=" + getLowestFuelPrice() +
        ", highestFuelPrice=" + getHighestFuelPrice() +
        ", tankVolume=" + getTankVolume() +
        ", callback=" + getCallback() +
        ", sortType=" + getSortType() +
        "}" + super.toString();
  }
}
