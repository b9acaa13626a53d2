/*
 * Defines a private (String) -> Unit object that ignores its note.
 */
package de.seltavel.kundenapp.ui.screens

private object PreviewNoteChange : (String) -> Unit {
    override fun invoke(note: String) {}
}
