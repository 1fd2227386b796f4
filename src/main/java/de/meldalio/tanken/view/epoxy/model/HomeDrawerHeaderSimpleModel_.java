/*
 * Lets an Epoxy controller set up, bind and diff the simple drawer header row through chained
 * calls that each return the same instance. The controller sets titleRes and optional listeners
 * before adding the model; adding it stores a snapshot of its state, and each bind compares the
 * model against that snapshot. The four listener fields are read during bind, unbind and the two
 * visibility callbacks. equals and hashCode decide whether a rebuilt model counts as changed, so
 * they must cover the same fields in the same way.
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

/**
 * Generated model for HomeDrawerHeaderSimpleModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class HomeDrawerHeaderSimpleModel_ extends HomeDrawerHeaderSimpleModel implements GeneratedModel<HomeDrawerHeaderSimpleModel.Holder>, HomeDrawerHeaderSimpleModelBuilder {
    /**
     * Optional callback run after each bind; null means none. equals and hashCode only look at
     * whether it is set, so swapping one non-null listener for another does not mark the model as
     * changed.
     */
    private OnModelBoundListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Optional callback run after the superclass unbind has finished; null means none.
     */
    private OnModelUnboundListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Optional listener told of each visibility state change before the superclass handles it.
     */
    private OnModelVisibilityStateChangedListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Optional listener given the visible fractions and pixel sizes before the superclass sees
     * them.
     */
    private OnModelVisibilityChangedListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * Hands the actual add to the superclass, then lets Epoxy store the model's current state so
     * that the bind checks can detect changes made after adding.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Runs before the holder is bound. If the model's hash code no longer matches the one stored
     * at add time, Epoxy reports this message with the position.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerHeaderSimpleModel.Holder object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound listener runs before the state is checked again, so a change that the listener or
     * the bind code makes to the model is reported under the during-bind message.
     */
    @Override
    public void handlePostBind(final HomeDrawerHeaderSimpleModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * onMutation runs before the field is written, so the mutation guard applies before the
     * listener changes. Passing null removes the listener.
     */
    @Override
    public HomeDrawerHeaderSimpleModel_ onBind(OnModelBoundListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The superclass unbind runs first, so the listener receives the holder after the model's own
     * unbind work is done.
     */
    @Override
    public void unbind(HomeDrawerHeaderSimpleModel.Holder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    /**
     * Same mutation guard as onBind; null removes the unbind listener.
     */
    @Override
    public HomeDrawerHeaderSimpleModel_ onUnbind(OnModelUnboundListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The listener sees each state value before the superclass handles it.
     */
    @Override
    public void onVisibilityStateChanged(int visibilityState, final HomeDrawerHeaderSimpleModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    /**
     * Registers or clears the state listener behind the same mutation guard.
     */
    @Override
    public HomeDrawerHeaderSimpleModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Passes the four measurements to the listener unchanged, then to the superclass.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final HomeDrawerHeaderSimpleModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Stores the title string resource through the superclass setter after the mutation guard.
     * null is kept as is, and in equals it only matches another null.
     */
    @Override
    public HomeDrawerHeaderSimpleModel_ titleRes(Integer titleRes) {
        onMutation();
        super.setTitleRes(titleRes);
        return this;
    }

    /**
     * No-argument reader with the same name as the setter, so setup and reads share one name.
     */
    public Integer titleRes() {
        return super.getTitleRes();
    }

    /**
     * This override and the other id, layout, span and show overloads below only delegate and
     * narrow the return type to this class, so a chain can still reach titleRes. Any rules on
     * changing these values belong to the superclass.
     */
    @Override
    public HomeDrawerHeaderSimpleModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ show() {
        super.show();
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeDrawerHeaderSimpleModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * Epoxy calls this when it needs a fresh holder for a new view of this row type.
     */
    @Override
    protected HomeDrawerHeaderSimpleModel.Holder createNewHolder() {
        return new HomeDrawerHeaderSimpleModel.Holder();
    }

    /**
     * Layout used unless a layout() call sets a different one.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.item_drawer_header_simple;
    }

    /**
     * Clears the four listeners and titleRes before the superclass reset, so a reused instance
     * compares equal to a new one. These setters are called on super directly and skip the
     * onMutation guard.
     */
    @Override
    public HomeDrawerHeaderSimpleModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setTitleRes(null);
        super.reset();
        return this;
    }

    /**
     * Two models are equal when their superclass state matches, each listener is either set in
     * both or missing in both, and titleRes is equal or null in both. Epoxy's diff uses this
     * result to decide whether the row must be rebound.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HomeDrawerHeaderSimpleModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        HomeDrawerHeaderSimpleModel_ that = (HomeDrawerHeaderSimpleModel_) o;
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
        if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors equals: each set listener adds 1, and titleRes adds its own hash. Example: with
     * superclass hash 0, only the bind listener set and titleRes null, the steps give 1, 31, 961,
     * 29791 and then 923521. Overflow in int simply wraps around.
     */
    @Override
    public int hashCode() {
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
        return _result;
    }

    /**
     * Lists titleRes, then appends the superclass description.
     */
    @Override
    public String toString() {
        return "HomeDrawerHeaderSimpleModel_{" +
                "titleRes=" + getTitleRes() +
                "}" + super.toString();
    }
}
