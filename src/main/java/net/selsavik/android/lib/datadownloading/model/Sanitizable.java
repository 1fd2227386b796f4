package net.selsavik.android.lib.datadownloading.model;

/**
 * A parsed model that can tell whether it is usable.
 */
public interface Sanitizable {

	boolean sanitize();
}
