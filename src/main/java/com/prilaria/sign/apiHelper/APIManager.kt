package com.prilaria.sign.apiHelper

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app. The server's address is the system property
 * "sign.api.url", by default the stand-in server on this machine (stubs/.../StubServer.kt).
 */
object APIManager {

    private val apiService: APIServices by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("sign.api.url", "http://127.0.0.1:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(APIServices::class.java)
    }

    fun getAPIService(): APIServices = apiService
}
