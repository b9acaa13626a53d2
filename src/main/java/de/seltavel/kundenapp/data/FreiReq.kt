/*
 * Payload for Repo.frei; createFreimeldung takes plz from me(), blank if missing.
 */
package de.seltavel.kundenapp.data

data class FreiReq(
    val nr_vm: Int,
    val frei_ab: String,
    val plz: String,
    val bemerkung: String?
)
