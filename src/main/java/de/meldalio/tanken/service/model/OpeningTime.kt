/*
 * Gson-mapped opening hours for one weekday, with open and close as 24h "HH:mm" strings. "00:00"
 * to "24:00" counts as non-stop and "00:00" to "00:00" as closed.
 */
package de.meldalio.tanken.service.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import de.meldalio.tanken.helpers.TimeHelper

@Keep
data class OpeningTime(
    @SerializedName("day")
    val day: Int = 0,
    @SerializedName("open")
    val open: String? = "",
    @SerializedName("close")
    val close: String? = ""
) {
    /**
     * TextUtils.equals accepts nulls, so a missing time makes both flags false.
     */
    val isNonStop get() = TextUtils.equals(CLOSED_TIME, open) && TextUtils.equals(NON_STOP_TIME, close)
    val isClosed get() = TextUtils.equals(CLOSED_TIME, open) && TextUtils.equals(CLOSED_TIME, close)
    val readableDay get() = TimeHelper.getReadableDay(day)
    val readableHours get() = "$open - $close"

    companion object {
        //all time in 24h format and in string
        private const val CLOSED_TIME = "00:00"
        private const val NON_STOP_TIME = "24:00"
    }
}
