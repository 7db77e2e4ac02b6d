/*
 * Posts a token and a device id as form fields to the token path; the Completable finishes without
 * reading a response body.
 */
package com.altarel.marriage.wedding.app.api

import io.reactivex.Completable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Api {

    @FormUrlEncoded
    @POST("token")
    fun saveNewToken(@Field("token") token: String, @Field("deviceId") deviceId: String): Completable
}
