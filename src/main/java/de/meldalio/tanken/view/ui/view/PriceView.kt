/*
 * Displays a fuel price across two text views, with all but the last digit in one and the last
 * digit in the other, so each part can have its own text size. The constructor inflates the
 * layout, reads a colour, two text sizes and an optional label from styled attributes, and applies
 * colour and sizes to both views. setPrice then formats the number and prefixes the label. The
 * colour can be changed later, either as a colour int or as a resource.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import de.meldalio.tanken.R
import java.util.Locale

class PriceView : FrameLayout {

    private val priceStart: TextView?
    private val priceEnd: TextView?
    private val label: String?

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_price, this)

        priceStart = findViewById(R.id.price_view_price_start)
        priceEnd = findViewById(R.id.price_view_price_end)

        // PriceView styleable attributes
        context.obtainStyledAttributes(attrs, R.styleable.PriceView).apply {
            // The numeric indices are positions in the PriceView styleable array: 0 label, 1
            // colour, 2 end size, 3 start size; each value falls back to a resource default when
            // the attribute is absent.
            val textColor = getColor(
                    1,
                    ContextCompat.getColor(context, R.color.on_surface_black)
            )

            val textPriceStart = getDimension(
                    3,
                    context.resources.getDimension(R.dimen.price_view_text_size_start_large)
            )

            val textPriceEnd = getDimension(
                    2,
                    context.resources.getDimension(R.dimen.price_view_text_size_end_large)
            )
            
            // Null when no label attribute is set; setPrice then shows the bare price.
            label = getString(0)

            // Every value is read before recycling, and the code below only uses the local copies,
            // not the TypedArray.
            recycle()

            priceStart?.apply {
                setTextColor(textColor)
                // getDimension already returns pixels, so the size is applied in px to avoid
                // scaling it a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textPriceStart)
            }

            priceEnd?.apply {
                setTextColor(textColor)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textPriceEnd)
            }

        }

    }

    fun setPrice(price: Float) {

        // Example: 1.789f formatted with the German locale gives "1,789", so the start is "1,78"
        // and the end is "9"; a label "Super" makes the start "Super 1,78". A zero or negative
        // price leaves only the label and empties the end.
        if (price > 0) {
            val priceText = String.format(Locale.GERMANY, "%.3f", price)
            val priceTextStart = priceText.substring(0, priceText.length -1)
            val priceTextEnd = priceText.substring(priceText.length-1, priceText.length )
            priceStart?.text = label?.let { "$it $priceTextStart" } ?: priceTextStart
            priceEnd?.text = priceTextEnd
        } else {
            priceStart?.text = label ?: ""
            priceEnd?.text = ""
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        priceStart?.setTextColor(color)
        priceEnd?.setTextColor(color)
    }

    /**
     * Resolves the resource through the view's own context and then delegates to setTextColor.
     */
    fun setTextColorRes(@ColorRes colorRes: Int){
        setTextColor(ContextCompat.getColor(context, colorRes))
    }
}
