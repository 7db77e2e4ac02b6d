/*
 * Shows the main layout, stores the launching intent's "pushCount" extra in private preferences,
 * and requests a Firebase instance ID token that is sent with the device's Android ID through
 * App.api. The upload subscription lives in compositeDisposable, which onDestroy clears.
 */
package com.altarel.marriage.wedding.app.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.altarel.marriage.wedding.app.R
import com.altarel.marriage.wedding.app.app.App

import io.reactivex.disposables.CompositeDisposable

class MainActivity : AppCompatActivity() {

    /**
     * Collects the upload subscription so onDestroy can dispose of it while it is still pending.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initFirebase()
        // A missing extra becomes "0" and non-numeric text makes toInt throw, so both cases store
        // 0, while "7" stores 7.
        val pushCount = try {
            (intent.getStringExtra("pushCount") ?: "0").toInt()
        } catch (e: Exception) {
            0
        }
        savePushCount(pushCount)
    }

    private fun savePushCount(pushCount:Int) {
        // Same file name as BrowserFragment.saveUrl, so both values share one preference file.
        val sharedPref: SharedPreferences? = getSharedPreferences("SP_WEBVIEW_PREFS", Context.MODE_PRIVATE)
        val editor = sharedPref?.edit()
        editor?.putInt("SAVED_PUSH_COUNT", pushCount)
        editor?.apply()
        editor?.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    private fun initFirebase() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // A failed token request uploads nothing.
                if (!task.isSuccessful) {
                    return
                }
                // A null result sends an empty token.
                val token = task.result?.token ?: ""

                val deviceId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                compositeDisposable.add(App.api
                    .saveNewToken(token, deviceId)
                    .subscribe({}, { Log.w("MainActivity", "Token upload failed", it) }))
            }
        })
    }
}
