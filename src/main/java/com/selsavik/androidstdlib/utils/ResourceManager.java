/*
 * Wraps a context's Resources so that dimension and drawable lookups return fallbacks instead of
 * failing when no context was given or the id is negative.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceManager {

    private Context mContext = null;

    private Resources mResources = null;

    public ResourceManager(Context context) {
        mContext = context;
        if (mContext != null) {
            mResources = mContext.getResources();
        }
    }

    public float getDimension(int resourceId) {
        if (null == mResources) {
            // 1.0 is the fallback for both a null context and a negative id, so it cannot be told
            // apart from a real dimension of 1.0.
            return 1.f;
        }

        if (resourceId < 0) {
            return 1.0f;
        }

        return mResources.getDimension(resourceId);
    }

    public Drawable getDrawable(int resourceId) {
        if (null == mResources) {
            return null;
        }

        if (resourceId < 0) {
            return null;
        }

        return mResources.getDrawable(resourceId);
    }
}
