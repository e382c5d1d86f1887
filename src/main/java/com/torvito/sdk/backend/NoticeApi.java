package com.torvito.sdk.backend;

import android.content.Context;

import com.torvito.sdk.backend.model.NoticeResponse;
import com.torvito.sdk.core.App;
import com.torvito.util.PreferenceStore;

public class NoticeApi {
    private static final String NOTICE_RESPONSE = "notice_response";

    // The notice response that the SDK keeps in its preferences (Gson JSON), or null when there is none.
    public static NoticeResponse getNoticeResponse(Context context) {
        String json = new PreferenceStore(context).getString(NOTICE_RESPONSE, "");
        return json.isEmpty() ? null : App.gson().fromJson(json, NoticeResponse.class);
    }
}
