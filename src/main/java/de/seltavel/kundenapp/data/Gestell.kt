/*
 * One entry of the list Repo.gestelle returns for a PLZ; every field except nr_vm is nullable.
 */
package de.seltavel.kundenapp.data

/**
 * The last five fields default to null when a constructor call omits them.
 */
data class Gestell(
    val nr_vm: Int,
    val id_beleg_vmalakt: String?,
    val firma_vmalakt: String?,
    val stra_vmalakt: String?,
    val plz_vmalakt: String?,
    val ort_vmalakt: String?,
    val kunde_name: String?,
    val dat_ausl_vmausl: String?,
    val driver_name: String? = null,
    val lagernummer: String? = null,
    val kundennummer: Int? = null,
    val aktuelle_lagerdauer_monate: Int? = null,
    val info: String? = null
)
