/*
 * Concrete Epoxy model that wraps HomeDrawerAddCurrentLocationModel with listener slots, chainable
 * setters and mutation checks. After addTo records the model's state, handlePreBind and
 * handlePostBind each verify that the state is unchanged, and every setter calls onMutation before
 * it writes. The click listener, like the Epoxy lifecycle listeners, counts toward equals and
 * hashCode only by whether it is set. As a result, when one non-null click listener is replaced by
 * another, the model still compares equal to its earlier form.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.R;

/**
 * Generated model for HomeDrawerAddCurrentLocationModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class HomeDrawerAddCurrentLocationModel_ extends HomeDrawerAddCurrentLocationModel implements GeneratedModel<HomeDrawerAddCurrentLocationModel.Holder>, HomeDrawerAddCurrentLocationModelBuilder {
    /**
     * Optional callback run after binding. It counts only as set or unset in equals and hashCode.
     */
    private OnModelBoundListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Optional callback invoked once the base unbind has completed.
     */
    private OnModelUnboundListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Optional visibility state callback, invoked before the base handler.
     */
    private OnModelVisibilityStateChangedListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Optional visible-size callback, invoked before the base handler.
     */
    private OnModelVisibilityChangedListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // Registers first and then records the state that the pre-bind and post-bind checks
        // compare against.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerAddCurrentLocationModel.Holder object, final int position) {
        // Detects setter calls made after the model was added but before it was bound.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final HomeDrawerAddCurrentLocationModel.Holder object, int position) {
        // Because the bound listener runs before validation, any change it makes to the model is
        // reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ onBind(OnModelBoundListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener) {
        // onMutation precedes the assignment so that the change is visible to Epoxy's check on an
        // already-added model.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(HomeDrawerAddCurrentLocationModel.Holder object) {
        // Base unbind first, then the optional listener.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ onUnbind(OnModelUnboundListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener) {
        // The same ordering as onBind: check for mutation, then store.
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final HomeDrawerAddCurrentLocationModel.Holder object) {
        // Notifies the listener before delegating to the base.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener) {
        // The mutation check guards replacing the visibility state listener.
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final HomeDrawerAddCurrentLocationModel.Holder object) {
        // Passes both percentages and both pixel sizes through unchanged.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener) {
        // The mutation check guards replacing the visible-size listener.
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ clickListener(View.OnClickListener clickListener) {
        // Checks for mutation, then stores through the base setter that getClickListener reads.
        onMutation();
        super.setClickListener(clickListener);
        return this;
    }

    /**
     * Returns the stored listener without a mutation check.
     */
    public View.OnClickListener clickListener() {
        return super.getClickListener();
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ id(long id) {
        // The id overloads hand the work to EpoxyModel and only narrow the return type for
        // chaining.
        super.id(id);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ layout(int layoutRes) {
        // Overrides the default layout for this instance only.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ show() {
        // show, show(boolean) and hide are re-typed so that chains keep the concrete class.
        super.show();
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected HomeDrawerAddCurrentLocationModel.Holder createNewHolder() {
        // Supplies a new holder for each view Epoxy creates.
        return new HomeDrawerAddCurrentLocationModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // The default layout, used while layout(int) has not been called.
        return R.layout.item_information;
    }

    @Override
    public HomeDrawerAddCurrentLocationModel_ reset() {
        // Nulls all listeners, including the click listener, before the base reset clears the
        // rest.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setClickListener(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Null and objects of any other class are never equal.
        if (!(o instanceof HomeDrawerAddCurrentLocationModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        HomeDrawerAddCurrentLocationModel_ that = (HomeDrawerAddCurrentLocationModel_) o;
        // The four Epoxy listeners are matched by presence only.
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
        // The click listener is also compared by presence only. A model holding listener A equals
        // one holding listener B as long as the base state matches.
        if ((getClickListener() == null) != (that.getClickListener() == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, every listener contributes only 1 or 0. Example: base hash h
        // with only a click listener set gives h*31^5 + 1 = h*28629151 + 1, wrapping on int
        // overflow.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getClickListener() != null ? 1 : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Prints the click listener object and then the base description; the four Epoxy listeners
        // are omitted.
        return "HomeDrawerAddCurrentLocationModel_{" +
                "clickListener=" + getClickListener() +
                "}" + super.toString();
    }
}
