/*
 * Repo.login accepts this reply only when ok is true and token is non-blank.
 */
package de.seltavel.kundenapp.data

data class LoginResp(val ok: Boolean, val token: String?)
