/*
 * Uses the Host.kt helpers. use destroys the TokenServer process even if launch throws. awaitLine
 * keeps the run open until the server reports the upload, or fails after 30 s of silence.
 */
package com.altarel.marriage.wedding.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start in its host, not a test (README: `mvn -q test -Dtest=AppStart`): runs the
 * server stand-in, launches the app as its launcher would and prints what opened.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        TokenServer().use { server ->
            val activity = launch()
            println("Started ${activity.javaClass.simpleName}, showing: ${screen(activity)?.javaClass?.simpleName}")
            println("TokenServer: ${server.awaitLine("stored")}")
        }
    }
}
