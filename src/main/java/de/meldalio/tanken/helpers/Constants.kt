/*
 * Holds fixed app values: ad timing intervals in milliseconds, subscription product ids, a default
 * booking link, and the ids of stations that carry a private-property warning.
 */
package de.meldalio.tanken.helpers

import android.annotation.SuppressLint

@SuppressLint("ConstantLocale")
object Constants {

    @SuppressLint("ConstantLocale")
    const val DEFAULT_ATU_SHOP_LINK = "https://www.workshop.example/terminvereinbarung?cod=DISSTR01034DE"

    const val AD_REFRESH_INTERVAL_MS = 15000L

    const val AD_LOAD_DELAY_MS = 1000L

    //15 мин в миллисек
    const val AD_SHOW_INTERSTITIAL_TIME_DELAY = 15 * 60 * 1000

    const val SUB_PREMIUM_ONE_MONTH = "sub-one-month"

    const val SUB_PREMIUM_SIX_MONTHS = "sub-six-months"

    const val SUB_PREMIUM_TWELVE_MONTHS = "sub-twelve-months"


    @SuppressLint("ConstantLocale")
    val STATIONS_WITH_WARNING_FOR_PRIVATE_PROPERTY =
        listOf("bf6195e7-8da9-11ec-9a7f-a0423f42af06", "2340b69b-abc3-11e1-8a13-00259050a260")

}
