/*
 * The video package's failure kinds for a Result: network failure or offline.
 */
package com.torvito.sdk.video.core;

public enum Error {
    NETWORK,
    OFFLINE
}
