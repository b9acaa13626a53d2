package de.seltavel.kundenapp.data

import androidx.datastore.preferences.core.PreferencesKeys

object Prefs {
    /**
     * DataStore key "token"; renaming it makes previously stored tokens unreadable.
     */
    val KEY_TOKEN = PreferencesKeys.stringKey("token")
}
