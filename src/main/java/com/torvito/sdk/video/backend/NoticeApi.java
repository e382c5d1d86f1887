package com.torvito.sdk.video.backend;

import android.content.Context;

import com.torvito.sdk.video.backend.model.NoticeResponse;
import com.torvito.sdk.video.core.App;
import com.torvito.sdk.video.utils.SharedPreferencesUtil;

public class NoticeApi {
    private static final String NOTICE_RESPONSE = "notice_response";

    // The notice response that the SDK keeps in its preferences (Gson JSON), or null when there is none.
    public static NoticeResponse getNoticeResponse(Context context) {
        String json = new SharedPreferencesUtil(context).getStringValue(NOTICE_RESPONSE, "");
        return json.isEmpty() ? null : App.gson().fromJson(json, NoticeResponse.class);
    }
}
