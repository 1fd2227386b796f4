/*
 * AdModel_ is an Epoxy model for an ad list item that extends AdModel. It adds chainable setters
 * for the publisher slot name, gas station id, sort order and ad delay, plus optional bind, unbind
 * and visibility listeners. Every property and listener setter calls onMutation before writing,
 * and the bind hooks check that the model has not changed since it was added to a controller.
 * equals and hashCode decide whether Epoxy treats a new model as changed when it diffs lists.
 * reset returns every added field to null before the base reset.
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
import de.meldalio.tanken.service.model.ProfileSort;

public class AdModel_ extends AdModel implements GeneratedModel<AdModel.Holder>, AdModelBuilder {
  /**
   * Each listener is optional; null means nothing is called for that event.
   */
  private OnModelBoundListener<AdModel_, Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<AdModel_, Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<AdModel_, Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<AdModel_, Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // This records the model's state when it is added, so validateStateHasNotChangedSinceAdded can
    // later detect changes.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final Holder dataBindingHolder, final int position) {
    // Binding fails with this message if a property was changed after addTo.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final Holder object, int position) {
    // The bound listener runs before the check below, so a listener that mutates the model is
    // caught too.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public AdModel_ onBind(OnModelBoundListener<AdModel_, Holder> listener) {
    // onMutation must run before the field is written, so Epoxy can reject changes to a model that
    // is already added.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(Holder dataBindingHolder) {
    // The base unbind runs first and the listener second; the visibility callbacks below use the
    // opposite order.
    super.unbind(dataBindingHolder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, dataBindingHolder);
    }
  }

  @Override
  public AdModel_ onUnbind(OnModelUnboundListener<AdModel_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final Holder dataBindingHolder) {
    // Here the listener is notified before AdModel's own handling.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, dataBindingHolder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, dataBindingHolder);
  }

  @Override
  public AdModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AdModel_, Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final Holder dataBindingHolder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, dataBindingHolder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, dataBindingHolder);
  }

  @Override
  public AdModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AdModel_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AdModel_ publisherSlotName(String publisherSlotName) {
    onMutation();
    // The value is stored through AdModel's setter; the no-argument overload below reads it back.
    super.setPublisherSlotName(publisherSlotName);
    return this;
  }

  /**
   * This getter has the same name as the setter and differs only by taking no argument.
   */
  public String publisherSlotName() {
    return super.getPublisherSlotName();
  }

  @Override
  public AdModel_ gasStationId(String gasStationId) {
    onMutation();
    super.setGasStationId(gasStationId);
    return this;
  }

  public String gasStationId() {
    return super.getGasStationId();
  }

  @Override
  public AdModel_ sortBy(ProfileSort sortBy) {
    onMutation();
    super.setSortBy(sortBy);
    return this;
  }

  public ProfileSort sortBy() {
    return super.getSortBy();
  }

  @Override
  public AdModel_ adDelay(Long adDelay) {
    onMutation();
    super.setAdDelay(adDelay);
    return this;
  }

  public Long adDelay() {
    return super.getAdDelay();
  }

  @Override
  public AdModel_ id(long id) {
    // The id, layout, spanSizeOverride, show and hide overloads only pass through to the base
    // class and narrow the return type to AdModel_, so chained calls keep this type.
    super.id(id);
    return this;
  }

  @Override
  public AdModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AdModel_ id(long firstId, long secondId) {
    super.id(firstId, secondId);
    return this;
  }

  @Override
  public AdModel_ id(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public AdModel_ id(CharSequence firstId, CharSequence... otherIds) {
    super.id(firstId, otherIds);
    return this;
  }

  @Override
  public AdModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public AdModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public AdModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public AdModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AdModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public AdModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected Holder createNewHolder() {
    // Each new view gets its own Holder.
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used unless layout(int) sets another one.
    return R.layout.list_item_ad;
  }

  @Override
  public AdModel_ reset() {
    // After reset, every getter in this class returns null, including sortBy() and adDelay(), so
    // bind code must cope with nulls.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setPublisherSlotName(null);
    super.setGasStationId(null);
    super.setSortBy(null);
    super.setAdDelay(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdModel_)) return false;
    if (!super.equals(o)) return false;
    AdModel_ that = (AdModel_) o;
    // Listeners count only by whether they are set, so two models with different non-null
    // listeners compare equal.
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
    if (getPublisherSlotName() != null ? !getPublisherSlotName().equals(that.getPublisherSlotName()) : that.getPublisherSlotName() != null) {
      return false;
    }
    if (getGasStationId() != null ? !getGasStationId().equals(that.getGasStationId()) : that.getGasStationId() != null) {
      return false;
    }
    if (getSortBy() != null ? !getSortBy().equals(that.getSortBy()) : that.getSortBy() != null) {
      return false;
    }
    // adDelay is compared only by whether it is null; for example, delays of 1000L and 2000L
    // compare equal.
    if ((getAdDelay() == null) != (that.getAdDelay() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // hashCode follows equals: listeners and adDelay add 1 or 0. If every added field is null, the
    // result is super.hashCode() times 31 to the eighth power, with int overflow.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getPublisherSlotName() != null ? getPublisherSlotName().hashCode() : 0);
    result = 31 * result + (getGasStationId() != null ? getGasStationId().hashCode() : 0);
    result = 31 * result + (getSortBy() != null ? getSortBy().hashCode() : 0);
    result = 31 * result + (getAdDelay() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The listeners are left out of the text.
    return "AdModel_{" +
        "publisherSlotName=" + getPublisherSlotName() +
        ", gasStationId=" + getGasStationId() +
        ", sortBy=" + getSortBy() +
        ", adDelay=" + getAdDelay() +
        "}" + super.toString();
  }
}
