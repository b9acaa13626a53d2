/*
 * Loads a customer's open racks from the repository and shows them as a list of cards.
 * GestelleListScreen keeps list, kunde, plz and busy in remembered MutableStates and starts reload
 * once; reload asks repo.me() for a plz, then repo.gestelle(plz) for the racks, and writes the
 * results into those states. GestelleListContent draws only the values it is given and reports
 * taps as list positions, which the screen turns into nr_vm. fmtDate formats each card's date
 * badge, and the preview feeds GestelleListContent fixed sample data.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.seltavel.kundenapp.data.Gestell
import de.seltavel.kundenapp.data.Repo
import de.seltavel.kundenapp.ui.theme.AppTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun GestelleListScreen(repo: Repo, onScan: () -> Unit, onOpen: (Int) -> Unit, onLogout: () -> Unit) {
    // Starts empty; it is only replaced after a successful reload, and its current order is what
    // the position-to-nr_vm mapping reads.
    val list = remember { mutableStateOf<List<Gestell>>(emptyList()) }
    // Default title, the same text reload falls back to when the returned list is empty.
    val kunde = remember { mutableStateOf("Gestelle") }
    val plz = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition; reload launches its work on the remembered scope.
    LaunchedEffect(Unit) { reload(scope, repo, busy, list, kunde, plz) }
    // The dark theme is forced here, whatever the system setting is.
    AppTheme(darkTheme = true) {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The list reports a position; the rack at that position gives the nr_vm to open.
            GestelleListScreenContent(onScan, { i -> onOpen(list.value[i].nr_vm) }, list, kunde, plz, busy, scope, repo, onLogout)()
        }
    }
}

// Each early exit has to clear busy, or the progress bar stays visible. A failed me() or
// gestelle() or a blank plz returns early and leaves list, kunde and plz untouched, so the
// previous data stays on screen.
fun reload(scope: CoroutineScope, repo: Repo, busy: MutableState<Boolean>, list: MutableState<List<Gestell>>, kunde: MutableState<String>, plz: MutableState<String>) { scope.launch { busy.value=true; val resp = runCatching { repo.me() }.getOrElse { busy.value=false; return@launch }; if (!resp.ok) { busy.value=false; return@launch }; val pz = resp.plz; if (pz.isNullOrBlank()) { busy.value=false; return@launch }; val gs = runCatching { repo.gestelle(pz) }.getOrElse { busy.value=false; return@launch }; list.value = gs; kunde.value = gs.firstOrNull()?.kunde_name ?: "Gestelle"; plz.value = pz; busy.value=false } }

/**
 * Stateless view: everything comes in as parameters. The subtitle counts the list, so two racks
 * with plz 12345 read "PLZ 12345 - 2 offen". The three top-bar actions just call the matching
 * callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestelleListContent(list: List<Gestell>, kunde: String, plz: String, busy: Boolean, onReload: () -> Unit, onScan: () -> Unit, onOpen: (Int) -> Unit, onLogout: () -> Unit) {
    Scaffold(
        topBar = { TopAppBar(title = { Column { Text(kunde, fontWeight = FontWeight.Bold); Text("PLZ $plz - ${list.size} offen", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) } }, actions = {
            IconButton(onClick = onReload) { Icon(Icons.Default.Refresh, null) }
            IconButton(onClick = onScan) { Icon(Icons.Default.QrCodeScanner, null) }
            IconButton(onClick = onLogout) { Icon(Icons.Default.Logout, null) }
        }) },
        containerColor = MaterialTheme.colorScheme.background
    ) { pad ->
        Column(Modifier.padding(pad)) {
            // The bar sits above the list inside the same Column, so while busy it pushes the list
            // down instead of covering it.
            if (busy) { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
            LazyColumn(contentPadding = PaddingValues(12.dp)) {
                // Items are keyed by nr_vm, but onOpen gets the list position, so callers have to
                // index into the same list order.
                itemsIndexed(list, key = { _, g -> g.nr_vm }) { i, g ->
                    AppCard(Modifier.padding(vertical = 6.dp), clickable = true, onClick = { onOpen(i) }) {
                        Column(Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // A rack without a street shows "-" as its heading.
                                    Text(g.stra_vmalakt ?: "-", fontWeight = FontWeight.Bold)
                                    // Missing plz or ort become empty strings, so a rack with
                                    // neither shows a single space.
                                    Text("${g.plz_vmalakt ?: ""} ${g.ort_vmalakt ?: ""}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                                }
                                IconChip(Icons.Default.Inventory2, MaterialTheme.colorScheme.primary)
                            }
                            Spacer(Modifier.height(8.dp))
                            Row {
                                // The date goes through fmtDate, so a null or blank date shows
                                // "-".
                                Badge(MaterialTheme.colorScheme.primary) { Text(fmtDate(g.dat_ausl_vmausl)) }
                                // The weighted spacer takes the free width, which pushes the
                                // driver text to the right edge.
                                Spacer(Modifier.weight(1f))
                                // A missing driver name shows as "Fahrer: -".
                                Text("Fahrer: ${g.driver_name ?: "-"}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Turns "yyyy-MM-dd..." into "dd.MM.yyyy"; values that already look like "dd.MM.yyyy" are cut to 10 characters
private fun fmtDate(iso: String?): String {
    // Null, empty and whitespace-only input all give "-".
    if (iso.isNullOrBlank()) return "-"
    // Only a dot within the first three characters counts as already formatted: "15.02.2023 10:00"
    // becomes "15.02.2023". Otherwise the text is cut at the first T, space or newline and split
    // on dashes, so "2023-01-01T00:00:00" becomes "01.01.2023". "2023.01.01" has its dot at index
    // 4 and no dashes, so it comes back unchanged. Any exception also returns the input unchanged.
    return try { if (iso.contains(".") && iso.indexOf(".") < 3) iso.take(10) else iso.split("T", " ", "\n")[0].let { d -> d.split("-").let { if (it.size==3) "${it[2]}.${it[1]}.${it[0]}" else d } } } catch (_: Exception) { iso }
}

/**
 * Renders the stateless content with fixed data and no-op callbacks, so it needs no repository.
 */
@Preview(showBackground = true)
@Composable
fun GestelleListScreenPreview() {
    // The two samples differ in their date-like strings, one with a time part and one without.
    val sampleGestelle = listOf(
        Gestell(12345, "B-2023-001", "Glasbau GmbH", "Hauptstraße 1", "12345", "Musterstadt", "Max Mustermann", "2023-01-01T00:00:00"),
        Gestell(67890, "B-2023-002", "Fensterbau AG", "Industrieweg 10", "54321", "Beispielort", "Erika Mustermann", "2023-02-15")
    )
    AppTheme(darkTheme = true) {
        Surface(color = MaterialTheme.colorScheme.background) {
            GestelleListContent(
                list = sampleGestelle,
                kunde = "Musterkunde",
                plz = "12345",
                busy = false,
                onReload = {},
                onScan = {},
                onOpen = {},
                onLogout = {}
            )
        }
    }
}
