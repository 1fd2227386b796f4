/*
 * Base for model classes that check themselves through Sanitizable's sanitize; objects that fail
 * the check are turned into null or dropped from collections.
 */
package net.selsavik.android.lib.datadownloading.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * For own classes that should be sanitized
 * 
 */
public abstract class KwModel implements Sanitizable {

    /**
     * Input that is not a KwModel also yields null.
     */
    public static Object sanitize(final Object result) {
        if (result == null) {
            return null;
        }
        if (result instanceof KwModel) {
            return ((KwModel) result).sanitize() ? result : null;
        } else {
            return null;
        }
    }

    public static void sanitizeModelList(final Collection<? extends KwModel> models) {
        // Iterates over a copy so models can be removed from the original without breaking the
        // loop.
        ArrayList<KwModel> list = new ArrayList<KwModel>();
        list.addAll(models);
        for (KwModel m : list) {
            if (!m.sanitize()) {
                models.remove(m);
            }
        }
    }
}
