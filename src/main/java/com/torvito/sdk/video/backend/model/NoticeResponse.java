/*
 * Gson model of the video package's stored notice response: a credential holding an app_key.
 */
package com.torvito.sdk.video.backend.model;

public class NoticeResponse {
    public Credential credential;

    public static class Credential {
        public String app_key;
    }
}
