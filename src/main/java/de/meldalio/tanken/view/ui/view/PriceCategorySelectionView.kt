/*
 * Offers four switches (all, low, medium and high) for choosing which price categories to show,
 * and reports changes to the three categories through OnPriceCategoryCheckedListener. Every switch
 * sends its changes into onCheckedChanged, which with handleCheck ties them together. Turning all
 * on checks every category, and turning off the last category turns all three back on.
 * Programmatic setChecked calls pass through the same path, so setProfile and the rules themselves
 * can trigger listener calls.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.Profile

class PriceCategorySelectionView : FrameLayout, CompoundButton.OnCheckedChangeListener {

    interface OnPriceCategoryCheckedListener {
        fun onLowChecked(isChecked: Boolean)
        fun onMediumChecked(isChecked: Boolean)
        fun onHighChecked(isChecked: Boolean)
    }

    private var listener: OnPriceCategoryCheckedListener? = null

    private val allLabel: TextView
    private val all: Switch

    private val lowLabel: TextView
    private val low: Switch

    private val mediumLabel: TextView
    private val medium: Switch

    private val highLabel: TextView
    private val high: Switch

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_price_category_selection, this)

        allLabel = findViewById(R.id.price_category_all_label)
        all = findViewById(R.id.price_category_all)
        all.setOnCheckedChangeListener(this)

        lowLabel = findViewById(R.id.price_category_low_label)
        low = findViewById(R.id.price_category_low)
        low.setOnCheckedChangeListener(this)

        mediumLabel = findViewById(R.id.price_category_medium_label)
        medium = findViewById(R.id.price_category_medium)
        medium.setOnCheckedChangeListener(this)

        highLabel = findViewById(R.id.price_category_high_label)
        high = findViewById(R.id.price_category_high)
        high.setOnCheckedChangeListener(this)

        // Index 0 is the first attribute of the PriceCategorySelectionView styleable. If it is
        // absent, the normal text size dimension is used, and the value is applied in pixels.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PriceCategorySelectionView)
        val textSize = typedArray.getDimension(0, context.resources.getDimension(R.dimen.price_category_selection_view_text_size_normal))
        typedArray.recycle()

        allLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        lowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mediumLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    /**
     * Each switch is jumped to its end state so no toggle animation plays. The all switch goes
     * first, so when all three flags are true it checks the categories itself, and the later calls
     * find them already on and fire nothing.
     */
    fun setProfile(profile: Profile) {
        all.setChecked(profile.showPriceCategoryLow && profile.showPriceCategoryMedium && profile.showPriceCategoryHigh)
        all.jumpDrawablesToCurrentState()
        low.setChecked(profile.showPriceCategoryLow)
        low.jumpDrawablesToCurrentState()
        medium.setChecked(profile.showPriceCategoryMedium)
        medium.jumpDrawablesToCurrentState()
        high.setChecked(profile.showPriceCategoryHigh)
        high.jumpDrawablesToCurrentState()
    }

    fun setOnPriceCategoryCheckedListener(listener: OnPriceCategoryCheckedListener) {
        this.listener = listener
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // Turning all on disables it, so the user cannot switch it off directly. It becomes
        // enabled again only when it is turned off, which handleCheck does when a category is
        // turned off.
        if (compoundButton === all) {
            if (isChecked) {
                low.setChecked(true)
                medium.setChecked(true)
                high.setChecked(true)
            }
            all.setEnabled(!isChecked)
        } else if (compoundButton === low) {
            handleCheck(isChecked) {
                listener?.onLowChecked(isChecked)
            }
        } else if (compoundButton === medium) {
            handleCheck(isChecked) {
                listener?.onMediumChecked(isChecked)
            }
        } else if (compoundButton === high) {
            handleCheck(isChecked) {
                listener?.onHighChecked(isChecked)
            }
        }
    }

    /**
     * Runs after a category switch has already changed. For example, with only low on, turning low
     * off leaves none on, so all gets checked, which checks low, medium and high. Their own calls
     * report true for each, and the original false for low is never reported. Turning one off
     * while all is checked unchecks and enables all before reporting.
     */
    private fun handleCheck(isChecked: Boolean, callback: () -> Unit) {
        if (!low.isChecked && !medium.isChecked && !high.isChecked) {
            all.setChecked(true)
        } else {
            if (all.isChecked) {
                if (!isChecked) {
                    all.setChecked(false)
                    all.setEnabled(true)
                }
            } else if (low.isChecked && medium.isChecked && high.isChecked) {
                all.setChecked(true)
            }
            callback.invoke()
        }
    }

}
