/*
 * Exercises the receiving side under Robolectric. A URL typed on the receiving screen is either
 * refused with a toast or turned into a DownloadManager request, and the tests then act as the
 * download manager: they write the archive to the path named by the request's title and broadcast
 * completion. receive drives the screen up to the click, and complete finishes the shadowed
 * download, so complete only works after receive has left the download screen current. Extraction
 * and the completion screen arrive through work posted back to the main looper, so later checks
 * use waitFor rather than a single idle.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.CompletionActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.BaseFragment

@RunWith(RobolectricTestRunner::class)
class ReceivingTest {
    /**
     * A getter, so each access reads the shadow of the current app's DownloadManager; the shadow
     * only records enqueued requests and fetches nothing.
     */
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    private fun receive(url: String): MainActivity {
        val main = launchMain()
        // Goes straight to the receiving screen without passing through the menu; the idle lets
        // the navigation commit before its views are looked up.
        main.navHost.navController.navigate(R.id.receivingFileFragment)
        idle()
        main.findViewById<EditText>(R.id.urlEditText).setText(url)
        main.findViewById<View>(R.id.receiveBtn).performClick()
        // Runs what the click posted (the toast or the move to the download screen) before the
        // caller checks it.
        idle()
        return main
    }

    /** The download of the typed URL completes with the given archive in Download/<title>. */
    private fun complete(main: MainActivity, archive: (File) -> Unit): String {
        // Reads the id off the current fragment, so the click must already have moved to the
        // download screen that enqueued the request.
        val id = (main.currentFragment as BaseFragment).downloadId
        val request = downloads.getRequest(id)
        val title = shadowOf(request).title.toString()
        // The archive is written where the app reads it: external storage, Download/<title>.
        archive(File(Environment.getExternalStorageDirectory(), "Download/$title"))
        // Marked successful before the broadcast, so the request already reads as done when the
        // completion intent is delivered.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        return title
    }

    @Test
    fun anEmptyUrlIsRefused() {
        val main = receive("")
        assertEquals("Please enter the address shown on the old phone", ShadowToast.getTextOfLatestToast())
        // No request at all: the empty address is refused before anything is enqueued.
        assertEquals(0, downloads.requestCount)
        assertEquals(R.id.receivingFileFragment, main.destination)
    }

    @Test
    fun aTypedUrlIsDownloadedAndItsArchiveExtractedBeforeTheCompletionScreen() {
        // Port 7452 is the one the sending side's server listens on in SendingTest.
        val main = receive("http://127.0.0.1:7452/")
        assertEquals(R.id.downloadFilesFragment, main.destination)
        assertEquals("http://127.0.0.1:7452/", shadowOf(downloads.getRequest((main.currentFragment as BaseFragment).downloadId)).uri.toString())

        lateinit var zip: File
        val title = complete(main) { file ->
            zip = file.apply { parentFile!!.mkdirs() }
            ZipOutputStream(file.outputStream()).use {
                it.putNextEntry(ZipEntry("photo.jpg")); it.write("picture".toByteArray())
                it.putNextEntry(ZipEntry("docs/notes.txt")); it.write("notes".toByteArray())
            }
        }
        waitFor("the completion screen") { shadowOf(main).peekNextStartedActivity() != null }
        // The folder is the download title under Download/Switch Phone Clone; the entry
        // docs/notes.txt must keep its subfolder there.
        val folder = File(Environment.getExternalStorageDirectory(), "Download/Switch Phone Clone/$title")
        assertEquals("picture", File(folder, "photo.jpg").readText())
        assertEquals("notes", File(folder, "docs/notes.txt").readText())
        // A separate wait, because the archive may still exist when the completion screen has
        // already started.
        waitFor("the archive's removal") { !zip.exists() }

        // nextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        val completion = Robolectric.buildActivity(CompletionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Receive Successfully", completion.findViewById<TextView>(R.id.completeText).text.toString())
        assertEquals("File Received at: " + folder.path, completion.findViewById<TextView>(R.id.fileExtractPath).text.toString())
    }

    @Test
    fun aBrokenArchiveIsReportedAndNothingOpens() {
        val main = receive("http://127.0.0.1:7452/")
        complete(main) { it.parentFile!!.mkdirs(); it.writeText("not a zip") }
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "File not extracted. Please try again!" }
        // Null means no completion screen was started after the failed extraction.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backOnTheDownloadScreenAsksBeforeLeaving() {
        val main = receive("http://127.0.0.1:7452/")
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The negative button keeps the user on the download screen.
        assertEquals(R.id.downloadFilesFragment, main.destination)
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(R.id.mainMenuFragment, main.destination)
        // The positive button pops back to the menu inside the same activity instead of finishing
        // it.
        assertFalse(main.isFinishing)
    }
}
