// Stand-in for the Twitter Kit tweet composer (social service, not rebuilt), under the obfuscated
// names the app uses: a_2 = the composer, a_2.a_3 = its Builder, d() = show(). No composer is
// opened; a share is kept, readable through getLastShare().
package com.twitter.sdk.android.a;

import android.content.Context;

import java.net.URL;

public final class a_2 {

    private static a_3 lastShare;

    private a_2() {
    }

    public static synchronized a_3 getLastShare() {
        return lastShare;
    }

    public static final class a_3 {
        private String text;
        private URL url;

        public a_3(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public a_3 text(String text) {
            this.text = text;
            return this;
        }

        public a_3 url(URL url) {
            this.url = url;
            return this;
        }

        public String getText() {
            return text;
        }

        public URL getUrl() {
            return url;
        }

        /** Shows the composer: here the share is kept as the last one. */
        public void d() {
            synchronized (a_2.class) {
                lastShare = this;
            }
        }
    }
}
