/*
 * Lists the backend's four endpoints as suspend Retrofit calls. Their paths are resolved against
 * Api's baseUrl, and bodies and replies are converted by Moshi.
 */
package de.seltavel.kundenapp.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @GET("k-gestelle.php")
    suspend fun gestelle(@Query("plz") plz: String): List<Gestell>

    @POST("frei.php")
    suspend fun frei(@Body body: FreiReq): OkResp

    @POST("auth/login.php")
    suspend fun login(@Body body: LoginReq): LoginResp

    @GET("auth/me.php")
    suspend fun me(): MeResp
}
