// Stand-in for the Facebook SDK share dialog (social service, not rebuilt): no dialog is shown;
// a share keeps the content it was given and the activity it came from, readable through
// getLastShare().
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.lang.ref.WeakReference;

public final class ShareDialog {

    private static ShareDialog lastShare;

    private final WeakReference<Activity> activity;
    private final ShareLinkContent content;

    private ShareDialog(Activity activity, ShareLinkContent content) {
        this.activity = new WeakReference<>(activity);
        this.content = content;
    }

    public static synchronized void show(Activity activity, ShareLinkContent content) {
        lastShare = new ShareDialog(activity, content);
    }

    public static synchronized ShareDialog getLastShare() {
        return lastShare;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public ShareLinkContent getContent() {
        return content;
    }
}
