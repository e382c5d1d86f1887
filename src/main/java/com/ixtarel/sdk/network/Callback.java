/*
 * A single-method listener through which asynchronous work hands back its result of type T.
 */
package com.ixtarel.sdk.network;

public interface Callback<T> {
    void onResult(T result);
}
