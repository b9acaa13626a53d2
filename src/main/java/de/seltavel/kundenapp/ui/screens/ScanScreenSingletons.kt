package de.seltavel.kundenapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds one composable lambda per field so each is allocated once and reused across
 * recompositions; every field except preview defaults to an empty body.
 */
internal object ScanScreenSingletons {
    @JvmField
    internal var lambda_1: @Composable () -> Unit = {}
    @JvmField
    internal var lambda_2: @Composable () -> Unit = {}
    @JvmField
    internal var lambda_3: @Composable () -> Unit = {}
    /**
     * Receiver is RowScope, so this lambda only runs as content inside a Row.
     */
    @JvmField
    internal var lambda_4: @Composable RowScope.() -> Unit = {}

    // Preview content: the scan screen with no-op callbacks
    @JvmField
    internal var preview: @Composable () -> Unit = {
        ScanScreen({}, {})
    }

    /**
     * Like getPreview, these getters read the field on each call.
     */
    internal fun getLambda_1(): @Composable () -> Unit = lambda_1

    internal fun getLambda_2(): @Composable () -> Unit = lambda_2

    internal fun getLambda_3(): @Composable () -> Unit = lambda_3

    internal fun getLambda_4(): @Composable RowScope.() -> Unit = lambda_4

    /**
     * Returns the field's current value, so a reassignment of preview is seen by later callers.
     */
    internal fun getPreview(): @Composable () -> Unit = preview
}
