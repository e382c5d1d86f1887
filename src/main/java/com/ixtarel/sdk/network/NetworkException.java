/*
 * A checked exception that carries only a message string and no wrapped cause.
 */
package com.ixtarel.sdk.network;

public class NetworkException extends Exception{

    public NetworkException(String message) {
        super(message);
    }
}
