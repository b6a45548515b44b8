/*
 * Drives the sending side. Files reach the sending screen either through the picker and its send
 * button or as a DataSendModel list passed as a navigation argument. The screen starts an
 * HttpServerUtils server on port 7452, and download fetches its zip over loopback the way the
 * receiving phone would. HttpServerUtils keeps its socket and loop flag in static state that
 * outlives each test: sendingScreen polls that socket, and closeServer resets it afterwards so the
 * next test can bind the port. FakeMediaStore is registered again before each test, so the
 * picker's tabs list only what that test adds.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp

import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf

import java.io.File
import java.net.ConnectException
import java.net.Socket
import java.net.URL
import java.util.zip.ZipInputStream

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.CompletionActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.MainActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDocFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.BaseFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.HttpServerUtils

@RunWith(RobolectricTestRunner::class)
class SendingTest {
    /**
     * Gives each test an empty, open media provider.
     */
    @Before
    fun mediaStore() = FakeMediaStore.register()

    @After
    fun closeServer() {
        // Clears the static loop flag and closes the static socket left by the test. Setting the
        // socket to null makes the next sendingScreen wait for a new server instead of finding the
        // old socket.
        HttpServerUtils.webServerLoop = false
        HttpServerUtils.serverSocket?.close()
        HttpServerUtils.serverSocket = null
    }

    private fun sendingScreen(main: MainActivity, files: ArrayList<DataSendModel> = arrayListOf()): String {
        // Navigating again while already on the sending screen would stack a second copy, so tests
        // that arrived through the send button skip it.
        if (main.destination != R.id.sendingFilesFragment) {
            main.navHost.navController.navigate(R.id.sendingFilesFragment, bundleOf("dataSenderModelList" to files))
        }
        // The server starts in the background, so the URL text is read only once its socket
        // exists.
        waitFor("the server") { HttpServerUtils.serverSocket != null }
        return main.findViewById<TextView>(R.id.urlText).text.toString()
    }

    /** The archive at url fetched over loopback: entry name to content. */
    private fun download(url: String): Map<String, String> {
        val connection = URL("http://127.0.0.1:" + Uri.parse(url).port + "/").openConnection().apply { readTimeout = 5000 }
        val zip = ZipInputStream(connection.getInputStream())
        // The sequence ends at the first null nextEntry, and readBytes reads to the end of the
        // current entry. Entries with the same name would collapse into one key.
        return generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
    }

    /** The files as the picker hands them on, through the app's FileProvider. */
    private fun models(vararg names: String) = names.mapTo(ArrayList()) {
        val file = File(Environment.getExternalStorageDirectory(), it)
        // Builds content uris under packageName + ".provider", as the picker hands them on, rather
        // than plain file paths.
        val uri = FileProvider.getUriForFile(app, app.packageName + ".provider", file)
        DataSendModel(uri, app.contentResolver, app.getString(R.string.files), R.drawable.txt_btn, file.path)
    }

    @Test
    fun theSelectedFilesAreServedAsOneZipAndTheSenderThenReachesCompletion() {
        file("alpha.txt", "first file")
        file("bravo.pdf", "second file")
        // Two files named alpha.txt in different folders check how a name clash inside the zip is
        // handled.
        file("notes/alpha.txt", "another first file")
        val (main, picker) = openPicker()
        picker.tab<AllDocFragment>().rootView!!.findViewById<CheckBox>(R.id.selectAll).performClick()
        // The selection count updates through the looper, so the test waits for the text showing
        // all three files.
        waitFor("the selection") { main.findViewById<TextView>(R.id.fileSelectedTotal).text.toString() == "( 3 ) Files Selected" }
        // an ad that fails to show lets the send go on
        picker.mInterstitialAd = FailingAd()
        main.findViewById<View>(R.id.sendBtn).performClick()
        idle()

        // Already on the sending screen after the send button, so no files are passed and no
        // navigation happens.
        val url = sendingScreen(main)
        // a second file of the same name goes in under another one
        val archive = download(url)
        // For example, the second alpha.txt goes in as 2_alpha.txt, so the archive holds three
        // entries.
        assertEquals(setOf("alpha.txt", "2_alpha.txt", "bravo.pdf"), archive.keys)
        // Sorted, because the test does not fix entry order or which alpha.txt gets the prefix; it
        // only checks that every content arrives once.
        assertEquals(listOf("another first file", "first file", "second file"), archive.values.sorted())
        waitFor("the completion screen") { shadowOf(main).peekNextStartedActivity() != null }
        val done: Intent = shadowOf(main).nextStartedActivity
        assertEquals(CompletionActivity::class.java.name, done.component!!.className)
        val completion = Robolectric.buildActivity(CompletionActivity::class.java, done).setup().get()
        assertEquals("Send Successfully", completion.findViewById<TextView>(R.id.completeText).text.toString())
    }

    @Test
    fun aTransferThatBreaksOffDoesNotReachCompletion() {
        file("kept.txt")
        val main = launchMain()
        // gone.txt is never created, so its model points to a missing file.
        val url = sendingScreen(main, models("kept.txt", "gone.txt"))
        // the archive stops short: a cut stream or one without the missing file
        assertFalse(runCatching { download(url) }.getOrNull().orEmpty().containsKey("gone.txt"))
        // Gives the server thread time to post whatever it does after the failed transfer; the
        // idle then runs it, so a wrongly started completion screen would appear.
        Thread.sleep(300)
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theScreenShowsTheUrlAsTextAndQrCodeCopiesItAndSwitchesAddresses() {
        val main = launchMain()
        val url = sendingScreen(main)
        // Any host is accepted; only the scheme, port 7452 and trailing slash are fixed.
        assertTrue(url, url.matches(Regex("http://.+:7452/")))
        assertNotNull(main.findViewById<ImageView>(R.id.geneareQR).drawable)
        // InHouseAds lists no ads here, and the in-house ad view is expected to be gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.inHouseAd).visibility)

        main.findViewById<View>(R.id.copyClip).performClick()
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())

        // an ad that fails to show still lets the addresses open
        (main.currentFragment as BaseFragment).mInterstitialAd = FailingAd()
        main.findViewById<View>(R.id.changeIpAddress).performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val last = list.adapter.count - 1
        // performItemClick needs a row view, so one is built from the adapter for the last
        // address.
        list.performItemClick(list.adapter.getView(last, null, list), last, 0)
        idle()
        // After picking, the shown URL is the chosen list item's text.
        assertEquals(list.adapter.getItem(last).toString(), main.findViewById<TextView>(R.id.urlText).text.toString())
    }

    @Test
    fun stoppingAfterConfirmationClosesThePortAndReturnsToTheMenu() {
        val main = launchMain()
        sendingScreen(main)
        main.findViewById<View>(R.id.stopTransfer).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A refused connection shows nothing listens on 7452 any more.
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", 7452).close() }
        assertEquals(R.id.mainMenuFragment, main.destination)
        // a later send serves again
        file("later.txt")
        assertEquals(setOf("later.txt"), download(sendingScreen(main, models("later.txt"))).keys)
    }

    @Test
    fun aRebuiltSendingScreenServesAgainAndClosingItReleasesThePort() {
        file("kept.txt")
        val controller = mainController()
        // Only the first sending screen gets kept.txt as an argument.
        sendingScreen(controller.get(), models("kept.txt"))
        controller.recreate()
        // After recreate the destination is still the sending screen, so sendingScreen passes no
        // files; kept.txt must still be served from the rebuilt screen.
        assertEquals(setOf("kept.txt"), download(sendingScreen(controller.get())).keys)
        controller.pause().stop().destroy()
        // Destroying the activity must close the listening socket.
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", 7452).close() }
    }

    @Test
    fun aServerGivenOtherFilesWhileThePortIsHeldServesThoseFiles() {
        file("old.txt"); file("new.txt")
        val main = launchMain()
        // Builds the server directly, without the sending screen.
        HttpServerUtils(7452).apply { setActivity(main); setAllTransferFiles(models("old.txt")) }
        waitFor("the server") { HttpServerUtils.serverSocket != null }
        // A second instance on the same port while the first still holds it; the check below
        // expects the newly given files to replace the old ones.
        HttpServerUtils(7452).apply { setActivity(main); setAllTransferFiles(models("new.txt")) }
        assertEquals(setOf("new.txt"), download("http://127.0.0.1:7452/").keys)
    }
}
