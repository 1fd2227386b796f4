/*
 * Wraps one opening-time row as an Epoxy model. Chained setters store an OpeningTime and a
 * current-day flag on the parent model, and four optional listeners fire on bind, unbind and
 * visibility events. Each data and listener setter calls onMutation first, so values must be set
 * before addTo hands the model to a controller. equals and hashCode cover both values and whether
 * each listener is present, and the bind-time checks compare hashCode against the one taken at add
 * time to catch a model that changed afterwards. reset clears everything so the instance can be
 * filled again.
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
import de.meldalio.tanken.service.model.OpeningTime;

/**
 * Generated model for GasStationBusinessHourModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class GasStationBusinessHourModel_ extends GasStationBusinessHourModel implements GeneratedModel<GasStationBusinessHourModel.Holder>, GasStationBusinessHourModelBuilder {
    /**
     * Optional callback run from handlePostBind after the holder is bound; null means none, and
     * equals and hashCode look only at whether it is set.
     */
    private OnModelBoundListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Optional callback run from unbind after the parent's own unbind.
     */
    private OnModelUnboundListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Optional callback told of each visibility state change before the parent handles it.
     */
    private OnModelVisibilityStateChangedListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Optional callback given the visible sizes and percentages before the parent handles them.
     */
    private OnModelVisibilityChangedListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * Adds the model to the controller, then registers it for debug validation, which records the
     * hashCode that handlePreBind and handlePostBind later compare against.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final GasStationBusinessHourModel.Holder object, final int position) {
        // Fails with this message if the hashCode no longer matches the one recorded at add time,
        // meaning a setter ran after addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The listener runs before the check, so a change that the bind call or the bound listener
     * makes to this model is caught here with the second message.
     */
    @Override
    public void handlePostBind(final GasStationBusinessHourModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public GasStationBusinessHourModel_ onBind(OnModelBoundListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener) {
        // The mutation check comes before the assignment, so a rejected call leaves the old
        // listener in place.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The parent's cleanup runs on the holder first, so the listener only sees a holder that is
     * already unbound.
     */
    @Override
    public void unbind(GasStationBusinessHourModel.Holder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public GasStationBusinessHourModel_ onUnbind(OnModelUnboundListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The listener hears the new state code before the parent reacts to it.
     */
    @Override
    public void onVisibilityStateChanged(int visibilityState, final GasStationBusinessHourModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public GasStationBusinessHourModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Hands the visible height and width, both as values and as percentages, to the listener first
     * and then to the parent.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final GasStationBusinessHourModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public GasStationBusinessHourModel_ onVisibilityChanged(OnModelVisibilityChangedListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Stores the row's OpeningTime through the parent setter after the mutation check; null is
     * allowed and equals only another null.
     */
    @Override
    public GasStationBusinessHourModel_ openingTime(OpeningTime openingTime) {
        onMutation();
        super.setOpeningTime(openingTime);
        return this;
    }

    /**
     * The overload with no arguments reads the value back, so the same name works as setter and
     * getter.
     */
    public OpeningTime openingTime() {
        return super.getOpeningTime();
    }

    /**
     * Boolean rather than boolean, so null is a third state, which equals and hashCode keep apart
     * from false.
     */
    @Override
    public GasStationBusinessHourModel_ currentDay(Boolean currentDay) {
        onMutation();
        super.setCurrentDay(currentDay);
        return this;
    }

    public Boolean currentDay() {
        return super.getCurrentDay();
    }

    /**
     * The id, layout and span overloads forward to the base model and only narrow the return type,
     * so a chain keeps this class's setters in reach.
     */
    @Override
    public GasStationBusinessHourModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    /**
     * Replaces the layout that getDefaultLayout would otherwise supply.
     */
    @Override
    public GasStationBusinessHourModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * show and hide set whether the row is displayed and return this class for chaining.
     */
    @Override
    public GasStationBusinessHourModel_ show() {
        super.show();
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public GasStationBusinessHourModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * Supplies a fresh Holder whenever a new view holder is needed for this model.
     */
    @Override
    protected GasStationBusinessHourModel.Holder createNewHolder() {
        return new GasStationBusinessHourModel.Holder();
    }

    /**
     * Used when layout(int) was never called: the standalone business-hours item layout.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.item_business_hours_stand_alone;
    }

    /**
     * Clears the listeners and both values through the parent setters rather than this class's
     * chained setters, then lets the base reset its own state.
     */
    @Override
    public GasStationBusinessHourModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setOpeningTime(null);
        super.setCurrentDay(null);
        super.reset();
        return this;
    }

    /**
     * Two models are equal when the base comparison passes, each listener is set on both or on
     * neither, and both values match or are both null; two different listener instances therefore
     * still count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GasStationBusinessHourModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        GasStationBusinessHourModel_ that = (GasStationBusinessHourModel_) o;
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
        // Null-safe: a null OpeningTime equals only a null one, otherwise OpeningTime.equals
        // decides.
        if (getOpeningTime() != null ? !getOpeningTime().equals(that.getOpeningTime()) : that.getOpeningTime() != null) {
            return false;
        }
        if (getCurrentDay() != null ? !getCurrentDay().equals(that.getCurrentDay()) : that.getCurrentDay() != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds each part in with the 31 multiplier in the same order as equals, so equal models hash
     * alike; int overflow simply wraps. For example, if super.hashCode() were 0, only the bound
     * listener were set and both values were null, the steps give 1, 31, 961, 29791, 923521,
     * 28629151.
     */
    @Override
    public int hashCode() {
        int _result = super.hashCode();
        // Listeners add only 1 or 0, in line with equals, which looks only at whether they are
        // set.
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getOpeningTime() != null ? getOpeningTime().hashCode() : 0);
        _result = 31 * _result + (getCurrentDay() != null ? getCurrentDay().hashCode() : 0);
        return _result;
    }

    /**
     * Prints both values and then appends the base model's text; null values print as "null".
     */
    @Override
    public String toString() {
        return "GasStationBusinessHourModel_{" +
                "openingTime=" + getOpeningTime() +
                ", currentDay=" + getCurrentDay() +
                "}" + super.toString();
    }
}
