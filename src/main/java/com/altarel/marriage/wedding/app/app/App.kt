/*
 * Builds the Retrofit client once, at application start, and keeps it in App.api so that any
 * component created afterwards can call the token endpoint. The base URL is read from a string
 * resource.
 */
package com.altarel.marriage.wedding.app.app

import android.app.Application

import com.altarel.marriage.wedding.app.R
import com.altarel.marriage.wedding.app.api.Api

import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class App : Application() {

    companion object {
        /**
         * This stays unset until onCreate runs, and reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var api: Api
    }

    override fun onCreate() {
        super.onCreate()
        // Requests subscribe on the io scheduler, since Android refuses network on the main thread.
        api = Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(Api::class.java)
    }
}
