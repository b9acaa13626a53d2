/*
 * Defines a private () -> Unit object whose invoke does nothing.
 */
package de.seltavel.kundenapp.ui.screens

private object PreviewOnSave : () -> Unit {
    override fun invoke() {}
}
