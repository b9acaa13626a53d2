/*
 * Checks the first screen after start: the login fields are displayed and the activity has
 * requested the camera permission. In native graphics mode, the decor view is drawn into an ARGB
 * bitmap and written as a PNG at quality 100.
 */
package de.seltavel.kundenapp

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The start: README runs this test alone; it leaves the screen it shows in target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {
    @Test
    fun opensOnLoginAndAsksForCamera() {
        for (text in listOf("Anmeldung", "E-Mail", "Passwort", "Anmelden")) compose.onNodeWithText(text).assertIsDisplayed()
        val request = shadowOf(compose.activity).lastRequestedPermission
        // Exactly one permission must be requested, and it must be CAMERA.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        val view = compose.activity.window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        // The path is relative to the working directory, and writing fails if the target directory
        // does not exist there.
        File("target/start.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
