/*
 * Emulates a browser engine for WebViews under Robolectric, keeping one Page per view in a weak
 * map. load() reads the last loadUrl, loadData or loadDataWithBaseURL request from the shadow and
 * acts only when it differs from the stored Page. It then fetches the page over HttpURLConnection
 * or from the assets, and calls onPageStarted, parses the page and calls onPageFinished. Redirects
 * are not followed by the connection but passed through follow(), which offers them to
 * shouldOverrideUrlLoading and otherwise calls loadUrl, so a later load() picks them up. read()
 * turns the HTML into lines of text and absolute links using regular expressions.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command's phone's web engine (under Robolectric a WebView loads nothing): when the app
 * loads a URL (or HTML) into a WebView, it fetches the page with plain HTTP (the app's assets for
 * file:///android_asset/), tells the view's WebViewClient the page started and finished, and keeps
 * the page's visible text and links for the screen. A server's redirect and a tapped link go through
 * the client's shouldOverrideUrlLoading first, as a link a user follows does; a redirect on the same
 * site carries the headers the app loaded the page with (its sign-in token), as the engine's do.
 */
final class WebEngine {

    /** A loaded page: its URL, visible text and links (text, href), and what the app had asked the view for. */
    static final class Page {
        String url;
        final List<String> text = new ArrayList<>();
        final List<String[]> links = new ArrayList<>();
        /**
         * What the shadow reported last, kept so the next load can tell whether the app has asked
         * for something new.
         */
        String askedUrl;
        Object askedData, askedBase;
    }

    /**
     * Weak keys, so a WebView referenced nowhere else drops its page.
     */
    private final Map<WebView, Page> pages = new WeakHashMap<>();

    /** The page shown in the view, or null before it loads anything. */
    Page page(WebView web) {
        return pages.get(web);
    }

    /** Loads the pages of the WebViews under root (shown or not, as an engine loads a hidden view's page). */
    void loadAll(android.view.View root) {
        if (root instanceof WebView) load((WebView) root);
        // Depth-first over all children, without checking visibility.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) loadAll(((android.view.ViewGroup) root).getChildAt(i));
    }

    /** Loads what the app last asked this view for (loadUrl, loadData, loadDataWithBaseURL), once. */
    void load(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        Page old = pages.get(web), page = new Page();
        page.askedUrl = shadow.getLastLoadedUrl();
        page.askedData = shadow.getLastLoadData();
        page.askedBase = shadow.getLastLoadDataWithBaseURL();
        // A URL is new when its string differs; the data records are compared by reference, so a
        // new request object counts as new even with equal content.
        boolean newUrl = page.askedUrl != null && (old == null || !page.askedUrl.equals(old.askedUrl));
        boolean newBase = page.askedBase != null && (old == null || page.askedBase != old.askedBase);
        boolean newData = page.askedData != null && (old == null || page.askedData != old.askedData);
        String html;
        // When several have changed, the URL wins, then data with a base URL, then plain data.
        if (newUrl) {
            page.url = page.askedUrl;
            html = fetch(web, page.url, shadow.getLastAdditionalHttpHeaders());
        } else if (newBase) {
            ShadowWebView.LoadDataWithBaseURL base = (ShadowWebView.LoadDataWithBaseURL) page.askedBase;
            page.url = base.baseUrl == null ? "about:blank" : base.baseUrl;
            html = base.data;
        } else if (newData) {
            page.url = "data:" + ((ShadowWebView.LoadData) page.askedData).mimeType;
            html = ((ShadowWebView.LoadData) page.askedData).data;
        } else {
            // Nothing new: the stored page stays as it is and no client callbacks are repeated.
            return;
        }
        // Stored even for a redirect, so that same askedUrl is not fetched again on the next load.
        pages.put(web, page);
        if (html == null) return;   // redirected: the next page loads instead
        WebViewClient client = shadow.getWebViewClient();
        // The favicon argument is passed as null.
        if (client != null) client.onPageStarted(web, page.url, null);
        read(page, html);
        if (client != null) client.onPageFinished(web, page.url);
    }

