/*
 * Runs the app's single WebView screen. onCreate wires the views, window insets, WebView settings,
 * cookies and clients, then calls checkNetworkAndLoad. That method either shows the offline
 * message or queues a LiveUrlResolver on HttpUtil's shared executor. File upload spans several
 * callbacks: launchChooser stores a camera output uri, onRequestPermissionsResult relaunches the
 * intent saved in pendingChooserIntent, and onActivityResult answers and clears filePathCallback.
 * Retry, the offline branch and showLoadError switch between the loader and messageBox by setting
 * one visible and the other gone.
 */
package com.evrinor.casino

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat

import net.ActivityHolder
import net.HttpUtil
import net.LiveUrlResolver
import net.MainChromeClient
import net.MainWebViewClient
import net.ReloadClickListener
import net.WindowInsetsListener

import java.io.File

class MainActivity : Activity() {

    companion object {
        /**
         * Appended to baseUrl in onResume, so a base of B loads B/deposit-record.
         */
        private const val DEPOSIT_HISTORY_PATH = "/deposit-record"
        /**
         * onActivityResult ignores results that carry any other request code.
         */
        private const val FILE_CHOOSER_REQUEST = 1001
        /**
         * onRequestPermissionsResult acts only on this code.
         */
        internal const val CAMERA_PERMISSION_REQUEST = 1002

        @JvmField
        internal val allowedHosts = listOf("gateway-a.example", "gateway-b.example")

        // Shows the load-error message in place of the loader.
        @JvmStatic @JvmName("showLoadError")
        internal fun showLoadError(activity: MainActivity) {
            activity.loader.visibility = View.GONE
            activity.messageTitle.setText(R.string.err_load_title)
            activity.messageSub.setText(R.string.err_load_sub)
            activity.messageBox.visibility = View.VISIBLE
        }
    }

