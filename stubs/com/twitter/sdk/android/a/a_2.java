// Stand-in for the Twitter Kit tweet composer (social service, not rebuilt), under the obfuscated
// names the app uses: a_2 = the composer, a_2.a_3 = its Builder, d() = show(). No composer is
// opened; a share keeps the context it came from, readable through getLastShare().
package com.twitter.sdk.android.a;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class a_2 {

    private static a_3 lastShare;

    private a_2() {
    }

    public static synchronized a_3 getLastShare() {
        return lastShare;
    }

    public static final class a_3 {
        private final WeakReference<Context> context;

        public a_3(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = new WeakReference<>(context);
        }

        /** Shows the composer: here the share is kept as the last one. */
        public void d() {
            synchronized (a_2.class) {
                lastShare = this;
            }
        }

        public Context getContext() {
            return context.get();
        }
    }
}
