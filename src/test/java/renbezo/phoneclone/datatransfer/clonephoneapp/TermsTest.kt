/*
 * Checks the terms screen's grant button. When images, video and audio permissions are all
 * granted, tapping it saves isTerms and starts MainActivity. When only some are granted, it
 * requests just the missing ones, saves nothing and stays open.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.Manifest
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.TermsOfServiceActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.SharedPreferenceUtils

@RunWith(RobolectricTestRunner::class)
class TermsTest {
    /**
     * Builds a fresh terms screen on each call, so permissions must be granted before calling it;
     * the idle runs the click's posted work.
     */
    private fun tapGrant(): TermsOfServiceActivity {
        val terms = Robolectric.buildActivity(TermsOfServiceActivity::class.java).setup().get()
        terms.findViewById<View>(R.id.save_card_grant).performClick()
        idle()
        return terms
    }

    @Test
    fun withThePermissionsGrantedTheTermsAreSavedAndTheMainScreenOpens() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
        val terms = tapGrant()
        assertTrue(SharedPreferenceUtils.getBooleanData(app, "isTerms"))
        assertEquals(MainActivity::class.java.name, shadowOf(terms).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutThemOnlyTheMissingPermissionsAreRequestedAndTheScreenStays() {
        // Only audio is granted, so images and video are the two missing permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val terms = tapGrant()
        assertFalse(SharedPreferenceUtils.getBooleanData(app, "isTerms"))
        assertEquals(
            listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
            shadowOf(terms).lastRequestedPermission.requestedPermissions.toList()
        )
        // The screen stays open while the request is pending.
        assertFalse(terms.isFinishing)
    }
}
