/*
 * Shared building blocks for the screens: a full-width elevated card and two small tinted
 * surfaces. IconChip and Badge each fill their shape with the given color at 15% alpha and draw
 * their content in the full color, so one color argument yields both a pale background and a
 * strong foreground.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Full-width card on the surface colour; with clickable it reports taps through onClick.
 */
@Composable
fun AppCard(modifier: Modifier = Modifier, clickable: Boolean = false, onClick: () -> Unit = {}, content: @Composable () -> Unit) {
    // The clickable modifier is chained after the caller's modifier and fillMaxWidth, so the whole
    // card is the tap area. With clickable false, the empty Modifier adds nothing and onClick is
    // never called.
    ElevatedCard(
        modifier.fillMaxWidth().then(if (clickable) Modifier.clickable(onClick = onClick) else Modifier),
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) { content() }
}

/**
 * Icon in a round chip tinted with color.
 */
@Composable
fun IconChip(icon: ImageVector, color: Color) {
    Surface(shape = CircleShape, color = color.copy(alpha = 0.15f), contentColor = color) {
        // The icon carries no content description, so accessibility services skip it; the 8 dp
        // padding keeps it clear of the circle's edge.
        Icon(icon, contentDescription = null, modifier = Modifier.padding(8.dp))
    }
}

/**
 * Small rounded label; its content is drawn in color.
 */
@Composable
fun Badge(color: Color, content: @Composable () -> Unit) {
    Surface(shape = RoundedCornerShape(8.dp), color = color.copy(alpha = 0.15f), contentColor = color) {
        // The padding is wider than it is tall, which makes the label pill-shaped around short
        // text.
        Box(Modifier.padding(horizontal = 8.dp, vertical = 2.dp)) { content() }
    }
}
