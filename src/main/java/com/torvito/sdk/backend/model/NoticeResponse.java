/*
 * Gson model of the stored notice response: a credential holding an app_key.
 */
package com.torvito.sdk.backend.model;

public class NoticeResponse {
    public Credential credential;

    public static class Credential {
        public String app_key;
    }
}
