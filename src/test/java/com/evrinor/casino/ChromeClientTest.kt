/*
 * Tests the WebChromeClient that MainActivity installs on its WebView: file upload and page
 * requests for camera access. showChooser hands the client a callback that appends each answer to
 * a list. chooser() reads the chooser intent the activity started, and answer() feeds it a result
 * as the system would. Granting CAMERA decides whether a camera capture is offered, and a new
 * chooser answers any pending one with null.
 */
package com.evrinor.casino

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChromeClientTest {
    private lateinit var activity: MainActivity
    private val pageIntent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    /**
     * Each callback answer in arrival order; a null entry means the page got no files, as on
     * cancel or replacement.
     */
    private val answers = mutableListOf<Array<Uri>?>()

    @Before
    fun start() {
        // Each test gets a new cache dir here, while FileProvider keeps the roots it parsed first.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // Each test starts a fresh activity, so the client and its pending callback never carry
        // over between tests.
        activity = launch().get()
    }

    /**
     * Read through the shadow on every use, because the WebView does not expose the client it was
     * given.
     */
    private val chrome get() = shadowOf(activity.webView).webChromeClient

    /**
     * The list parameter lets a test keep one chooser's answers apart from the shared list.
     */
    private fun showChooser(answers: MutableList<Array<Uri>?> = this.answers) {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            // Returning the shared pageIntent lets chooser() check that this exact intent was
            // wrapped as the chooser's EXTRA_INTENT.
            override fun createIntent() = pageIntent
        }
        // The client must return true, which under the WebChromeClient contract means it will call
        // the callback later.
        assertTrue(chrome.onShowFileChooser(activity.webView, ValueCallback { answers.add(it) }, params))
    }

    private fun grantCamera() = shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)

    /** The started chooser and the camera capture it offers, if any. */
    private fun chooser(): Pair<Intent, Intent?> {
        // Each call consumes one recorded start, so tests call showChooser again before asking for
        // another chooser.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        @Suppress("DEPRECATION")
        assertEquals(pageIntent, started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))
        @Suppress("DEPRECATION")
        val initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)
        // single() fails on more than one initial intent, so at most the camera capture is
        // offered; no array yields null.
        return Pair(started.intent, initial?.single() as Intent?)
    }

    private fun answer(chooser: Intent, resultCode: Int, data: Intent?) =
        shadowOf(activity).receiveResult(chooser, resultCode, data)

    @Test
    fun fileUploadWithCameraPermission() {
        grantCamera()
        showChooser()
        val (intent, camera) = chooser()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera!!.action)
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture writes to a content URI from the app's FileProvider authority rather than to
        // a file path.
        assertEquals("content", output.scheme)
        assertEquals("com.evrinor.casino.fileprovider", output.authority)

        val picked = Uri.parse("content://media/external/images/7")
        answer(intent, Activity.RESULT_OK, Intent().setData(picked))
        // A RESULT_OK whose data URI is the picked image reaches the page as a one-element array.
        assertArrayEquals(arrayOf(picked), answers.single())
    }

    @Test
    fun fileUploadRequestsCameraFirst() {
        /** Checks that CAMERA is asked for and answers as the system's permission dialog does. */
        fun askCamera(result: Int) {
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(MainActivity.CAMERA_PERMISSION_REQUEST, request.requestCode)
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
            // Robolectric records the permission dialog as a started activity; replying with the
            // names and results extras drives the activity's permission result handling.
            val dialog = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.action)
            // The grant is recorded before the reply so a permission check made while handling the
            // result sees it.
            if (result == PackageManager.PERMISSION_GRANTED) grantCamera()
            answer(dialog, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        }
        showChooser()
        askCamera(PackageManager.PERMISSION_DENIED)
        // A denial still opens the chooser, just without the camera entry.
        assertNull(chooser().second)

        showChooser()
        askCamera(PackageManager.PERMISSION_GRANTED)
        val (intent, camera) = chooser()
        @Suppress("DEPRECATION")
        val output = camera!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        answer(intent, Activity.RESULT_OK, null)
        // Index 1, because the second showChooser answered the unanswered first chooser with null
        // at index 0; RESULT_OK with null data returns the capture URI.
        assertArrayEquals(arrayOf(output), answers[1])
    }

    @Test
    fun fileChooserResults() {
        grantCamera()
        val first = mutableListOf<Array<Uri>?>()
        showChooser(first)
        chooser()
        showChooser()
        // Showing a second chooser answered the first callback exactly once, with null.
        assertEquals(listOf<Array<Uri>?>(null), first)

        val a = Uri.parse("content://media/1")
        val b = Uri.parse("content://media/2")
        // Two clip items, a then b, come back to the page in that order.
        val clip = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) }
        answer(chooser().first, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertArrayEquals(arrayOf(a, b), answers.single())

        showChooser()
        answer(chooser().first, Activity.RESULT_CANCELED, null)
        assertEquals(2, answers.size)
        // After the ClipData answer at index 0, RESULT_CANCELED adds null at index 1.
        assertNull(answers[1])
    }

    @Test
    fun webCameraPermission() {
        fun ask(vararg resources: String): Array<String>? {
            // The sentinel separates "no answer" from deny (null), and shows the client answers
            // synchronously.
            var granted: Array<String>? = arrayOf("unanswered")
            chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin(): Uri = Uri.parse("https://app.example")
                override fun getResources() = arrayOf(*resources)
                override fun grant(res: Array<String>) { granted = res }
                override fun deny() { granted = null }
            })
            return granted
        }
        val video = PermissionRequest.RESOURCE_VIDEO_CAPTURE
        val audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE
        // Video capture is denied while the app lacks CAMERA.
        assertNull(ask(video))
        grantCamera()
        // With CAMERA held, a video plus audio request is granted video only; audio alone is
        // denied.
        assertArrayEquals(arrayOf(video), ask(video, audio))
        assertNull(ask(audio))
    }
}
