// Stand-in for the Melsalix ad-integration SDK (promise helper), which is not served; only the members this project calls.
package com.melsalix.androidpromise;

public interface VoidCallbackWithoutPromise<T> {
    void call(T value) throws Exception;
}
