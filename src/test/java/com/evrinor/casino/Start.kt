/*
 * It asserts nothing, so it passes whatever state the activity reaches. Each println reads the
 * same views and shadows the tests check: loader visibility, the message title and subtitle only
 * while the box is visible, then the WebView's last loaded URL, which prints null if nothing was
 * loaded.
 */
package com.evrinor.casino

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: runs MainActivity under Robolectric on an online network, lets the resolver
 * finish, and prints what the screen shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launchOnline().get()
        println("== MainActivity ==")
        println("loader: " + if (activity.loader.visibility == View.VISIBLE) "shown" else "hidden")
        if (activity.messageBox.visibility == View.VISIBLE) {
            println("message: " + activity.messageTitle.text + " / " + activity.messageSub.text)
        } else {
            println("message: hidden")
        }
        println("WebView loaded: " + shadowOf(activity.webView).lastLoadedUrl)
    }
}
