/*
 * Declares the integer error codes 1 to 8 as constants of an annotation that is kept in class
 * files and can tag parameters, locals, fields and methods holding such a code.
 */
package com.zalnenor.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * See {@link FeedAdError}.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.METHOD})
public @interface FeedAdErrorCode {
    int SDK = 1;
    int CONFIG = 2;
    int PLAYBACK = 3;
    int RESOURCE = 4;
    int AD_NETWORK = 5;
    int CONNECTION = 6;
    int NO_FILL = 7;
    int PARSER = 8;
}
