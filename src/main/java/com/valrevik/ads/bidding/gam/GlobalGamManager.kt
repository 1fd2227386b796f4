/*
 * Holds one process-wide request builder that GamBidManager merges into its own builder.
 */
package com.valrevik.ads.bidding.gam

import com.google.android.gms.ads.admanager.AdManagerAdRequest

object GlobalGamManager {
    var gamAdRequestBuilder: AdManagerAdRequest.Builder = AdManagerAdRequest.Builder()
}
