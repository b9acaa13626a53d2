/*
 * Reply to Repo.frei; createFreimeldung returns its ok, or false on failure.
 */
package de.seltavel.kundenapp.data

data class OkResp(val ok: Boolean, val message: String? = null, val error: String? = null)
