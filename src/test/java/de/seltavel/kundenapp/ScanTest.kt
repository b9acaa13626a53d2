/*
 * Tests the QR scan screen by feeding made-up preview frames to its camera through Robolectric's
 * camera shadow. surfaceView searches the view tree depth-first for the SurfaceView, whose tag
 * holds the Camera. frame draws a ZXing-encoded code into the luminance plane of a blank NV21
 * frame.
 */
package de.seltavel.kundenapp

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScanTest : AppTest() {
    private fun openScan() {
        loginToList()
        topBarButton(1).performClick()
        compose.waitForIdle()
    }

    private fun surfaceView(v: View): SurfaceView? =
        v as? SurfaceView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { surfaceView(g.getChildAt(it)) } }

    /** A 640x480 NV21 preview frame (the camera stand-in's default size) showing the QR code of text. */
    private fun frame(text: String): ByteArray {
        val (w, h) = 640 to 480
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // NV21 holds w*h luminance bytes plus half as many chroma bytes: 307200 + 153600 = 460800
        // here. Luminance -1 is 255, white, and chroma -128 is 128, neutral.
        val data = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else -128 }
        // Dark modules become 0, black, with the 400x400 code centred: (640-400)/2 = 120 across
        // and (480-400)/2 = 40 down.
        for (y in 0 until 400) for (x in 0 until 400) if (qr[x, y]) data[(y + 40) * w + x + 120] = 0
        return data
    }

    @Test
    fun qrCodeOfARackOpensItsDetail() {
        // The grant must come before the screen composes, since ScanScreen checks the permission
        // only then.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        openScan()
        val camera = surfaceView(compose.activity.window.decorView)!!.tag as Camera
        // A non-numeric code must be ignored, so only the following frame opens rack 102.
        shadowOf(camera).invokePreviewCallback(frame("kein Gestell"))
        shadowOf(camera).invokePreviewCallback(frame("102"))
        waitForText("Gestell #102")
    }

    @Test
    fun withoutPermissionSaysSoAndBackReturns() {
        // No permission is granted here, so the screen shows only its message.
        openScan()
        waitForText("Keine Kameraberechtigung: bitte den Kamerazugriff erlauben.")
        compose.onNodeWithContentDescription("Zurück").performClick()
        waitForText("PLZ 12345 - 2 offen")
    }
}
