/*
 * Fills GestelleListContent with sample Gestelle, a fixed customer and postcode, a false busy flag
 * and empty callbacks, for a screen preview.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.runtime.Composable

import de.seltavel.kundenapp.data.Gestell

private class GestelleListScreenPreviewContent(
    private val sampleGestelle: List<Gestell>,
) {
  @Composable
  operator fun invoke() {
    GestelleListContent(
      sampleGestelle,
      "Max Mustermann",
      "12345",
      false,
      {},
      {},
      {},
      {},
    )
  }
}
