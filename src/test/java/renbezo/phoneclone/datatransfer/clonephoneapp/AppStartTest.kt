/*
 * Checks that MainActivity, with "isTerms" never saved, starts TermsOfServiceActivity next and
 * finishes itself, so the main screen is not left behind the terms screen.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.TermsOfServiceActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun withoutAcceptedTermsTheStartHandsOffToTheTerms() {
        hostStorage()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The next started activity must be the terms screen.
        assertEquals(TermsOfServiceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
