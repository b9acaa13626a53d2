/*
 * Shows a login form and passes its input to the repository's login call. LoginScreen owns the
 * state holders for email, password, busy flag and error message. It passes their current values
 * and setter lambdas into LoginScreenContent, which only draws them and reports events back. A
 * click launches a coroutine that clears the message and calls repo.login, then either runs
 * onLoggedIn or stores the failure's message. The preview renders the stateless content with empty
 * fields, so it needs no repository.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.seltavel.kundenapp.R
import de.seltavel.kundenapp.data.Repo
import de.seltavel.kundenapp.ui.theme.AppTheme
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(repo: Repo, onLoggedIn: () -> Unit) {
    // Each holder is remembered, so typed text and flags survive recomposition; plain remember
    // does not keep them across configuration changes.
    val email = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Null means no message; LoginScreenContent draws the error text only when this is non-null.
    val msg = remember { mutableStateOf<String?>(null) }

    // The scope is tied to this composable, so a login still running is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Read here during composition because the click lambda below cannot read a CompositionLocal
    // itself.
    val uri = androidx.compose.ui.platform.LocalUriHandler.current

    // The light colour scheme is forced regardless of the system setting.
    AppTheme(darkTheme = false) {
        Surface(color = MaterialTheme.colorScheme.background) {
            LoginScreenContent(
                email = email.value,
                onEmailChange = { email.value = it },
                pass = pass.value,
                onPassChange = { pass.value = it },
                busy = busy.value,
                msg = msg.value,
                onLoginClick = {
                    scope.launch {
                        // Setting busy first disables the button on the next recomposition, so
                        // further taps cannot start another login while this one is suspended;
                        // clearing msg hides the error from a previous attempt.
                        busy.value = true
                        msg.value = null
                        // Only the email is trimmed, so stray spaces around the address are
                        // dropped while the password is sent exactly as typed; a failure without a
                        // message falls back to the fixed German text.
                        repo.login(email.value.trim(), pass.value)
                            .onSuccess { onLoggedIn() }
                            .onFailure { msg.value = it.message ?: "Login fehlgeschlagen." }
                        // Runs after either outcome, so the button is enabled again and the
                        // progress bar disappears.
                        busy.value = false
                    }
                },
                onUriClick = { url ->
                    uri.openUri(url)
                },
            )
        }
    }
}

/**
 * Stateless: the fields show only the values passed in and report edits through the callbacks, so
 * the caller must feed the changed values back for typing to appear.
 */
@Composable
fun LoginScreenContent(
    email: String,
    onEmailChange: (String) -> Unit,
    pass: String,
    onPassChange: (String) -> Unit,
    busy: Boolean,
    msg: String?,
    onLoginClick: () -> Unit,
    onUriClick: (String) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The outer column stacks header, form and back link from the top, with 20 dp side
        // margins.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 3.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the logo and the heading are centred; the form below keeps start alignment.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(3.dp))

                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = "Musterfirma AG",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp),
                    contentScale = ContentScale.Fit,
                )

                Spacer(Modifier.height(34.dp))

                Text(
                    text = "Anmeldung",
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            // Form elements are spaced 12 dp apart; the message and progress bar join this spacing
            // only while they are shown.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                OutlinedTextField(
                    value = email,
                    onValueChange = onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("E-Mail") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = pass,
                    onValueChange = onPassChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Passwort") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )

                // Disabled while busy, which keeps overlapping login calls from being started
                // here.
                Button(
                    onClick = onLoginClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) { Text("Anmelden") }

                if (msg != null) {
                    Text(text = msg, color = MaterialTheme.colorScheme.error)
                }

                if (busy) {
                    androidx.compose.material3.LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // Passes a fixed address to onUriClick; in LoginScreen that callback opens it through
            // the platform URI handler.
            TextButton(
                onClick = { onUriClick("https://www.musterfirma.example") },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("zurück zur Webseite") }
        }
    }
}

/**
 * Shows the idle state: empty fields, no message and no progress bar.
 */
@Preview(showBackground = true)
@Composable
fun LoginScreenPreview() {
    AppTheme(darkTheme = false) {
        LoginScreenContent(
            email = "",
            onEmailChange = {},
            pass = "",
            onPassChange = {},
            busy = false,
            msg = null,
            onLoginClick = {},
            onUriClick = {},
        )
    }
}
