/*
 * Builds the app's navigation graph. One auth store, API client and repository are shared by all
 * screens, and the screens' callbacks move between routes. Login is the start route and is dropped
 * from the back stack on success, logout drops the list the same way, and scan replaces itself
 * with the detail route.
 */
package de.seltavel.kundenapp.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import de.seltavel.kundenapp.data.Api
import de.seltavel.kundenapp.data.AuthStore
import de.seltavel.kundenapp.data.Repo
import de.seltavel.kundenapp.ui.screens.GestellDetailScreen
import de.seltavel.kundenapp.ui.screens.GestelleListScreen
import de.seltavel.kundenapp.ui.screens.LoginScreen
import de.seltavel.kundenapp.ui.screens.ScanScreen

@Composable
fun AppNavHost(nav: NavHostController) {
    val context = LocalContext.current
    val app = context.applicationContext

    val store = remember { AuthStore(app) }
    // The system property kundenapp.baseUrl points the app at another server, e.g. the stand-in in stubs/.
    val api = remember { Api(System.getProperty("kundenapp.baseUrl", "https://vpn.company.example/api/"), { store.getToken() }) }
    val repo = remember { Repo(api.service, store) }

    NavHost(navController = nav, startDestination = "login") {
        composable("login") {
            LoginScreen(repo = repo) {
                // Removing login inclusively means Back from the list leaves the app instead of
                // reopening login.
                nav.navigate("list") { popUpTo("login") { inclusive = true } } }
        }
        composable("list") {
            GestelleListScreen(
                repo = repo,
                onScan = { nav.navigate("scan") },
                onOpen = { nrVm -> nav.navigate("detail/$nrVm") },
                onLogout = { nav.navigate("login") { popUpTo("list") { inclusive = true } } }
            )
        }
        composable("scan") {
            ScanScreen(
                onBack = { nav.popBackStack() },
                onFound = { nrVm -> nav.popBackStack(); nav.navigate("detail/$nrVm") }
            )
        }
        composable("detail/{nrVm}") { backStackEntry ->
            val nrVm = backStackEntry.arguments?.getString("nrVm")?.toIntOrNull()
            GestellDetailScreen(repo = repo, nrVm = nrVm, onClose = { nav.popBackStack() })
        }
    }
}
