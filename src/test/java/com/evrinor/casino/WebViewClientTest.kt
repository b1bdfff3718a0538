/*
 * Tests the WebViewClient that MainActivity installs, after launchOnline has resolved to the
 * default URL. It covers page and load errors, SSL errors, link routing and back navigation.
 * route() reports whether the WebView keeps a link and which intent the activity started instead.
 * Gateway links set reloadOnResume, which the next resume acts on once.
 */
package com.evrinor.casino

import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WebViewClientTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun resolve() {
        controller = launchOnline()
        activity = controller.get()
    }

    /**
     * A minimal main-frame or subresource GET request; only its URL and frame flag vary.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private val client get() = activity.webView.webViewClient

    private fun showsLoadError() = activity.messageBox.visibility == View.VISIBLE &&
        activity.messageTitle.text.toString() == activity.getString(R.string.err_load_title)

    private fun httpError(status: Int, mainFrame: Boolean = true): Boolean {
        // Hidden first so the result reflects only this call.
        activity.messageBox.visibility = View.GONE
        client.onReceivedHttpError(activity.webView, request("https://app.example/", mainFrame),
            WebResourceResponse("text/html", "utf-8", status, "status", null, null))
        return showsLoadError()
    }

    /** Whether the WebView keeps the link; the intent the activity started, if any. */
    private fun route(url: String): Pair<Boolean, Intent?> {
        val override = client.shouldOverrideUrlLoading(activity.webView, request(url))
        // An override means the WebView does not load the link; nextStartedActivity is consumed,
        // so each route sees only its own start.
        return Pair(!override, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun pageOutcome() {
        client.onPageFinished(activity.webView, "https://app.example")
        assertEquals(View.GONE, activity.loader.visibility)

        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "failed"
        }
        client.onReceivedError(activity.webView, request("https://app.example/x.js", false), error)
        // A subresource failure leaves the message hidden.
        assertFalse(showsLoadError())
        client.onReceivedError(activity.webView, request("https://app.example/"), error)
        assertTrue(showsLoadError())
        assertEquals(activity.getString(R.string.err_load_sub), activity.messageSub.text.toString())

        // Main-frame 403 and 502 show the load error; 404, or 500 on a subresource, do not.
        assertTrue(httpError(403))
        assertTrue(httpError(502))
        assertFalse(httpError(404))
        assertFalse(httpError(500, mainFrame = false))

        var cancelled = false
        client.onReceivedSslError(activity.webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, @Suppress("DEPRECATION") SslError(SslError.SSL_UNTRUSTED, SslCertificate("app.example", "ca", "", "")))
        // The SSL error is handled by cancelling the load.
        assertTrue(cancelled)
    }

    @Test
    fun gatewayLinkOpensCustomTabAndReloadsDepositRecordOnce() {
        val (kept, intent) = route("https://gateway-a.example/pay?id=1")
        assertFalse(kept)
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("https://gateway-a.example/pay?id=1", intent.dataString)
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"))
        // The custom tab toolbar color is checked as a signed int, hence toInt().
        assertEquals(0xFF100C1F.toInt(), intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0))
        assertTrue(activity.reloadOnResume)

        controller.pause().resume()
        // The first resume after the gateway loads the deposit record page; after another load,
        // the next resume leaves it alone.
        assertEquals("https://app.example/deposit-record", shadowOf(activity.webView).lastLoadedUrl)
        activity.webView.loadUrl("https://app.example/games")
        controller.pause().resume()
        assertEquals("https://app.example/games", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun linkRoutingRules() {
        assertTrue(route("https://pay.gateway-b.example/checkout").second!!.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR"))
        assertTrue(activity.reloadOnResume)
        // Cleared so the storage check below can show that storage links do not set it.
        activity.reloadOnResume = false

        for (url in listOf("https://xgateway-a.example/", "https://APP.example/lobby", "https://demo.onrender.com/", "https://news.example.org/")) {
            // A gateway-like prefix, an uppercase app host, and other sites all stay in the
            // WebView with nothing started.
            assertEquals(url, Pair(true, null), route(url))
        }

        val storage = route("https://abc.supabase.co/storage/v1/object/receipt.png")
        assertFalse(storage.first)
        assertEquals("https://abc.supabase.co/storage/v1/object/receipt.png", storage.second!!.dataString)
        assertFalse(activity.reloadOnResume)
        // Only the storage path leaves the app; the REST path stays in the WebView.
        assertEquals(Pair(true, null), route("https://abc.supabase.co/rest/v1/"))

        for (url in listOf("tel:+15550100", "mailto:help@app.example")) {
            val (kept, intent) = route(url)
            assertFalse(kept)
            assertEquals(Intent.ACTION_VIEW, intent!!.action)
            assertEquals(url, intent.dataString)
            // tel and mailto open as plain VIEW intents with no custom tab session.
            assertFalse(intent.hasExtra("android.support.customtabs.extra.SESSION"))
        }
    }

    @Test
    fun backWalksHistoryThenLeaves() {
        shadowOf(activity.webView).setCanGoBack(true)
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        // With history, back goes back once and keeps the activity open.
        assertFalse(activity.isFinishing)

        shadowOf(activity.webView).setCanGoBack(false)
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Without history the activity finishes and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
