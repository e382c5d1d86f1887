/*
 * The two failure kinds a Result can carry: network failure or offline.
 */
package com.torvito.sdk.core;

public enum Error {
    NETWORK,
    OFFLINE
}
