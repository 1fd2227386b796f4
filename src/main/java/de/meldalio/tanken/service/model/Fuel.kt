/*
 * Holds the price data for one fuel kind, read from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and Creator.createFromParcel must keep the same field
 * order, with predictions written as a count followed by each entry.
 */
package de.meldalio.tanken.service.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Fuel(val kind: String? = "", val outdated: Boolean = false, val predictions: List<Prediction> = emptyList(), val price: Float = 0.0f, @SerializedName("timestamp") val timestampSeconds: Long = 0L, @SerializedName("max_price_in_radius") val maxPriceInRadius: Float = INVALID_FUEL_PRICE) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(this.kind)
		dest.writeInt(if (this.outdated) 1 else 0)
		// The count tells createFromParcel how many Prediction entries to read back.
		dest.writeInt(this.predictions.size)
		for (p in this.predictions) {
			p.writeToParcel(dest, flags)
		}
		dest.writeFloat(this.price)
		dest.writeLong(this.timestampSeconds)
		dest.writeFloat(this.maxPriceInRadius)
	}

	class Creator : Parcelable.Creator<Fuel> {
		override fun createFromParcel(source: Parcel): Fuel {
			val kind = source.readString()
			// Any nonzero int reads as true, matching the 1 or 0 written for outdated.
			val outdated = source.readInt() != 0
			val predictionCount = source.readInt()
			val predictions = ArrayList<Prediction>(predictionCount).apply {
				for (i in 0 until predictionCount) {
					val p = Prediction.CREATOR.createFromParcel(source)
					add(p)
				}
			}
			val price = source.readFloat()
			val timestampSeconds = source.readLong()
			val maxPriceInRadius = source.readFloat()
			return Fuel(kind, outdated, predictions, price, timestampSeconds, maxPriceInRadius)
		}

		override fun newArray(size: Int): Array<Fuel?> = arrayOfNulls(size)
	}

	companion object {
		/**
		 * Negative default for maxPriceInRadius, marking it as not set.
		 */
		const val INVALID_FUEL_PRICE = -1.0f
		@JvmField
		val CREATOR: Parcelable.Creator<Fuel> = Creator()
	}
}
