/*
 * Main menu behaviour with "counter" as the interstitial counter. A sender click with a count of 0
 * stores 1 and opens the picker, and a receiver click with a count of 2 opens the receiving screen
 * and stores 0. Also covers back leaving the app, and the dialog that leads to the all-files
 * access settings when that access is denied.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.app.AppOpsManager
import android.content.DialogInterface
import android.os.Process
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.BaseFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.SharedPreferenceUtils

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun theSenderCardOpensThePickerWithNoAdShown() {
        val main = launchMain()
        // No native ad loads in the test, so the big ad card stays gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.cardViewAd).visibility)
        main.findViewById<View>(R.id.senderCard).performClick()
        idle()
        assertEquals(R.id.allDataFragment, main.destination)
        // The counter goes from its unsaved 0 to 1 on the first card click.
        assertEquals(1, SharedPreferenceUtils.getIntData(app, "counter"))
        // Up from the picker returns to the menu destination.
        assertTrue(main.onSupportNavigateUp())
        assertEquals(R.id.mainMenuFragment, main.destination)
    }

    @Test
    fun onTheAdsTurnTheReceiverCardOpensTheReceivingScreenAndRestartsTheCount() {
        // A saved count of 2 makes this click the ads turn, as the test name says.
        SharedPreferenceUtils.saveData(app, "counter", 2)
        val main = launchMain()
        // the ad fails to show, and the screen opens without it
        (main.currentFragment as BaseFragment).mInterstitialAd = FailingAd()
        main.findViewById<View>(R.id.receiverCard).performClick()
        idle()
        assertEquals(R.id.receivingFileFragment, main.destination)
        // After the ads turn, the counter starts over at 0.
        assertEquals(0, SharedPreferenceUtils.getIntData(app, "counter"))
    }

    @Test
    fun backLeavesTheApp() {
        val main = launchMain()
        // Back on the menu destination finishes the activity rather than staying open.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun withoutAllFilesAccessOkLeadsToTheSettingsScreen() {
        // With terms accepted, the start does not divert to the terms screen.
        SharedPreferenceUtils.saveData(app, "isTerms", true)
        hostStorage()
        // MODE_ERRORED denies all-files access for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
            shadowOf(main).nextStartedActivity.action
        )
    }
}
