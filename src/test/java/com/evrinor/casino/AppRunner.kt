/*
 * Robolectric helpers that the launch and client tests share for starting MainActivity.
 * launchOnline fixes the order of calls: mark the network online, start the activity, then wait
 * for the resolver. The network is therefore already marked online when the activity checks it on
 * start. Tests that stay offline call launch alone and never wait.
 */
package com.evrinor.casino

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import net.HttpUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Gives the active network the INTERNET capability, as on a phone that is online. */
fun goOnline() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // The capabilities are attached to whatever network the shadow reports as active, so later
    // capability queries for that network report INTERNET.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Starts MainActivity the way the launcher does. */
fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Waits for the resolver on HttpUtil's executor, then runs what it posted to the main thread. */
fun awaitResolver() {
    // The empty task only runs after the resolver's earlier task if the executor runs tasks in
    // submission order; get() blocks until it does.
    HttpUtil.executor.submit {}.get()
    // Callbacks the resolver posted to the main looper only run when it is idled, so assertions
    // after this see their effects.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts MainActivity on an online network and lets the resolver finish. */
fun launchOnline(): ActivityController<MainActivity> {
    goOnline()
    val controller = launch()
    awaitResolver()
    return controller
}
