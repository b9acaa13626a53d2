/*
 * Renders the detail view for one Gestell as a composable function object, plus a date picker
 * dialog while the picker flag is set. The caller owns every MutableState; invoke reads them to
 * build the content and the callbacks write them back. Confirming a date updates the shown date
 * and the ISO string together. Freimelden then sends that ISO string and the note to
 * repo.createFreimeldung, setting the busy and message states around the call and closing on
 * success.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.seltavel.kundenapp.data.Gestell
import de.seltavel.kundenapp.data.Repo
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opt-in is required because DatePickerState, DatePicker and DatePickerDialog are experimental
 * Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
class GestellDetailScreenContent(
    private val nrVm: Int?,
    private val onClose: () -> Unit,
    private val rowState: MutableState<Gestell?>,
    private val busyState: MutableState<Boolean>,
    private val msgState: MutableState<String?>,
    private val freiUiState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val maxNote: Int,
    private val showPickerState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val freiIsoState: MutableState<String>,
    private val dateState: DatePickerState,
    private val zone: ZoneId,
    private val fmtUi: DateTimeFormatter
) : @Composable () -> Unit {
    /**
     * Each state is read through .value here, so Compose recomposes when any of them changes.
     */
    @Composable
    override fun invoke() {
        GestellDetailContent(
            nrVm = nrVm,
            row = rowState.value,
            busy = busyState.value,
            msg = msgState.value,
            freiUi = freiUiState.value,
            note = noteState.value,
            onNoteChange = { s ->
                if (s.length <= maxNote) noteState.value = s
            },
            onShowPicker = { showPickerState.value = true },
            onClose = onClose,
            onFreimelden = {
                scope.launch {
                    // A null number stops before any repo call, and busy is never set.
                    if (nrVm == null) {
                        msgState.value = "Ungültige Nummer."; return@launch
                    }
                    // Busy is set and the old message cleared before the call.
                    busyState.value = true
                    msgState.value = null
                    // check turns a false result into an exception with this message, so onFailure
                    // shows it. Thrown repo errors land there too, and a blank note is sent as
                    // null.
                    runCatching { check(repo.createFreimeldung(nrVm, freiIsoState.value, noteState.value.ifBlank { null })) { "Fehler bei Freimeldung" } }
                        .onSuccess { msgState.value = "Gespeichert."; onClose() }
                        .onFailure { msgState.value = it.message ?: "Fehler beim Speichern." }
                    // Busy is reset after either outcome; on success onClose has already run.
                    busyState.value = false
                }
            }
        )

        // Confirm, cancel and outside dismissal all clear the flag, which closes the dialog.
        if (showPickerState.value) {
            DatePickerDialog(
                onDismissRequest = { showPickerState.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        dateState.selectedDateMillis?.let { millis ->
                            val ld = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
                            // With no date selected, both strings stay unchanged;
                            // LocalDate.toString gives yyyy-MM-dd.
                            freiUiState.value = ld.format(fmtUi)
                            // ISO date at start of day
                            freiIsoState.value = ld.toString() + "T00:00:00"
                        }
                        showPickerState.value = false
                    }) { Text("OK") }
                },
                dismissButton = {
                    TextButton(onClick = { showPickerState.value = false }) { Text("Abbrechen") }
                }
            ) {
                // dateState comes from the caller, so the selection remains across reopenings.
                DatePicker(state = dateState)
            }
        }
    }
}
