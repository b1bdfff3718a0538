/*
 * Provides shared threading helpers and a blocking GET that returns the response body as text.
 * executor is one worker thread, so submitted tasks run one at a time in submission order, and
 * mainHandler posts work to the main looper. fetchJson blocks on the network and is meant to run
 * on that executor.
 */
package net

import android.os.Handler
import android.os.Looper

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object HttpUtil {
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /** Returns the body of a successful GET request, or null. */
    @JvmStatic
    fun fetchJson(urlString: String, timeoutMs: Int): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(urlString).openConnection() as HttpURLConnection).apply {
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                requestMethod = "GET"
                useCaches = false
                setRequestProperty("Accept", "application/json")
            }
            // Any status outside 200–299, for example 404, returns null without reading the body.
            if (conn.responseCode !in 200..299) return null
            conn.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // Malformed URLs, timeouts and I/O failures all end as null.
            null
        } finally {
            // Runs on every path, including the early return above.
            conn?.disconnect()
        }
    }
}
