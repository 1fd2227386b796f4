package com.zalnenor.android;

/**
 * Describes an error that occurred in Feed Ad.
 */
public interface FeedAdError {

    /**
     * Returns the error code which can be used to check for different causes. The codes are defined as ints in {@link FeedAdErrorCode}.
     */
    int getErrorCode();

    /**
     * Returns a log-friendly explanation of the error. Should probably not be shown to end user.
     */
    String getErrorMessage();
}
