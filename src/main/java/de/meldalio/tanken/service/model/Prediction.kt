/*
 * Gson-mapped predicted price for a day, made Parcelable by hand so it can travel in Bundles and
 * Intents.
 */
package de.meldalio.tanken.service.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Prediction(
    @SerializedName("day")
    val day: Int = 0,
    @SerializedName("price")
    val price: Float = 0f
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes day then price; createFromParcel must read them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(day)
        dest.writeFloat(price)
    }

    /**
     * The companion must be named CREATOR for Android to find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<Prediction> {
        override fun createFromParcel(parcel: Parcel): Prediction {
            return Prediction(parcel.readInt(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<Prediction?> {
            return arrayOfNulls(size)
        }
    }
}
