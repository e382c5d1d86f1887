/*
 * An event-logging hook whose body is empty, so each call records nothing and returns at once.
 */
package com.ixtarel.sdk.utils;

import java.util.Map;

public class EventLogger {

    public static void logEvent(final String eventName,
                                final Map<String,String> cteKey2Value ){
    }
}
