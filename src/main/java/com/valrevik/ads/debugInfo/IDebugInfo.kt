/*
 * Describes the ad data the debug panel shows through toString.
 */
package com.valrevik.ads.debugInfo

import com.valrevik.ads.formats.AdSourceInfo

interface IDebugInfo {
    fun getAdSourceInfo(): AdSourceInfo
    fun getPublisherCallString(): String
    fun getServedInTime(): Int
    override fun toString(): String
}
