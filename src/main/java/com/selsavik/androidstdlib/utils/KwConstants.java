package com.selsavik.androidstdlib.utils;

/**
 * Marker for classes of the library that share its constants.
 */
public interface KwConstants {
}
