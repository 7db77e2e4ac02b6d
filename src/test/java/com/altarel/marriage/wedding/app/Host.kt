/*
 * Shared helpers for the Robolectric tests. launch() sets up device state and starts the launcher
 * activity. idle and waitUntil move the main looper, and click and screen act on the navigation
 * host and read it. TokenServer runs the token server as a child process, and tests wait on its
 * output lines. Work posted to the main thread waits until the looper is moved, so tests call idle
 * after any step that navigates or posts.
 */
package com.altarel.marriage.wedding.app

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import com.squareup.picasso.PicassoProvider

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.Closeable
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * launch() writes this as ANDROID_ID, and AppTest expects the server to report the same value.
 */
const val DEVICE_ID = "9774d56d682e549c"

/** Plays Android's part: a device's ANDROID_ID, the manifest's provider, the launcher's intent. */
fun launch(pushCount: String? = null): AppCompatActivity {
    val app = RuntimeEnvironment.getApplication()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    // Asks the package manager for the manifest's launcher activity, so the tests follow whichever
    // activity that is. !! fails at once if there is none.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    pushCount?.let { intent.putExtra("pushCount", it) }
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
    // setup() runs create, start, postCreate, resume and visible, so the first screen is already
    // attached on return.
    return Robolectric.buildActivity(launcher, intent).setup().get() as AppCompatActivity
}

/**
 * Runs every main-looper task that is due now, without moving the looper's clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits up to 10 s for work on other threads, moving the main looper on 200 ms at a time. */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    // Each round sleeps 20 ms of real time and moves the looper 200 ms, so 10 s allow at most
    // about 500 rounds. The function returns silently on timeout.
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}

fun AppCompatActivity.click(id: Int) {
    // idle after the click so that any navigation it started has finished before the caller looks.
    findViewById<View>(id).performClick()
    idle()
}

fun screen(activity: AppCompatActivity) =
    (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).childFragmentManager.primaryNavigationFragment

/** stubs/TokenServer.java in a process of its own, as the README starts it. */
class TokenServer : Closeable {
    /**
     * Runs the Java source file directly with the test's own JDK. The relative path needs the
     * working directory to be the project root, and stderr is inherited so server errors show in
     * the test output.
     */
    private val process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TokenServer.java")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    private val lines = LinkedBlockingQueue<String>()

    init {
        // A daemon thread copies stdout into the queue, so reading never blocks the test thread
        // and the thread cannot keep the JVM alive.
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine(lines::put) }
        // Returns only once the server has printed that it is listening, so no request can race
        // the bind.
        awaitLine("listening")
    }

    /**
     * Lines that lack the prefix are consumed and lost to later calls. Each wait lasts up to 30 s,
     * and a silent server ends it with an error.
     */
    fun awaitLine(prefix: String) = generateSequence {
        lines.poll(30, TimeUnit.SECONDS) ?: error("TokenServer printed no '$prefix'")
    }.first { it.startsWith(prefix) }

    override fun close() = process.destroy()
}
