/*
 * Shows a live camera preview through android.hardware.Camera and decodes preview frames with
 * ZXing's QRCodeReader. ScanScreen builds the camera view only when CAMERA is already granted.
 * cameraView opens the camera, keeps it in the view's tag and starts the preview once the surface
 * exists. Each frame is decoded in the preview callback; the first all-digit result is posted to
 * onFound, and later frames are skipped. AndroidView's onRelease reads the camera back from the
 * tag to stop and release it.
 */
package de.seltavel.kundenapp.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Scans QR codes from the camera preview. The first code whose text is a rack number (digits only)
 * is passed to onFound, once; other codes are ignored. MainActivity ignores the permission answer,
 * so the permission is checked here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanScreen(onBack: () -> Unit, onFound: (Int) -> Unit) {
    // The permission is only read at composition; this screen never asks for it.
    val granted = ContextCompat.checkSelfPermission(LocalContext.current, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("QR-Code scannen") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück") } }
            )
        }
    ) { pad ->
        if (!granted) {
            Text("Keine Kameraberechtigung: bitte den Kamerazugriff erlauben.", Modifier.padding(pad).padding(16.dp))
        } else {
            // The view keeps its camera in its tag, so that onRelease can close it.
            AndroidView(factory = { ctx -> cameraView(ctx, onFound) }, modifier = Modifier.padding(pad).fillMaxSize(), onRelease = { view ->
                (view.tag as Camera).apply { setPreviewCallback(null); stopPreview(); release() }
            })
        }
    }
}

private fun cameraView(context: Context, onFound: (Int) -> Unit): SurfaceView {
    val view = SurfaceView(context)
    val camera = Camera.open()
    val reader = QRCodeReader()
    // Captured by the preview callback; it is set before onFound is posted, so frames arriving in
    // between are dropped.
    var found = false
    view.tag = camera
    camera.setPreviewCallback { data, cam ->
        if (found) return@setPreviewCallback
        // The size is read per frame, and the luminance source spans the whole frame with no crop
        // or mirroring.
        val size = cam.parameters.previewSize
        val text = try {
            reader.decode(BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).text
        } catch (e: ReaderException) {
            // A frame without a readable code gives null and is skipped on the next line.
            null
        }
        // "102" passes and gives 102; "kein Gestell" fails the digit check. An empty text passes
        // all{}, but toIntOrNull returns null for it. An all-digit text too large for Int, such as
        // "99999999999", also yields null, so the frame is ignored.
        val nr = text?.takeIf { t -> t.all { it in '0'..'9' } }?.toIntOrNull() ?: return@setPreviewCallback
        found = true
        // post queues onFound on the view's message queue, so it runs outside the camera callback.
        view.post { onFound(nr) }
    }
    view.holder.addCallback(object : SurfaceHolder.Callback {
        // The preview can start only here, because setPreviewDisplay needs a created surface.
        override fun surfaceCreated(holder: SurfaceHolder) { camera.setPreviewDisplay(holder); camera.startPreview() }
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        // Only the preview stops here; the camera itself is released in ScanScreen's onRelease.
        override fun surfaceDestroyed(holder: SurfaceHolder) { camera.stopPreview() }
    })
    return view
}
