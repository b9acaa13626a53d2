package de.seltavel.kundenapp.data

/**
 * Request body for api.login.
 */
data class LoginReq(val email: String, val password: String)
