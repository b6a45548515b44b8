/*
 * Home screen hosting the navigation graph, gated by the "isTerms" preference. Until terms are
 * accepted it forwards to TermsOfServiceActivity and finishes, skipping the navigation setup so
 * navController stays null. Once accepted, the NavHostFragment's controller drives the action bar
 * title and the Up button.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.activities

import android.os.Bundle

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.SharedPreferenceUtils

class MainActivity : BaseActivity() {
    private lateinit var appBarConfiguration: AppBarConfiguration
    private var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.activity_main
        )

        if (!SharedPreferenceUtils.getBooleanData(this, "isTerms"))
            startNewActivty(TermsOfServiceActivity())
        else {
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            navController = navHostFragment.navController
            // mainMenuFragment is the only top-level destination, so Up shows on every other
            // screen; with no drawer and a fallback returning false, an Up the controller cannot
            // handle is passed on to super.
            appBarConfiguration = AppBarConfiguration.Builder(R.id.mainMenuFragment)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()
            setupActionBarWithNavController(navController!!, appBarConfiguration)

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController!!.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

}
