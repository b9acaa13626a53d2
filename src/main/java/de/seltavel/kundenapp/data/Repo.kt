package de.seltavel.kundenapp.data

class Repo(
    private val api: ApiService,
    private val authStore: AuthStore
) {
    /**
     * runCatching turns network failures and the failed require into Result.failure.
     */
    suspend fun login(email: String, pass: String): Result<Unit> = runCatching {
        val resp = api.login(LoginReq(email, pass))
        // Rejects ok=false or a blank token before anything is stored.
        require(resp.ok && !resp.token.isNullOrBlank()) { "Login fehlgeschlagen" }
        authStore.setToken(resp.token)
    }

    suspend fun logout() {
        // Logout only clears the stored token; no server call is made.
        authStore.setToken(null)
    }

    suspend fun me(): MeResp = api.me()
    suspend fun gestelle(plz: String): List<Gestell> = api.gestelle(plz)
    suspend fun frei(req: FreiReq): OkResp = api.frei(req)

    /**
     * Reports the rack free at the customer's PLZ; false when me() or frei.php refuses, or the call fails.
     */
    suspend fun createFreimeldung(nrVm: Int, freiAb: String, note: String?): Boolean = runCatching {
        frei(FreiReq(nrVm, freiAb, me().plz.orEmpty(), note)).ok
    }.getOrDefault(false)

    suspend fun token(): String? = authStore.getToken()
}
