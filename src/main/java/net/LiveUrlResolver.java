/*
 * Finds a reachable server URL and loads it into the activity's WebView, as two modes of one
 * Runnable. Mode 0 reads the cached URL from SharedPreferences, fetches a fixed config endpoint
 * for a primary URL and a candidate list, and probes each distinct URL until one answers with the
 * expected token. The first match is saved back to the same preference key. Mode 0 then posts a
 * mode-1 instance to HttpUtil.mainHandler, and that instance records the URL and its host on the
 * activity before loading it.
 */
package net;

import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.evrinor.casino.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LiveUrlResolver implements Runnable {
    // 0: resolve the live URL in the background, 1: load the resolved URL in the activity
    public final int kind;
    public final ActivityHolder holder;
    /**
     * Holds SharedPreferences for kind 0 and the URL String for kind 1; run casts it to match
     * kind.
     */
    public final Object value;

    public LiveUrlResolver(SharedPreferences prefs, ActivityHolder holder) {
        this.kind = 0;
        this.holder = holder;
        this.value = prefs;
    }

    /**
     * Built only by kind 0 at the end of its run, carrying the resolved URL to the main handler.
     */
    public LiveUrlResolver(ActivityHolder holder, String url) {
        this.kind = 1;
        this.holder = holder;
        this.value = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // In case 0 this ends up as the cached URL; in the default case it ends up as the
        // lowercased host.
        String str = "";
        ActivityHolder activityHolder = this.holder;
        Object obj = this.value;
        switch (this.kind) {
            case 0: {
                SharedPreferences prefs = (SharedPreferences) obj;
                // A missing key yields "", so str stays empty when nothing was cached.
                String cachedUrl = prefs.getString("evrinor_live_url", "");
                if (cachedUrl != null) {
                    str = cachedUrl;
                }
                List<String> candidates = new ArrayList<>();
                // A null response or any parse failure leaves candidates with whatever was added
                // so far; resolution still continues with the defaults.
                try {
                    String json = HttpUtil.fetchJson("https://backend.example/api/app/config", 6000);
                    if (json != null) {
                        JSONObject config = new JSONObject(json);
                        String configUrl = config.optString("url");
                        Intrinsics.checkNotNull(configUrl);
                        // optString returns "" for a missing key, so an empty value is treated as
                        // absent.
                        if (configUrl.length() <= 0) {
                            configUrl = null;
                        }
                        if (configUrl != null) {
                            candidates.add(configUrl);
                        }
                        JSONArray candidateArray = config.optJSONArray("candidates");
                        if (candidateArray != null) {
                            int length = candidateArray.length();
                            for (int i = 0; i < length; i++) {
                                String candidate = candidateArray.optString(i);
                                Intrinsics.checkNotNull(candidate);
                                if (candidate.length() <= 0) {
                                    candidate = null;
                                }
                                if (candidate != null) {
                                    candidates.add(candidate);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                Set<String> uniqueUrls = new LinkedHashSet<>();
                Collection<String> defaults = Arrays.asList("https://app.example", str);
                Intrinsics.checkNotNullExpressionValue(defaults, "asList(...)");
                List<String> list = new ArrayList<>(candidates.size() + defaults.size());
                list.addAll(defaults);
                list.addAll(candidates);
                Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    String url = it.next();
                    // This skips an empty cached value, so it is never probed.
                    if (url.length() > 0) {
                        uniqueUrls.add(StringsKt.trimEnd(url, '/'));
                    }
                }
                Iterator<String> iterator = uniqueUrls.iterator();
                Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
                String found = null;
                while (iterator.hasNext()) {
                    String candidateUrl = iterator.next();
                    Intrinsics.checkNotNullExpressionValue(candidateUrl, "next(...)");
                    boolean isLive;
                    try {
                        // A URL counts as live only when its own config response has a token field
                        // equal to the expected string. A null response or any exception counts as
                        // not live, and the loop moves on.
                        String json2 = HttpUtil.fetchJson(StringsKt.trimEnd(candidateUrl, '/') + "/api/app/config", 4500);
                        if (json2 != null) {
                            isLive = Intrinsics.areEqual(new JSONObject(json2).optString("token"), "YOUR_APP_TOKEN");
                        } else {
                            isLive = false;
                        }
                    } catch (Exception e) {
                        isLive = false;
                    }
                    if (isLive) {
                        // Persisting the first live URL makes it the cached value that the next
                        // run reads.
                        prefs.edit().putString("evrinor_live_url", candidateUrl).apply();
                        found = candidateUrl;
                        break;
                    }
                }
                String resolved;
                // If no URL is live, the cached URL is used, or the fixed default when nothing was
                // cached.
                if (found == null) {
                    resolved = str;
                    if (str.length() == 0) {
                        resolved = "https://app.example";
                    }
                } else {
                    resolved = found;
                }
                // WebView must be used on the UI thread, so loading is handed to the main handler
                // instead of being done here.
                HttpUtil.mainHandler.post(new LiveUrlResolver(activityHolder, resolved));
                return;
            }
            default: {
                MainActivity activity = activityHolder.activity;
                Intrinsics.checkNotNullParameter((String) obj, "url");
                // currentHost holds the lowercased host, not the full URL. It stays empty if the
                // host is missing or parsing throws.
                activity.baseUrl = (String) obj;
                try {
                    String host = Uri.parse((String) obj).getHost();
                    if (host != null) {
                        String lowerCase = host.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        str = lowerCase;
                    }
                } catch (Exception e) {
                }
                activity.currentHost = str;
                // A null webView raises the uninitialized-property exception instead of loading
                // the page.
                WebView webView = activity.webView;
                if (webView != null) {
                    webView.loadUrl((String) obj);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
        }
    }
}
