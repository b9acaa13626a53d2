package de.seltavel.kundenapp

import android.os.Looper
import android.os.MessageQueue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import de.seltavel.kundenapp.data.AuthStore
import de.seltavel.kundenapp.stubs.StubServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the server stand-in, points the app's base URL at it, then starts MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val stub = StubServer()
    // Effects run on the main thread whenever its queue is idle, as on a device, rather than on the
    // thread that completes their network or DataStore call.
    private val effects = StandardTestDispatcher()
    /**
     * Returning true keeps the handler registered, so queued effects run every time the main queue
     * goes idle, not just once.
     */
    private val pump = MessageQueue.IdleHandler { effects.scheduler.runCurrent(); true }
    /**
     * The compose rule runs its effects on the same dispatcher that pump drives.
     */
    val compose = createAndroidComposeRule<MainActivity>(effects)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            System.setProperty("kundenapp.baseUrl", stub.start().baseUrl)
            // The DataStore outlives a test in this JVM: each test starts, like a new install, without a token.
            runBlocking { AuthStore(RuntimeEnvironment.getApplication()).setToken(null) }
            Looper.getMainLooper().queue.addIdleHandler(pump)
        }
        override fun after() {
            // Removed so the handler does not outlive this test's dispatcher.
            Looper.getMainLooper().queue.removeIdleHandler(pump)
            stub.stop()
        }
    }).around(compose)

    /**
     * Waits up to 10 seconds for at least one node whose text matches exactly.
     */
    fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun login(email: String = "kunde@example.com", pass: String = "geheim") {
        compose.onNodeWithText("E-Mail").performTextInput(email)
        compose.onNodeWithText("Passwort").performTextInput(pass)
        compose.onNodeWithText("Anmelden").performClick()
    }

    fun loginToList() {
        login()
        // Login counts as done once the list header shows PLZ 12345 with both open racks.
        waitForText("PLZ 12345 - 2 offen")
    }

    // The list's top bar buttons in order: refresh, QR, logout (its cards have no role).
    fun topBarButton(i: Int) = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[i]

    /**
     * Blocks until the stored token is read. Null means no one is logged in.
     */
    fun token() = runBlocking { AuthStore(compose.activity.application).getToken() }
}
