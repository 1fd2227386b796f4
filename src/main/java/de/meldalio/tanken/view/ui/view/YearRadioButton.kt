package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * Radio button of the year picker that remembers the year it stands for (0 = latest 12 months).
 */
class YearRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {
    var year: Int = 0
}
