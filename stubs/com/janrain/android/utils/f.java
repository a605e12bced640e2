// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): its small preference store
// (obfuscated name f). Jump's provider sign-in writes the raw provider response under
// "payloadJump"; the app reads it back with f.a().a("payloadJump").
package com.janrain.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.janrain.android.a.LocalAccounts;

public final class f {

    private static final f INSTANCE = new f();

    private f() {
    }

    public static f a() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = LocalAccounts.context();
        return context == null ? null : context.getSharedPreferences("janrain_prefs", Context.MODE_PRIVATE);
    }

    /** The stored value, null when there is none or Jump is not initialised. */
    public String a(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public void a(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
