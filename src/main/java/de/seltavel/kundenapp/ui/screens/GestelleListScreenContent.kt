/*
 * Connects the screen's MutableStates to GestelleListContent and passes their current values down.
 * Refresh hands the same scope, repo and states to reload, so that reload can update them.
 */
package de.seltavel.kundenapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import de.seltavel.kundenapp.data.Gestell
import de.seltavel.kundenapp.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GestelleListScreenContent(
    private val onScan: () -> Unit,
    private val onOpen: (Int) -> Unit,
    private val listState: MutableState<List<Gestell>>,
    private val kundeState: MutableState<String>,
    private val plzState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val onLogout: () -> Unit,
) {
  @Composable
  operator fun invoke() {
    // Reading each .value during composition makes the screen recompose when any of these states
    // changes.
    GestelleListContent(
      listState.value,
      kundeState.value,
      plzState.value,
      busyState.value,
      {
        reload(scope, repo, busyState, listState, kundeState, plzState)
      },
      onScan,
      onOpen,
      {
        // Logout runs in the background; navigation happens right away.
        scope.launch { repo.logout() }
        // Runs before repo.logout() finishes, so onLogout must not depend on the logout being
        // complete.
        onLogout()
      },
    )
  }
}
