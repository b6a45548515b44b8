/*
 * Checks that the completion screen leads back to MainActivity and finishes in three cases: the
 * done button, the back key, and the done button when a held interstitial fails to show.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.CompletionActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity

@RunWith(RobolectricTestRunner::class)
class CompletionTest {
    @Test
    fun doneAndBackReturnToTheMainScreenAlsoWhenTheAdFailsToShow() {
        val done = Robolectric.buildActivity(CompletionActivity::class.java).setup().get()
        done.findViewById<View>(R.id.doneBtn).performClick()
        val back = Robolectric.buildActivity(CompletionActivity::class.java).setup().get()
        back.onBackPressed()
        val afterAd = Robolectric.buildActivity(CompletionActivity::class.java).setup().get()
        // An interstitial that fails to show must still lead on to the main screen.
        afterAd.mInterstitialAd = FailingAd()
        afterAd.findViewById<View>(R.id.doneBtn).performClick()
        idle()
        // Each of the three instances has to have started MainActivity and be finishing.
        for (completion in listOf(done, back, afterAd)) {
            assertEquals(MainActivity::class.java.name, shadowOf(completion).nextStartedActivity.component!!.className)
            assertTrue(completion.isFinishing)
        }
    }
}
