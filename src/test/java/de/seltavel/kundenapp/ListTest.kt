/*
 * Checks the rack list after login against the StubServer's data. The tests cover that only racks
 * at the customer's PLZ appear, that a refresh drops a rack reported in the meantime, that a card
 * opens its own rack, and that logout clears the token.
 */
package de.seltavel.kundenapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertNull
import org.junit.Test

class ListTest : AppTest() {
    @Test
    fun showsTheOpenRacksOfTheCustomersPlz() {
        loginToList()
        for (text in listOf("Glasbau GmbH", "Hauptstraße 1", "Industrieweg 10", "05.03.2026", "15.06.2026", "Fahrer: Peter Kraus", "Fahrer: -")) {
            compose.onNodeWithText(text).assertExists()
        }
        compose.onAllNodesWithText("12345 Musterstadt").assertCountEquals(2)
        // This address belongs to a rack at another PLZ, so it must not appear.
        compose.onAllNodesWithText("Hafenstraße 3").assertCountEquals(0)
    }

    @Test
    fun refreshDropsARackReportedMeanwhile() {
        loginToList()
        // Writing straight into the stub's map marks rack 101 as reported without the app knowing,
        // so only the refresh can reveal the change.
        stub.freimeldungen[101L] = emptyMap()
        topBarButton(0).performClick()
        waitForText("PLZ 12345 - 1 offen")
        compose.onAllNodesWithText("Hauptstraße 1").assertCountEquals(0)
    }

    @Test
    fun secondCardOpensItsOwnRack() {
        loginToList()
        compose.onNodeWithText("Industrieweg 10").performClick()
        waitForText("Gestell #102")
    }

    @Test
    fun logoutClearsTokenAndShowsLogin() {
        loginToList()
        topBarButton(2).performClick()
        waitForText("Anmeldung")
        // Waits until the app settles, so the token has been cleared before it is read.
        compose.waitForIdle()
        assertNull(token())
    }
}
