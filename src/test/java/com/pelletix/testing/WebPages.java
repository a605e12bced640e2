package com.pelletix.testing;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The pages a WebView shows, as a person reads them (their text, links marked), and a finger's tap
 * on a link, which the page's WebViewClient gets first. Robolectric's WebView loads nothing: the
 * page is the data the app gave it, one of the app's assets or one from the web service stand-in.
 */
final class WebPages {

    private static final String ASSETS = "file:///android_asset/";
    /** The pages loaded, by address: each is loaded once, as the WebView did. */
    private static final Map<String, String> LOADED = new ConcurrentHashMap<>();

    private WebPages() {
    }

    /** The page shown: its address (or "page" for data the app gave it), then its text, a line a block, links as [link text]. */
    static String describe(WebView view) {
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        if (url == null && web.getLastLoadData() == null) {
            return null;
        }
        StringBuilder out = new StringBuilder("[web] ").append(url != null ? url : "page");
        Spanned page = page(view);
        if (page != null) {
            StringBuilder text = new StringBuilder(page);
            URLSpan[] links = page.getSpans(0, page.length(), URLSpan.class);
            Arrays.sort(links, (a, b) -> page.getSpanStart(b) - page.getSpanStart(a));
            for (URLSpan link : links) {
                text.insert(page.getSpanEnd(link), "]").insert(page.getSpanStart(link), "[link ");
            }
            for (String line : text.toString().split("\n")) {
                if (!line.trim().isEmpty()) {
                    out.append("\n    ").append(line.trim());
                }
            }
        }
        return out.toString();
    }

    /** Taps the link with the text on the page shown, as a finger does: its WebViewClient decides, else the page follows it. */
    static void tap(AppDriver driver, String text) {
        String name = text.replace("\"", "");
        View found = driver.shown(v -> v instanceof WebView && link((WebView) v, name) != null);
        if (found == null) {
            throw new AssertionError("no link " + text + " on a page shown");
        }
        WebView view = (WebView) found;
        Uri url = Uri.parse(link(view, name));
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url)); // no client: Android opens the link in the browser
        } else if (!client.shouldOverrideUrlLoading(view, tap(url))) {
            view.loadUrl(url.toString());
        }
        driver.settle();
    }

    /** The address of the link with the text on the page, resolved against the page's own; null if it has none. */
    private static String link(WebView view, String text) {
        Spanned page = page(view);
        for (URLSpan link : page == null ? new URLSpan[0] : page.getSpans(0, page.length(), URLSpan.class)) {
            if (text.equalsIgnoreCase(page.subSequence(page.getSpanStart(link), page.getSpanEnd(link)).toString().trim())) {
                String url = shadowOf(view).getLastLoadedUrl();
                return url == null || Uri.parse(link.getURL()).getScheme() != null ? link.getURL()
                        : url.substring(0, url.lastIndexOf('/') + 1) + link.getURL();
            }
        }
        return null;
    }

    /** The page's body as a person sees it, or null when it could not be loaded. */
    private static Spanned page(WebView view) {
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        String html = url == null ? web.getLastLoadData().data : LOADED.computeIfAbsent(url, address -> load(view, address));
        return html == null ? null : Html.fromHtml(html.replaceAll("(?is)<head.*?</head>|<script.*?</script>", ""), Html.FROM_HTML_MODE_LEGACY);
    }

    /** The page at the address: one of the app's assets, or one from the web (the web service stand-in's); null if it can't be had. */
    private static String load(WebView view, String url) {
        try (InputStream in = url.startsWith(ASSETS) ? view.getContext().getAssets().open(url.substring(ASSETS.length())) : new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** A finger's tap on a link in the page's main frame. */
    private static WebResourceRequest tap(Uri url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
