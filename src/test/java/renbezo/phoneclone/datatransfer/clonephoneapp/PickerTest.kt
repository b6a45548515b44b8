/*
 * Picker tests over the Docs, Music, Photos, Videos and Apps tabs, with FakeMediaStore registered
 * before each test. They cover the selected total and send button following each check and
 * uncheck, select all adding each row once, select all clicked before the tabs load, the picker
 * after the activity is rebuilt, each tab's counts and empty state, and opening a file or an
 * installed app.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.CountDownLatch

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllAppsFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDataFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDocFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllMusicFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllPhotosFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllVideosFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.BaseFragment

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    /**
     * Registered before every test so the tabs query FakeMediaStore.
     */
    @Before
    fun mediaStore() = FakeMediaStore.register()

    @Test
    fun checkingOneItemMakesItSendableAndUncheckingTakesItBack() {
        // One file, so the docs tab is expected to show exactly one row.
        file("notes.txt")
        val (main, picker) = openPicker()
        val row = picker.tab<AllDocFragment>().rows().single()
        row.performClick()
        // The shared total in the activity follows the tab's row.
        assertEquals("( 1 ) Files Selected", main.findViewById<TextView>(R.id.fileSelectedTotal).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.sendBtn).visibility)
        row.performClick()
        assertEquals("( 0 ) Files Selected", main.findViewById<TextView>(R.id.fileSelectedTotal).text.toString())
        // With nothing selected, the send button hides again.
        assertEquals(View.GONE, main.findViewById<View>(R.id.sendBtn).visibility)
        // Unchecking removes the item from the picker's send list, not only from the count.
        assertTrue(picker.dataSendModelList!!.isEmpty())
        (row.parent as View).performClick()
        // Clicking the row's parent opens the file with ACTION_VIEW, typed text/plain, through a
        // content URI under the app's own ".provider" authority.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "text/plain", open.action to open.type)
        assertEquals(app.packageName + ".provider", open.data!!.authority)
    }

    @Test
    fun selectAllAddsEachItemOnceAndARowUncheckedAfterwardsStaysOut() {
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("song.mp3"))
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("tune.mp3"))
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("one.jpg"))
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("two.jpg"))
        // skipped.bin is created beside the documents; the count of 3 asserted below leaves one of
        // these four out.
        file("a.pdf"); file("b.docx"); file("c.txt"); file("skipped.bin")
        val (main, picker) = openPicker()
        val docs = picker.tab<AllDocFragment>()
        // The docs tab header is expected to read exactly this text.
        assertEquals("Total Music Files ( 3 )", docs.rootView!!.findViewById<TextView>(R.id.textParFile).text.toString())
        // Running total over the tabs: music 1 then 2 after select all, then 1 after an uncheck;
        // photos 2, 3, then 2; docs 3, 5, then 4.
        var selected = 0
        for (tab in listOf(picker.tab<AllMusicFragment>(), picker.tab<AllPhotosFragment>(), docs)) {
            // a row checked before select all goes in once
            tab.rows().first().performClick()
            // Select all after one row is already checked adds only the remaining rows, so each
            // item is counted once.
            tab.rootView!!.findViewById<CheckBox>(R.id.selectAll).performClick()
            selected += tab.rows().size
            // The total is waited for rather than asserted at once, so the selection may land
            // after the click returns.
            waitFor("the selection") {
                main.findViewById<TextView>(R.id.fileSelectedTotal).text.toString() == "( $selected ) Files Selected"
            }
            assertTrue(tab.rows().all { it.isChecked })
            // a row unchecked after select all stays unchecked when it is bound again
            tab.rows().first().performClick()
            // Rebinding every row checks that an item unchecked after select all is not checked
            // again by the binding.
            tab.rootView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
            idle()
            assertFalse(tab.rows().first().isChecked)
            // selected is decremented first, so the send list must hold one item fewer than after
            // select all.
            assertEquals(--selected, picker.dataSendModelList!!.size)
        }
    }

    @Test
    fun selectAllBeforeTheTabsHaveLoadedDoesNoHarm() {
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("song.mp3"))
        // The latch is held closed while select all is clicked on every tab, then counted down.
        FakeMediaStore.gate = CountDownLatch(1)
        val (_, picker) = openPicker()
        // Every BaseFragment child of the picker is treated as a tab here.
        for (tab in picker.childFragmentManager.fragments.filterIsInstance<BaseFragment>()) {
            tab.rootView!!.findViewById<CheckBox>(R.id.selectAll).performClick()
        }
        FakeMediaStore.gate.countDown()
        // After loading, the music tab still lists its single song.
        assertEquals(1, picker.tab<AllMusicFragment>().rows().size)
    }

    @Test
    fun thePickerStillWorksAfterTheScreenIsRebuilt() {
        file("notes.txt")
        val controller = mainController()
        controller.get().findViewById<View>(R.id.senderCard).performClick()
        idle()
        // Rebuilds the activity, as on a configuration change, after the picker has been opened.
        controller.recreate()
        idle()
        val main = controller.get()
        // The picker must come back as the current destination and still update the activity's
        // total.
        val picker = main.currentFragment as AllDataFragment
        picker.tab<AllDocFragment>().rows().single().performClick()
        assertEquals("( 1 ) Files Selected", main.findViewById<TextView>(R.id.fileSelectedTotal).text.toString())
    }

    @Test
    fun thePhotosAndMusicTabsListWhatMediaStoreHoldsAndTheVideosTabShowsItHoldsNone() {
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("one.jpg"))
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("two.jpg"))
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("song.mp3"))
        val (_, picker) = openPicker()
        val photos = picker.tab<AllPhotosFragment>()
        assertEquals("Total Photos ( 2 )", photos.rootView!!.findViewById<TextView>(R.id.textParFile).text.toString())
        assertEquals(2, photos.rows().size)
        // No native ad loads, so the small ad card on the photos tab stays gone.
        assertEquals(View.GONE, photos.rootView!!.findViewById<View>(R.id.cardViewAdSmall).visibility)
        assertEquals("Total Music Files ( 1 )", picker.tab<AllMusicFragment>().rootView!!.findViewById<TextView>(R.id.textParFile).text.toString())
        val videos = picker.tab<AllVideosFragment>()
        // No videos were added, so the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, videos.rootView!!.findViewById<View>(R.id.empty_text).visibility)
        assertEquals(View.GONE, videos.rootView!!.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun theAppsTabListsAnInstalledAppWithALauncherUnderItsLabelAndOpensIt() {
        val pm = shadowOf(app.packageManager)
        // A package with the label "Notes" and an apk path backed by a real file.
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            applicationInfo = ApplicationInfo().apply {
                packageName = "org.example.notes"
                nonLocalizedLabel = "Notes"
                publicSourceDir = file("notes.apk").path
                sourceDir = publicSourceDir
            }
        })
        val launcher = ComponentName("org.example.notes", "org.example.notes.Main")
        pm.addActivityIfNotPresent(launcher)
        // The MAIN and LAUNCHER filter gives the app a launcher activity.
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val (main, picker) = openPicker()
        val apps = picker.tab<AllAppsFragment>()
        // All app name views in the apps tab; exactly one must read "Notes".
        val names = apps.rootView!!.all(TextView::class.java).filter { it.id == R.id.txtapp_name }
        val notes = names.single { it.text == "Notes" }
        (notes.parent as View).findViewById<View>(R.id.imgapp_icon).performClick()
        // Clicking the app's icon must start an activity in that package.
        assertEquals("org.example.notes", shadowOf(main).nextStartedActivity.component!!.packageName)
    }
}