    /**
     * Assigned in onCreate, so reading any of these views before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var webView: WebView
    internal lateinit var loader: LinearLayout
    internal lateinit var messageBox: LinearLayout
    internal lateinit var messageTitle: TextView
    internal lateinit var messageSub: TextView

    @JvmField
    internal var currentHost: String = ""

    // When set, onResume reloads the deposit history page once.
    @JvmField
    internal var reloadOnResume = false

    // Pending callback of the page's file chooser; answered in onActivityResult.
    @JvmField
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Output uri of the camera capture offered in the chooser.
    internal var cameraImageUri: Uri? = null

    // Chooser intent waiting for the camera permission result.
    @JvmField
    internal var pendingChooserIntent: Intent? = null

    /**
     * The result of whichever check runs is compared with PERMISSION_GRANTED. The camera check
     * asks checkPermission for this process's own pid and uid.
     */
    @JvmName("hasCameraPermission")
    internal fun hasCameraPermission(): Boolean =
        (if (Build.VERSION.SDK_INT < 33 &&
            TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA)
        ) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                PackageManager.PERMISSION_GRANTED
            } else {
                PackageManager.PERMISSION_DENIED
            }
        } else {
            checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
        }) == PackageManager.PERMISSION_GRANTED

    // Builds the system chooser, optionally offering a camera capture, and launches it.
    @JvmName("launchChooser")
    internal fun launchChooser(fileIntent: Intent, includeCamera: Boolean) {
        // If the capture file or its FileProvider uri cannot be made, only the camera option is
        // dropped and the chooser still opens with fileIntent.
        val cameraIntent = if (includeCamera) {
            try {
                val captureDir = File(cacheDir, "uploads").apply { mkdirs() }
                // The millisecond timestamp gives each capture its own file under cache/uploads.
                val capturedFile = File(captureDir, "capture_${System.currentTimeMillis()}.jpg")
                val captureUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", capturedFile)
                // Stored so onActivityResult can fall back to it when the camera returns no data
                // uri.
                cameraImageUri = captureUri
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, fileIntent)
            putExtra(Intent.EXTRA_TITLE, "Select")
            if (cameraIntent != null) {
                putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
            }
        }
        try {
            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST)
        } catch (e: Exception) {
            // If no activity can show the chooser, the page's callback gets null so its file input
            // is answered. The callback is then cleared so it is not answered twice.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        setTheme(R.style.Theme_Evrinor)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.web)
        loader = findViewById(R.id.loader)
        messageBox = findViewById(R.id.message)
        messageTitle = findViewById(R.id.messageTitle)
        messageSub = findViewById(R.id.messageSub)

        findViewById<Button>(R.id.retry).setOnClickListener(ReloadClickListener(this))

        // Draw the content behind the system bars.
        // API 30 and above uses the decor-fits call. Older versions need the layout flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // The listener on the root view receives the system bar insets now that content draws
        // behind the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), WindowInsetsListener())

        // Debuggable builds only: allows Chrome debugging of the WebView.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // This colour shows until the page paints its own background.
        webView.setBackgroundColor(Color.parseColor("#100C1F"))

        val s = webView.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        // Allow media autoplay.
        s.mediaPlaybackRequiresUserGesture = false
        s.loadWithOverviewMode = true
        s.useWideViewPort = true
        s.setSupportMultipleWindows(false)
        // Marks requests as coming from the app.
        s.userAgentString = s.userAgentString + " APPSHELL/1.0"
        s.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        cookies.setAcceptThirdPartyCookies(webView, true)

        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainChromeClient(this)

        checkNetworkAndLoad()
    }

    @JvmName("checkNetworkAndLoad")
    internal fun checkNetworkAndLoad() {
        // Resets to the loading state so that a retry from the message box starts from the same
        // state as the first load.
        messageBox.visibility = View.GONE
        loader.visibility = View.VISIBLE

        // Treated as online when the connectivity state cannot be read.
        val online = try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Online only when there is an active network that reports the internet capability.
            // With no active network the null chain compares false.
            cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } catch (e: Exception) {
            true
        }
        if (!online) {
            loader.visibility = View.GONE
            messageTitle.setText(R.string.err_offline_title)
            messageSub.setText(R.string.err_offline_sub)
            messageBox.visibility = View.VISIBLE
            return
        }

        // The resolver runs on HttpUtil's single worker thread, so repeated retries queue and run
        // one after another rather than in parallel.
        val holder = ActivityHolder(this)
        val prefs = getSharedPreferences("evrinor_shell", Context.MODE_PRIVATE)
        HttpUtil.executor.execute(LiveUrlResolver(prefs, holder))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != FILE_CHOOSER_REQUEST) return
        val callback = filePathCallback ?: return
        // Cleared before answering, so a later result finds null and returns early instead of
        // reusing a consumed callback.
        filePathCallback = null
        if (resultCode != RESULT_OK) {
            callback.onReceiveValue(null)
            return
        }
        // Preference order is the single data uri, then every clipData item from a multiple
        // selection, then the camera output. For example, a camera capture with no data yields
        // arrayOf(cameraImageUri). If all three are null, the callback receives null.
        val picked = data?.data?.let { arrayOf(it) }
            ?: data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
            ?: cameraImageUri?.let { arrayOf(it) }
        callback.onReceiveValue(picked)
        cameraImageUri = null
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back first walks the WebView history. Only at its start does the activity handle back
        // itself.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != CAMERA_PERMISSION_REQUEST) return
        // Taken and cleared first so that each permission result launches the chooser at most
        // once. The camera is offered only if the permission is now granted.
        val pending = pendingChooserIntent
        pendingChooserIntent = null
        if (pending == null) return
        launchChooser(pending, hasCameraPermission())
    }

    // Reloads the deposit history once when requested before leaving the app.
    override fun onResume() {
        super.onResume()
        if (!reloadOnResume) return
        // Cleared before loading so the page reloads only once per request.
        reloadOnResume = false
        // With no baseUrl the flag is still consumed and nothing is loaded.
        val base = baseUrl ?: return
        webView.loadUrl("$base$DEPOSIT_HISTORY_PATH")
    }

    /**
     * Not assigned in this class. While it is null, onResume skips the deposit-history reload.
     */
    @JvmField
    internal var baseUrl: String? = null
}
