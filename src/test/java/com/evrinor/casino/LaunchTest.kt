/*
 * Tests how MainActivity starts: WebView settings, edge-to-edge insets, the offline message, the
 * retry button, and which start URL it picks. The URL comes from a value cached in the
 * "evrinor_shell" preferences, checked against a loopback server's config endpoint, or else a
 * default. Tests marked online wait for the resolver before asserting.
 */
package com.evrinor.casino

import android.content.Context
import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import android.webkit.CookieManager
import android.webkit.WebSettings
import com.sun.net.httpserver.HttpServer
import net.MainChromeClient
import net.MainWebViewClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** A loopback site whose config endpoint answers with this token. */
    private fun site(token: String): String {
        // Port 0 lets the system pick a free port, which is read back into the returned URL.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/api/app/config") { ex ->
            val body = "{\"token\":\"$token\"}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        s.start()
        server = s
        // No trailing slash, so tests can append slashes to check how the cached value is stored.
        return "http://127.0.0.1:${s.address.port}"
    }

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("evrinor_shell", Context.MODE_PRIVATE)

    @Test
    fun launchSetsUpWebViewAndInsets() {
        val activity = launch().get()
        val web = activity.webView
        val s = web.settings
        assertTrue(s.javaScriptEnabled && s.domStorageEnabled && s.useWideViewPort && s.loadWithOverviewMode)
        assertFalse(s.mediaPlaybackRequiresUserGesture)
        assertTrue(s.userAgentString.endsWith(" APPSHELL/1.0"))
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, s.mixedContentMode)
        assertTrue(CookieManager.getInstance().acceptCookie())
        assertTrue(web.webViewClient is MainWebViewClient)
        assertTrue(shadowOf(web).webChromeClient is MainChromeClient)
        // The window does not fit system windows, so the root pads itself from the insets.
        assertFalse(activity.window.decorFitsSystemWindows())

        val root = activity.findViewById<View>(R.id.root)
        root.dispatchApplyWindowInsets(
            WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 40, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 60))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 500))
                .build()
        )
        // Status bar 40 becomes top padding and navigation bar 60 bottom padding; the 500 IME
        // inset does not enlarge the bottom.
        assertEquals(listOf(0, 40, 0, 60), listOf(root.paddingLeft, root.paddingTop, root.paddingRight, root.paddingBottom))
    }

    @Test
    fun offlineShowsOfflineMessage() {
        // launch() without goOnline leaves no internet capability, so the offline message shows at
        // once.
        val activity = launch().get()
        assertEquals(View.GONE, activity.loader.visibility)
        assertEquals(View.VISIBLE, activity.messageBox.visibility)
        assertEquals(activity.getString(R.string.err_offline_title), activity.messageTitle.text.toString())
        assertEquals(activity.getString(R.string.err_offline_sub), activity.messageSub.text.toString())
    }

    @Test
    fun liveCachedUrlIsLoadedAndKept() {
        val url = site("YOUR_APP_TOKEN")
        prefs().edit().putString("evrinor_live_url", "$url//").commit()
        val activity = launchOnline().get()
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
        // Cached "$url//" is loaded and stored with its trailing slashes removed, and the host
        // comes from it.
        assertEquals(url, activity.baseUrl)
        assertEquals("127.0.0.1", activity.currentHost)
        assertEquals(url, prefs().getString("evrinor_live_url", null))
    }

    @Test
    fun cachedUrlThatDoesNotAnswerIsStillTheFallback() {
        val url = site("OTHER") + "/"
        prefs().edit().putString("evrinor_live_url", url).commit()
        val activity = launchOnline().get()
        // A server answering a different token still leaves the cached URL, trailing slash
        // included, loaded and stored unchanged.
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(url, prefs().getString("evrinor_live_url", null))
    }

    @Test
    fun nothingCachedNorLiveLoadsTheDefault() {
        val activity = launchOnline().get()
        assertEquals("https://app.example", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals("app.example", activity.currentHost)
    }

    @Test
    fun retryHidesMessageAndLoadsAgain() {
        val activity = launch().get()
        assertEquals(View.VISIBLE, activity.messageBox.visibility)
        goOnline()
        activity.findViewById<View>(R.id.retry).performClick()
        assertEquals(View.GONE, activity.messageBox.visibility)
        assertEquals(View.VISIBLE, activity.loader.visibility)
        // Retry already hid the message and showed the loader; awaiting the resolver then loads
        // the default.
        awaitResolver()
        assertEquals("https://app.example", shadowOf(activity.webView).lastLoadedUrl)
    }
}
