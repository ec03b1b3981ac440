/*
 * Reads and writes the drafts JSON, the drafts red-point flag and the user token under fixed keys
 * in one private preferences file, which tests open by FILE_NAME to seed values.
 */
package com.welvolor.fishing.common.utils.helper.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps between starts, in one preferences file.
 */
public class SharedPreferenceUtil {
    /**
     * Public so that other code can open the same file and write the same keys directly.
     */
    public static final String FILE_NAME = "fishing";
    private static final String DRAFTS_LIST_JSON = "drafts_list_json";
    private static final String DRAFTS_RED_POINT_VISIBLE = "drafts_red_point_visible";
    private static final String USER_TOKEN = "user_token";

    private final SharedPreferences preferences;

    public SharedPreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored drafts as JSON, or "" when there are none.
     */
    public String getDraftsListJson() {
        return preferences.getString(DRAFTS_LIST_JSON, "");
    }

    public void setDraftsListJson(String json) {
        // apply writes to disk in the background, so a read right after sees the new value even if
        // the disk write has not finished.
        preferences.edit().putString(DRAFTS_LIST_JSON, json).apply();
    }

    public void setDraftsRedPointIsVisible(boolean visible) {
        preferences.edit().putBoolean(DRAFTS_RED_POINT_VISIBLE, visible).apply();
    }

    public String getUserToken() {
        // Returns an empty string when no token was stored.
        return preferences.getString(USER_TOKEN, "");
    }
}