    /** The page's body, or an error page's text; null when the server redirected (followed as a link). */
    private String fetch(WebView web, String url, Map<String, String> headers) {
        try {
            if (url.startsWith("file:///android_asset/")) {
                try (InputStream in = web.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // Other non-HTTP schemes, such as mailto:, get a one-line placeholder page.
            if (!url.startsWith("http")) return "(the phone's web engine shows no " + Uri.parse(url).getScheme() + ": page)";
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are handled here, by hand, so the app's client sees each hop.
            http.setInstanceFollowRedirects(false);
            http.setConnectTimeout(5000);
            http.setReadTimeout(10000);
            // The app's extra headers from loadUrl(url, headers) go on this request.
            for (Map.Entry<String, String> h : (headers == null ? Collections.<String, String>emptyMap() : headers).entrySet()) http.setRequestProperty(h.getKey(), h.getValue());
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            // Any 3xx with a Location header; Location is resolved against the current URL, so a
            // relative /next becomes absolute.
            if (code / 100 == 3 && location != null) {
                URL next = new URL(new URL(url), location);
                // as the phone's engine does, the load's own headers go on to a redirect on the same site only
                boolean sameSite = next.getProtocol().equals(new URL(url).getProtocol()) && next.getAuthority().equals(new URL(url).getAuthority());
                follow(web, next.toString(), true, sameSite ? headers : null);
                return null;
            }
            // Error statuses read the error stream, which may be null; the page then shows just
            // the status, for example "(HTTP 404)<br>".
            InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return code >= 400 ? "(HTTP " + code + ")<br>" + body : body;
        } catch (Exception e) {
            // Any failure becomes text on the page rather than an exception, so the test sees it
            // on screen.
            return "(the page did not load: " + e + ")";
        }
    }

    /** A link followed (tapped, or a server's redirect): the app's client may take it, else the view loads it. */
    void follow(WebView web, String href, boolean redirect) {
        follow(web, href, redirect, null);
    }

    private void follow(WebView web, String href, boolean redirect, Map<String, String> headers) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        Uri uri = Uri.parse(href);
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return redirect; }
            // A redirect carries no user gesture; a tapped link does.
            @Override public boolean hasGesture() { return !redirect; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // If the client returns true it has taken the URL, and the view loads nothing.
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            if (headers == null || headers.isEmpty()) web.loadUrl(href);
            else web.loadUrl(href, headers);
        }
    }

    /** The visible text (no tags, scripts or styles), one line a block, and the links with their text. */
    private static void read(Page page, String html) {
        // Drops script, style and head elements and comments, then collapses all whitespace, so
        // the page's own line breaks are gone and only the block tags below make lines.
        html = html.replaceAll("(?is)<(script|style|head)\\b.*?</\\1\\s*>", " ").replaceAll("(?s)<!--.*?-->", " ").replaceAll("\\s+", " ");
        // Only hrefs in quotes are matched; anchors whose text is empty are skipped.
        Matcher a = Pattern.compile("(?is)<a\\b[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a\\s*>").matcher(html);
        while (a.find()) {
            String text = plain(a.group(2)).trim();
            if (!text.isEmpty()) {
                String href;
                try {
                    // Relative hrefs resolve against the page URL; when that throws, as for an
                    // about:blank or data: page URL, the raw href is kept.
                    href = new URL(new URL(page.url), plain(a.group(1))).toString();
                } catch (Exception e) {
                    href = plain(a.group(1));
                }
                page.links.add(new String[]{text, href});
            }
        }
        // Opening and closing block tags become newlines and table cells become spaces; br has
        // only an opening form.
        String text = html.replaceAll("(?i)<(br|p|div|h\\d|li|tr|table|ul|ol|section|article|header|footer|form|button)\\b[^>]*>", "\n")
                .replaceAll("(?i)</(p|div|h\\d|li|tr|table|ul|ol|section|article|header|footer|form|button)\\s*>", "\n")
                .replaceAll("(?i)<t[dh]\\b[^>]*>", " ");
        for (String line : plain(text).split("\n")) {
            line = line.replaceAll("[ \\t\\u00a0]+", " ").trim();
            if (!line.isEmpty()) page.text.add(line);
        }
    }

    /**
     * Strips tags and decodes a few entities, with &amp; last, so "&amp;lt;" becomes the text
     * "&lt;" rather than "<".
     */
    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").replaceAll("[ \\t\\r]+", " ");
    }
}
