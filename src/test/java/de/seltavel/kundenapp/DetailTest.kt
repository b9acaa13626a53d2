/*
 * Drives the rack detail screen against the StubServer. Each test opens rack 101 from the list,
 * then checks its fields, the date picker, the Freimeldung request and the server's record of it.
 * Other tests cover a repeated Freimeldung, a stopped server and the note's length limit.
 * pickDay15 opens the picker, taps the 15th of the current month by its US-formatted label and
 * then presses the given button.
 */
package de.seltavel.kundenapp

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DetailTest : AppTest() {
    private fun openRack101() {
        loginToList()
        compose.onNodeWithText("Hauptstraße 1").performClick()
        waitForText("Lagernummer: L-17")
    }

    private fun pickDay15(confirm: String) {
        compose.onNodeWithText("Datum").performClick()
        val day = LocalDate.now().withDayOfMonth(15).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
        // A substring match is used, since the picker's node text may hold more than the formatted
        // date.
        compose.onNodeWithText(day, substring = true).performClick()
        compose.onNodeWithText(confirm).performClick()
    }

    @Test
    fun freimeldungSendsPickedDateAndNoteAndClosesTheRack() {
        openRack101()
        for (text in listOf("Gestell #101", "Kundennummer: 1001", "Firma: Glasbau GmbH", "Adresse: Hauptstraße 1, 12345 Musterstadt",
            "Ansprechpartner: Glasbau GmbH", "Eingelagert am: 2026-03-05T08:30:00", "Dauer in Monaten: 9", "Info: Tor 2")) {
            compose.onNodeWithText(text).assertExists()
        }
        val ui = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        pickDay15("Abbrechen")
        // Cancelling must leave the field at today's date in dd.MM.yyyy form.
        compose.onNodeWithText(LocalDate.now().format(ui)).assertExists()
        pickDay15("OK")
        val day = LocalDate.now().withDayOfMonth(15)
        compose.onNodeWithText(day.format(ui)).assertExists()
        compose.onNodeWithText("Anmerkung").performTextInput("Tor 2 offen")
        compose.onNodeWithText("Freimelden").performClick()
        waitForText("Freimeldung gespeichert")
        val sent = stub.freimeldungen[101L]!!
        // The picked day is sent as midnight, LocalDate's ISO text followed by T00:00:00.
        assertEquals("${day}T00:00:00", sent["frei_ab"])
        assertEquals("Tor 2 offen", sent["bemerkung"])
        compose.onNodeWithContentDescription("Zurück").performClick()
        // The count drops from 2 to 1 because the stub's list leaves out every rack with a
        // recorded Freimeldung.
        waitForText("PLZ 12345 - 1 offen")
    }

    @Test
    fun secondFreimeldungOfTheSameRackShowsError() {
        openRack101()
        compose.onNodeWithText("Freimelden").performClick()
        waitForText("Freimeldung gespeichert")
        // With no note typed, the request body has no bemerkung key at all.
        assertFalse("bemerkung" in stub.freimeldungen[101L]!!)
        compose.onNodeWithText("Freimelden").performClick()
        // The stub refuses the second request because its putIfAbsent finds rack 101 already
        // recorded.
        waitForText("Fehler bei Freimeldung")
    }

    @Test
    fun offlineKeepsTheListAndOpeningARackSaysSo() {
        loginToList()
        stub.stop()
        topBarButton(0).performClick()
        compose.waitForIdle()
        // A failed refresh must keep the list it already shows.
        compose.onNodeWithText("PLZ 12345 - 2 offen").assertExists()
        compose.onNodeWithText("Hauptstraße 1").performClick()
        // Opening a rack needs a new request, which fails with the server stopped.
        waitForText("Fehler beim Laden")
    }

    @Test
    fun noteTakesAtMost70Characters() {
        openRack101()
        compose.onNodeWithText("Anmerkung").performTextInput("x".repeat(70))
        compose.onNodeWithText("70/70 Zeichen").assertExists()
        compose.onNodeWithText("x".repeat(70)).performTextInput("y")
        // The 71st character is dropped, so the counter stays at 70/70.
        compose.onNodeWithText("70/70 Zeichen").assertExists()
    }
}
