package com.torrara.archive.data.api.config

import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.common.utils.SpUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API services. Every request carries the stored "TOKEN" as header "token".
 */
object RetrofitConfig {

    private var retrofit: Retrofit? = null

    /**
     * The backend address, ending with "/"; the string api_base_url until set. Setting it rebuilds
     * the Retrofit, so services created afterwards use the new address.
     */
    var baseUrl: String = ""
        get() = field.ifEmpty { App.instance.getString(R.string.api_base_url) }
        set(value) {
            field = value
            retrofit = null
        }

    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SpUtil.getString(App.instance, "TOKEN")
                val request = if (token.isNullOrEmpty()) {
                    chain.request()
                } else {
                    chain.request().newBuilder().header("token", token).build()
                }
                chain.proceed(request)
            }
            .build()
    }

    fun <T> createService(service: Class<T>): T {
        val current = retrofit ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }
        return current.create(service)
    }
}
