/*
 * Keeps the auth token in the app's preferences DataStore under Prefs.KEY_TOKEN. getToken reads
 * only the current snapshot through first(), and passing null to setToken deletes the key.
 */
package de.seltavel.kundenapp.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AuthStore(private val context: Context) {
    suspend fun getToken(): String? =
        context.dataStore.data.map { p -> p[Prefs.KEY_TOKEN] }.first()

    suspend fun setToken(token: String?) {
        context.dataStore.edit { p ->
            if (token == null) p.remove(Prefs.KEY_TOKEN) else p[Prefs.KEY_TOKEN] = token
        }
    }
}
