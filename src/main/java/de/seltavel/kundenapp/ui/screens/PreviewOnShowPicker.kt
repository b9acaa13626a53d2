/*
 * Defines a private () -> Unit object whose invoke does nothing.
 */
package de.seltavel.kundenapp.ui.screens

private object PreviewOnShowPicker : () -> Unit {
    override fun invoke() {}
}
