/*
 * Declares the DataStore named auth on Context and the key under which the login token is stored.
 */
package de.seltavel.kundenapp.data

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore by preferencesDataStore(name = "auth")

object Prefs {
    val KEY_TOKEN = stringPreferencesKey("token")
}
