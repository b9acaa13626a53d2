/*
 * Renders GestellDetailContent for one Gestell in an idle state, with a fixed date and note and
 * callbacks that do nothing.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.runtime.Composable
import de.seltavel.kundenapp.data.Gestell

@Composable
private fun GestellDetailPreviewContent(sampleGestell: Gestell) {
    // nrVm is read from the same Gestell passed as row, so both values always match.
    GestellDetailContent(
        nrVm = sampleGestell.nr_vm,
        row = sampleGestell,
        busy = false,
        msg = null,
        freiUi = "02.12.2025",
        note = "Test Bemerkung",
        onNoteChange = { _ -> },
        onShowPicker = {},
        onClose = {},
        onFreimelden = {},
    )
}
