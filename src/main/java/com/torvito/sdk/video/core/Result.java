/*
 * The video package's result: an optional Error plus content, which the one-argument constructor
 * leaves null.
 */
package com.torvito.sdk.video.core;

public class Result {
    public final Error error;
    public final String content;

    public Result(Error error) {
        this(error, null);
    }

    public Result(Error error, String content) {
        this.error = error;
        this.content = content;
    }
}
