// Stand-in for the Facebook SDK share model (social service, not rebuilt): link content made by
// ShareLinkContent.Builder. The app sets no link fields, so the content carries none.
package com.facebook.share.model;

public final class ShareLinkContent {

    private ShareLinkContent() {
    }

    public static final class Builder {
        public Builder() {
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
