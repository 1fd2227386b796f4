package de.meldalio.fuelcompanion.remoting.common;

/**
 * Represents a callback.
 * @param <T> the type of the data to transport.
 */
public interface Callback<T> {
    /**
     * Called when the submitted task succeeded.
     * @param t The data you want to deliver back to the UI-Thread
     */
    void onSuccess(T t);

    /**
     * Called when the submitted task did not succeed.
     * @param errorMessage The error message as a human readable String
     */
    void onFailed(String errorMessage);
}
