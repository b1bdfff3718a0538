/*
 * Controls page loading and navigation for MainActivity's WebView. It hides the loader once a page
 * finishes and shows the activity's error screen for main-frame network failures and for HTTP 403
 * or any 5xx status. Pages with SSL errors are cancelled. For links, http(s) URLs with an empty
 * host, the current host or an .onrender.com host load inside the WebView. Allowed hosts and
 * storage links open in a Custom Tab, and any other http(s) host also stays in the WebView.
 * Non-http schemes are handed to other apps.
 */
package net;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import com.evrinor.casino.MainActivity;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        View loaderView = this.activity.loader;
        if (loaderView != null) {
            // The loader disappears once any page finishes.
            loaderView.setVisibility(View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("loader");
            throw null;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "error");
        // Failures of subresources such as images or scripts are ignored; only the main document
        // triggers the error screen.
        if (request.isForMainFrame()) {
            MainActivity.showLoadError(this.activity);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(errorResponse, "errorResponse");
        if (!request.isForMainFrame()) {
            return;
        }
        int statusCode = errorResponse.getStatusCode();
        // For example, a 404 leaves the page as shown, while 403, 500 or 503 switch to the error
        // screen.
        if (statusCode == 403 || statusCode >= 500) {
            MainActivity.showLoadError(this.activity);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(error, "error");
        // Cancelling aborts the load; no error screen is shown from here.
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean isAllowedHost;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        String lowerScheme;
        if (scheme == null) {
            lowerScheme = null;
        } else {
            lowerScheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
        }
        // A URL without a scheme fails this test and goes to the external-intent branch below.
        if (Intrinsics.areEqual(lowerScheme, "http") || Intrinsics.areEqual(lowerScheme, "https")) {
            String urlString = url.toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "toString(...)");
            String host = url.getHost();
            String lowerHost;
            if (host == null) {
                lowerHost = null;
            } else {
                lowerHost = host.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
            }
            if (lowerHost == null) {
                lowerHost = "";
            }
            // An empty host, the current host or any .onrender.com host skips all checks and falls
            // through to return false, so it loads in place.
            if (lowerHost.length() != 0 && !lowerHost.equals(this.activity.currentHost) && !lowerHost.endsWith(".onrender.com")) {
                List<String> hosts = MainActivity.allowedHosts;
                matchHosts:
                {
                    if (hosts == null || !hosts.isEmpty()) {
                        // A host matches an entry exactly or as a subdomain. With entry
                        // "pay.example", both "pay.example" and "a.pay.example" match, but
                        // "xpay.example" does not, because of the leading dot.
                        for (String allowedHost : hosts) {
                            if (!lowerHost.equals(allowedHost)) {
                                String suffix = "." + allowedHost;
                                Intrinsics.checkNotNullParameter(suffix, "suffix");
                                if (!lowerHost.endsWith(suffix)) {
                                    continue;
                                }
                            }
                            isAllowedHost = true;
                            break matchHosts;
                        }
                    }
                    isAllowedHost = false;
                }
                // Storage links need a host ending in "supabase.co" and "/storage/" anywhere in
                // the full URL string.
                boolean isStorageLink = lowerHost.endsWith("supabase.co") && urlString.indexOf("/storage/", 0) >= 0;
                if (isAllowedHost || isStorageLink) {
                    MainActivity mainActivity = this.activity;
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        // The builder sets the alpha byte to 0xFF, so the toolbar color is opaque.
                        builder.setToolbarColor(Color.parseColor("#100C1F"));
                        CustomTabsIntent tabIntent = builder.build();
                        Uri uri = Uri.parse(urlString);
                        Intent intent = tabIntent.intent;
                        intent.setData(uri);
                        mainActivity.startActivity(intent, null);
                    } catch (Exception e) {
                        try {
                            // If the Custom Tab cannot start, a generic view intent is tried. Its
                            // failure is ignored, and navigation is still reported as handled.
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                        } catch (Exception e2) {
                        }
                    }
                    // Only allowed hosts set reloadOnResume; storage links leave it unchanged.
                    if (isAllowedHost) {
                        mainActivity.reloadOnResume = true;
                    }
                    return true;
                }
            }
            // Returning false lets the WebView load the URL itself.
            return false;
        }
        // Any non-http(s) scheme goes to the system. True is returned even when no app handles it,
        // so the WebView never tries to load it.
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (Exception e) {
        }
        return true;
    }
}
