package de.meldalio.fuelcompanion.remoting;

/**
 * Creates a callback for data requests
 *
 * @param <T> The type you expect for this callback
 */
public interface DataRequestCallback<T> {

    /**
     * This callback is called if the request was successfully. The result is an
     * object of type T. The method is then responsible for handling the result.
     *
     * @param requestId The ID of the request which called this callback
     * @param result    The result of the requested resource
     */
    void onWebServiceResult(String requestId, T result);

    /**
     * This callback is called if the request fails and get an error code
     *
     * @param requestId The ID of the request which cause the failing
     * @param exception The cause/exception of the failing request
     */
    void onWebServiceFailed(String requestId, Throwable exception);
}
