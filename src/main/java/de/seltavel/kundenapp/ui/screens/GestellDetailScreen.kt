/*
 * Shows one Gestell entry for the signed-in customer and lets them file a Freimeldung for it with
 * a date and a short note. GestellDetailScreen owns all state: on first composition it loads the
 * profile with repo.me(), then the list for the profile's PLZ, and keeps the entry whose nr_vm
 * equals nrVm. GestellDetailContent only renders its parameters and reports note edits, picker
 * requests, back and submit through callbacks. The date picker sets two copies of the chosen day:
 * freiUi for display and freiIso, which the submit passes to repo.createFreimeldung.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.seltavel.kundenapp.data.Gestell
import de.seltavel.kundenapp.data.Repo
import de.seltavel.kundenapp.ui.theme.AppTheme

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * nrVm may be null; the title then shows "-", the lookup compares against -1, and the submit
 * returns without calling the repo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestellDetailScreen(repo: Repo, nrVm: Int?, onClose: () -> Unit) {
    // The scope is tied to this composition, so a submit still running is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    var row by remember { mutableStateOf<Gestell?>(null) }
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<String?>(null) }

    // The picker's selectedDateMillis is midnight UTC of the tapped day, so it is read in UTC.
    val zone = remember { ZoneOffset.UTC }
    // Formats 5 March 2024 as "05.03.2024"; the same formatter feeds freiUi and fmtDateShort.
    val fmt = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY) }
    // The picker starts on today's date, while the initial freiUi and freiIso come from
    // LocalDate.now() in the device zone rather than UTC.
    val dateState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
    var showPicker by remember { mutableStateOf(false) }
    var freiUi by remember { mutableStateOf(LocalDate.now().format(fmt)) }
    // freiIso carries no offset, e.g. "2024-03-05T00:00:00", and keeps this shape after a picker
    // change.
    var freiIso by remember { mutableStateOf(LocalDate.now().toString() + "T00:00:00") }
    var note by remember { mutableStateOf("") }
    // Enforced in onNoteChange: an edit that would exceed 70 characters is dropped whole, so
    // pasting 80 characters leaves the note unchanged.
    val maxNote = 70

    // A null or blank value gives "-"; an offset-aware value such as "2024-03-05T10:00:00+01:00"
    // gives "05.03.2024".
    fun fmtDateShort(raw: String?): String {
        if (raw.isNullOrBlank()) return "-"
        // Falls back to the raw value when the date cannot be parsed
        return try {
            val odt = try { OffsetDateTime.parse(raw) } catch (e: DateTimeParseException) {
                // A value without offset, e.g. "2024-03-05T10:00:00", is read as UTC and also
                // gives "05.03.2024".
                LocalDateTime.parse(raw.removeSuffix("Z")).atZone(ZoneOffset.UTC).toOffsetDateTime()
            }
            odt.format(fmt)
        } catch (e: Exception) {
            // Any other text, such as an already formatted "05.03.2024", comes back unchanged.
            raw
        }
    }

    // Keyed on Unit, so it runs once per entry into composition; a later change of nrVm does not
    // reload.
    LaunchedEffect(Unit) {
        // A call that fails (offline, server error) shows a message; a refused profile call
        // (ok=false) or a blank PLZ stops silently, so row stays null and no message is set.
        val me = runCatching { repo.me() }.getOrElse { msg = "Fehler beim Laden"; return@LaunchedEffect }
        if (!me.ok) return@LaunchedEffect
        val plz = me.plz
        if (plz.isNullOrBlank()) return@LaunchedEffect
        val list = runCatching { repo.gestelle(plz) }.getOrElse { msg = "Fehler beim Laden"; return@LaunchedEffect }
        // If nrVm is null, the list is empty or nothing matches, row stays null and the loading
        // text remains.
        row = list.firstOrNull { it.nr_vm == (nrVm ?: -1) }
    }

    // The dark theme is forced here regardless of the system setting.
    AppTheme(darkTheme = true) {
        Surface(color = MaterialTheme.colorScheme.background) {
            GestellDetailContent(
                nrVm = nrVm,
                row = row,
                busy = busy,
                msg = msg,
                freiUi = freiUi,
                note = note,
                onNoteChange = { if (it.length <= maxNote) note = it },
                onShowPicker = { showPicker = true },
                onClose = onClose,
                onFreimelden = {
                    if (nrVm == null) return@GestellDetailContent
                    busy = true
                    msg = null
                    scope.launch {
                        // A blank or whitespace-only note is sent as null; the date is freiIso as
                        // it stands when the coroutine runs.
                        val ok = repo.createFreimeldung(nrVm, freiIso, note.ifBlank { null })
                        // busy and msg are reset only after the call returns; it reports a failed
                        // call as false.
                        busy = false
                        // Each result replaces the previous message; it was cleared before the
                        // call started.
                        msg = if (ok) "Freimeldung gespeichert" else "Fehler bei Freimeldung"
                    }
                }
            )

            // dateState lives outside the dialog, so reopening it shows the last selected day.
            if (showPicker) {
                DatePickerDialog(
                    onDismissRequest = { showPicker = false },
                    confirmButton = {
                        TextButton(onClick = {
                            val d = dateState.selectedDateMillis
                            if (d != null) {
                                // Midnight UTC of the tapped day converted in UTC keeps that
                                // calendar day, e.g. 2024-03-05T00:00Z gives 2024-03-05.
                                val ld = Instant.ofEpochMilli(d).atZone(zone).toLocalDate()
                                freiUi = ld.format(fmt)
                                freiIso = ld.toString() + "T00:00:00"
                            }
                            showPicker = false
                        }) { Text("OK") }
                    },
                    dismissButton = { TextButton({ showPicker = false }) { Text("Abbrechen") } }
                ) {
                    DatePicker(state = dateState)
                }
            }
        }
    }
}

/**
 * Holds no state of its own; every value comes from the parameters and every action goes out
 * through a callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestellDetailContent(
    nrVm: Int?,
    row: Gestell?,
    busy: Boolean,
    msg: String?,
    freiUi: String,
    note: String,
    onNoteChange: (String) -> Unit,
    onShowPicker: () -> Unit,
    onClose: () -> Unit,
    onFreimelden: () -> Unit
) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("Gestell #${nrVm ?: "-"}") },
                navigationIcon = { IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück") } }
            )
        }
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Visible only while the screen's submit call is pending.
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())

            // A null row shows the loading text in place of the card.
            row?.let { r ->
                ElevatedCard(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Lagernummer: ${r.lagernummer ?: "-"}")
                        Text("Kundennummer: ${r.kundennummer ?: "-"}")
                        Text("Firma: ${r.firma_vmalakt ?: "-"}")
                        // Each missing address part is shown as "-" separately, e.g. "Hauptstraße
                        // 1, - Musterstadt".
                        Text("Adresse: ${r.stra_vmalakt ?: "-"}, ${r.plz_vmalakt ?: "-"} ${r.ort_vmalakt ?: "-"}")
                        Text("Ansprechpartner: ${r.kunde_name ?: "-"}")
                        // Shows dat_ausl_vmausl as stored; fmtDateShort is not applied here.
                        Text("Eingelagert am: ${r.dat_ausl_vmausl ?: "-"}")
                        Text("Dauer in Monaten: ${r.aktuelle_lagerdauer_monate ?: "-"}")
                        if (!r.info.isNullOrBlank()) Text("Info: ${r.info}")
                    }
                }
            } ?: Text("Daten werden geladen …")

            // Typing is ignored through the empty onValueChange; the text changes only when the
            // picker's OK updates freiUi.
            OutlinedTextField(
                value = freiUi,
                onValueChange = {},
                readOnly = true,
                label = { Text("Freimelden zum") },
                trailingIcon = { TextButton(onClick = onShowPicker) { Text("Datum") } },
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surface,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surface
                )
            )

            OutlinedTextField(
                value = note,
                onValueChange = onNoteChange,
                label = { Text("Anmerkung") },
                supportingText = { Text("${note.length}/70 Zeichen") },
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surface,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surface
                )
            )

            // Disabling while busy blocks a second submit before the first returns; the button is
            // enabled even while row is still null.
            Button(
                onClick = onFreimelden,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Freimelden") }

            if (msg != null) {
                Text(msg, color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

@Preview
@Composable
fun GestellDetailScreenPreview() {
    // Fixed sample values; the preview uses no repo and loads nothing.
    val sampleGestell = Gestell(
        12345,
        "B-2023-001",
        "Glasbau GmbH",
        "Hauptstraße 1",
        "12345",
        "Musterstadt",
        "Max Mustermann",
        "01.01.2023"
    )
    AppTheme(darkTheme = true) {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The preview passes freiUi directly and gives no-op callbacks, so nothing in it
            // reacts to input.
            GestellDetailContent(
                nrVm = sampleGestell.nr_vm,
                row = sampleGestell,
                busy = false,
                msg = null,
                freiUi = "01.01.2023",
                note = "",
                onNoteChange = {},
                onShowPicker = {},
                onClose = {},
                onFreimelden = {}
            )
        }
    }
}
