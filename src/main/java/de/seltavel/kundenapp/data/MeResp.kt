/*
 * Reply from Repo.me; createFreimeldung uses only plz, substituting empty when null.
 */
package de.seltavel.kundenapp.data

data class MeResp(val ok: Boolean, val nr_kd: Int?, val plz: String?)
