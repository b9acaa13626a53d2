/*
 * Turns a list of Gestelle into lazy-list content by acting as a function on LazyListScope. Each
 * card fills the width, and a tap hands that Gestell's nr_vm to onOpen.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.seltavel.kundenapp.data.Gestell

// One clickable card per Gestell in the LazyColumn.
private class GestelleListItems(
    private val list: List<Gestell>,
    private val onOpen: (Int) -> Unit,
) : (LazyListScope) -> Unit {
  /**
   * Runs with the caller's scope. Cards appear in the order of list, and an empty list adds none.
   */
  override fun invoke(scope: LazyListScope) {
    // No key is given, so each item is tracked by its position in list.
    scope.items(list) { gestell ->
      ElevatedCard(
        onClick = { onOpen(gestell.nr_vm) },
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
      ) {
        // The card shows whatever Gestell.toString() returns.
        Text(gestell.toString())
      }
    }
  }
}
