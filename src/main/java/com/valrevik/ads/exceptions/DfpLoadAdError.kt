/*
 * Wraps a possibly null Google Mobile Ads LoadAdError as a ValrevikException.
 */
package com.valrevik.ads.exceptions

import com.google.android.gms.ads.LoadAdError

class DfpLoadAdError(val adError: LoadAdError?) : ValrevikException()
