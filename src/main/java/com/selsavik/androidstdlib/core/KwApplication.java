package com.selsavik.androidstdlib.core;

import android.app.Application;

/**
 * Base Application of the bundled libraries.
 */
public abstract class KwApplication extends Application {
}
