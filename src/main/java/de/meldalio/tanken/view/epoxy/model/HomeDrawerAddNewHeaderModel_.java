/*
 * Backs the add-new header row in an Epoxy list: it holds optional lifecycle listeners, forwards
 * the title resource, expanded flag and click listener to the parent model's setters, and supplies
 * the holder and default layout. Every fluent setter that changes row state first calls
 * onMutation, so Epoxy can flag changes made after the model was handed to a controller. addTo
 * records the model's state, and the pre- and post-bind hooks compare the current hashCode against
 * that record. This ties equals and hashCode directly to the check. reset returns the model to its
 * empty state so it can be reused.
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
 * Generated model for HomeDrawerAddNewHeaderModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class HomeDrawerAddNewHeaderModel_ extends HomeDrawerAddNewHeaderModel implements GeneratedModel<HomeDrawerAddNewHeaderModel.Holder>, HomeDrawerAddNewHeaderModelBuilder {
    /**
     * Optional; when null, binding goes ahead without a callback. Only whether it is null counts
     * in equals and hashCode.
     */
    private OnModelBoundListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the state at the moment of adding so the later validation calls have a baseline;
        // it follows super.addTo, which performs the add itself.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerAddNewHeaderModel.Holder object, final int position) {
        // Runs before the view is bound; if the current hashCode differs from the one recorded in
        // addTo, a setter ran after the model entered the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final HomeDrawerAddNewHeaderModel.Holder object, int position) {
        // The bound listener runs before the second check, so a listener that changes this model
        // during binding is caught by that check.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ onBind(OnModelBoundListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener) {
        // Replacing a listener counts as a change, so it goes through the same mutation check as
        // the data setters.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(HomeDrawerAddNewHeaderModel.Holder object) {
        // The listener is told only after the parent's unbind has run on the holder.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ onUnbind(OnModelUnboundListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final HomeDrawerAddNewHeaderModel.Holder object) {
        // Unlike unbind, here the listener is called before the parent's handling.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final HomeDrawerAddNewHeaderModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ titleRes(Integer titleRes) {
        onMutation();
        // Writes through the parent's setter; a null value is kept and later compared with a
        // null-safe equals.
        super.setTitleRes(titleRes);
        return this;
    }

    public Integer titleRes() {
        return super.getTitleRes();
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ expanded(boolean expanded) {
        onMutation();
        super.setExpanded(expanded);
        return this;
    }

    public boolean expanded() {
        return super.getExpanded();
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ onClickListener(View.OnClickListener onClickListener) {
        // Only whether a click listener is set matters for equality, so swapping one non-null
        // listener for another leaves the model equal and does not by itself cause a rebind.
        onMutation();
        super.setOnClickListener(onClickListener);
        return this;
    }

    public View.OnClickListener onClickListener() {
        return super.getOnClickListener();
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ id(long id) {
        // The id overloads pass straight to the base model and only narrow the return type, so a
        // chain keeps the concrete class.
        super.id(id);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ layout(int layoutRes) {
        // A non-zero layout set here takes the place of getDefaultLayout.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ show() {
        // The visibility helpers likewise only narrow the return type.
        super.show();
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected HomeDrawerAddNewHeaderModel.Holder createNewHolder() {
        // Epoxy calls this to get a fresh holder for each newly created view, and that holder is
        // then bound to the view.
        return new HomeDrawerAddNewHeaderModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_list_header_add_new;
    }

    @Override
    public HomeDrawerAddNewHeaderModel_ reset() {
        // Clears the listeners, then the fields through the parent setters directly rather than
        // the fluent ones, so these writes skip onMutation; super.reset then clears the base
        // model's own state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setTitleRes(null);
        super.setExpanded(false);
        super.setOnClickListener(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof rejects other model classes even when they share the same parent, and
        // super.equals then compares the base model's state.
        if (!(o instanceof HomeDrawerAddNewHeaderModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        HomeDrawerAddNewHeaderModel_ that = (HomeDrawerAddNewHeaderModel_) o;
        // Listeners count only by presence: two models with different non-null bound listeners
        // compare equal here.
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
        // Null-safe comparison: two null titles are equal, while a null and a non-null title are
        // not.
        if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
            return false;
        }
        if (getExpanded() != that.getExpanded()) {
            return false;
        }
        if ((getOnClickListener() == null) != (that.getOnClickListener() == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals field for field so that equal models hash alike; each listener adds 1 or
        // 0 by presence. Example: with h from super, no listeners, no title and no click listener,
        // expanded false gives h*31^7. Expanded true gives h*31^7 + 31, because its 1 is
        // multiplied by 31 once more in the final step.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
        _result = 31 * _result + (getExpanded() ? 1 : 0);
        _result = 31 * _result + (getOnClickListener() != null ? 1 : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Only the click listener appears in the text; the four lifecycle listeners are left out.
        // The parent's description follows the closing brace.
        return "HomeDrawerAddNewHeaderModel_{" +
                "titleRes=" + getTitleRes() +
                ", expanded=" + getExpanded() +
                ", onClickListener=" + getOnClickListener() +
                "}" + super.toString();
    }
}
