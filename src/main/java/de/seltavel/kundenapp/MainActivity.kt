/*
 * Single activity of the app: sets up the camera permission request and then shows the Compose
 * theme with the navigation host inside a Surface.
 */
package de.seltavel.kundenapp

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.rememberNavController
import de.seltavel.kundenapp.ui.AppNavHost
import de.seltavel.kundenapp.ui.theme.AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ask for camera permission
        val reqCam = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

        setContent {
            AppTheme {
                val nav = rememberNavController()
                // Keyed on Unit, so the permission prompt is shown once when this composition
                // starts, not again on each recomposition; the empty callback above ignores the
                // answer.
                LaunchedEffect(Unit) { reqCam.launch(Manifest.permission.CAMERA) }
                Surface {
                    AppNavHost(nav)
                }
            }
        }
    }
}
