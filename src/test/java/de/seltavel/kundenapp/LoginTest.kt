/*
 * Checks the login screen. Valid credentials must store a token and open the list, wrong ones must
 * show an error and store nothing, and the website link must start a view intent.
 */
package de.seltavel.kundenapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    @Test
    fun goodPairStoresTokenAndOpensList() {
        loginToList()
        assertNotNull(token())
    }

    @Test
    fun wrongPairShowsErrorAndStays() {
        login(pass = "falsch")
        waitForText("Login fehlgeschlagen")
        compose.onNodeWithText("Anmeldung").assertIsDisplayed()
        assertNull(token())
    }

    @Test
    fun websiteLinkOpensBrowser() {
        compose.onNodeWithText("zurück zur Webseite").performClick()
        // Robolectric records started activities instead of launching them; this takes the next
        // one from that record.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://www.musterfirma.example"), intent.data)
    }
}
