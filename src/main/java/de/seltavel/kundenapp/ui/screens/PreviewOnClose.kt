/*
 * Defines a private () -> Unit object whose invoke does nothing.
 */
package de.seltavel.kundenapp.ui.screens

private object PreviewOnClose : () -> Unit {
    override fun invoke() {}
}
