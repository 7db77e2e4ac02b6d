/*
 * Drives the app from its launcher activity through the Host.kt helpers. Each test calls launch(),
 * acts through clicks or the fragments' start helpers, and moves the main looper with idle() or
 * waitUntil. It then reads the current navigation destination with screen(). The token tests check
 * what a separate TokenServer process printed, and the photo test answers the activity's result
 * requests through Robolectric's activity shadow.
 */
package com.altarel.marriage.wedding.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.altarel.marriage.wedding.app.ui.adapter.RegistrationAdapter
import com.altarel.marriage.wedding.app.ui.dialog.AlertDialog
import com.altarel.marriage.wedding.app.ui.fragment.*
import com.google.firebase.iid.FirebaseInstanceId

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Returns -1 when the launch wrote nothing, so that default tells a missing write apart from a
     * stored 0.
     */
    private fun savedPushCount(context: Context) =
        context.getSharedPreferences("SP_WEBVIEW_PREFS", Context.MODE_PRIVATE).getInt("SAVED_PUSH_COUNT", -1)

    @Test
    fun startSavesPushCountAndShowsLogin() {
        val activity = launch("7")
        assertEquals(7, savedPushCount(activity))
        assertTrue(screen(activity) is LoginFragment)
        // The extra is passed as a String. "7" is stored as 7, but the unparseable "seven" is
        // stored as 0, not skipped, since the default -1 would show otherwise.
        assertEquals(0, savedPushCount(launch("seven")))
    }

    @Test
    fun startSendsTokenWithDeviceIdToServer() {
        TokenServer().use { server ->
            launch()
            // getInstance() keeps returning one object whose token is fixed, so this is the same
            // token the activity sent.
            val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
            assertEquals("stored token $token for device $DEVICE_ID", server.awaitLine("stored"))
        }
    }

    @Test
    fun failedTokenUploadIsHandled() {
        // No TokenServer is started here, so the upload fails. Its error arrives off the main
        // thread, which is why the test has to wait.
        launch()
        waitUntil { ShadowLog.getLogsForTag("MainActivity").isNotEmpty() }
        assertEquals("Token upload failed", ShadowLog.getLogsForTag("MainActivity").firstOrNull()?.msg)
    }

    @Test
    fun signInShowsDialogWithoutNavigating() {
        val activity = launch()
        val login = screen(activity) as LoginFragment
        activity.click(R.id.btn_sign_in)
        // The dialog is found in LoginFragment's child fragment manager under AlertDialog's fixed
        // tag. assertSame then shows that no navigation replaced the login screen.
        assertTrue((login.childFragmentManager.findFragmentByTag("AlertDialog") as AlertDialog).requireDialog().isShowing)
        assertSame(login, screen(activity))
    }

    @Test
    fun signUpOpensWizardWhoseLastPageReturnsToLogin() {
        val activity = launch()
        activity.click(R.id.btn_sign_up)
        val pager = (screen(activity) as RegistrationWizardFragment).requireView().findViewById<ViewPager>(R.id.view_pager)
        val adapter = pager.adapter as RegistrationAdapter
        assertEquals(
            listOf(RegOneFragment::class, RegTwoFragment::class, RegThreeFragment::class, RegFourFragment::class),
            (0 until adapter.count).map { adapter.getItem(it)::class }
        )
        // Jumps to index 3, the fourth and last page. idle lets the pager create that page, so
        // findViewById can reach its btn_done.
        pager.currentItem = 3
        idle()
        activity.click(R.id.btn_done)
        assertTrue(screen(activity) is LoginFragment)
    }

    @Test
    fun stepFourPicksPhotoAndDoneReturnsToLogin() {
        val activity = launch()
        // Any view inside the nav host will do here, because findNavController walks up to the
        // NavHostFragment.
        RegFourFragment.start(activity.findViewById(R.id.btn_sign_in))
        idle()
        val profile = activity.findViewById<ImageView>(R.id.iv_profile)
        // Kept so the test can show that a cancelled pick leaves the image untouched.
        val placeholder = profile.drawable
        val shadow = shadowOf(activity)

        activity.click(R.id.btn_select_photo)
        val chooser = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null)
        idle()
        assertSame(placeholder, profile.drawable)

        val photo = File(activity.cacheDir, "photo.png")
        // Writes a real 4x4 PNG into the cache dir, so Picasso has an actual file to decode from
        // the file Uri.
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Clicking the image itself starts a second pick, just as btn_select_photo did.
        profile.performClick()
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Picasso decodes on its own threads and hands finished loads on in batches 200 ms apart.
        waitUntil { profile.drawable is BitmapDrawable }
        // waitUntil returns quietly when its 10 s run out, so this assert is what actually fails a
        // slow or broken load.
        assertTrue(profile.drawable is BitmapDrawable)

        activity.click(R.id.btn_done)
        // Done shows this toast and also navigates back to login.
        assertEquals("Registration completed", ShadowToast.getTextOfLatestToast())
        assertTrue(screen(activity) is LoginFragment)
    }

    @Test
    fun stepStartsShowTheirScreens() {
        val activity = launch()
        val host = activity.findViewById<View>(R.id.nav_host)
        RegOneFragment.start(host)
        idle()
        assertTrue(screen(activity) is RegOneFragment)
        RegThreeFragment.start(host)
        idle()
        assertTrue(screen(activity) is RegThreeFragment)
        // Starting LoginFragment from a step screen brings the login screen back.
        LoginFragment.start(host)
        idle()
        assertTrue(screen(activity) is LoginFragment)
    }
}
