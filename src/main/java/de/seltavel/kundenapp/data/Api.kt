/*
 * Lazily builds a Retrofit ApiService on an OkHttp client that adds a bearer token to each request
 * when one is available. The token comes from the suspend tokenGetter, which the blocking
 * interceptor calls through runBlocking. If the lookup throws or returns a blank value, the
 * request goes out unchanged. The logger is added after the auth interceptor, and Moshi uses
 * Kotlin reflection to read JSON.
 */
package de.seltavel.kundenapp.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class Api(private val baseUrl: String, private val tokenGetter: suspend () -> String?) {

    private val client by lazy {
        // BASIC logs only request and response lines, not headers or bodies.
        val log = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                val token = runBlocking { runCatching { tokenGetter() }.getOrNull() }
                val req = if (!token.isNullOrBlank()) {
                    chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer $token")
                        .build()
                } else chain.request()
                chain.proceed(req)
            })
            .addInterceptor(log)
            .build()
    }

    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * The client and Retrofit are created on first access to the service, not when Api is
     * constructed.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }
}
