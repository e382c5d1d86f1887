/*
 * Error-reporting hooks that take an error type, a message, an exception and optionally extra
 * key-value data. Both bodies are empty, so calls record nothing and return immediately.
 */
package com.ixtarel.sdk.utils;

import java.util.Map;

public class LogUtils {

    public static void logError(final String errorType,
                                final String message,
                                final Exception exception){
    }

    public static void logErrorWithData(final String errorType,
                                        final String message,
                                        final Exception exception,
                                        final Map<String,String> data){
    }
}
