/*
 * Receives ad lifecycle events forwarded by GamBidManager. Load failures arrive as
 * ValrevikException.
 */
package com.valrevik.ads.bidding.gam

import com.valrevik.ads.exceptions.ValrevikException

interface IGamEventListener {
    fun onAdClosed()

    fun onAdFailedToLoad(error: ValrevikException)

    fun onAdOpened()

    fun onAdLoaded()

    fun onAdClicked()

    fun onAdImpression()
}
