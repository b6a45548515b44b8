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
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.HttpServerUtils

@RunWith(RobolectricTestRunner::class)
class SendingTest {
    @Before
    fun mediaStore() = FakeMediaStore.register()

    @After
    fun closeServer() {
        HttpServerUtils.webServerLoop = false
        HttpServerUtils.serverSocket?.close()
        HttpServerUtils.serverSocket = null
    }

    private fun sendingScreen(main: MainActivity, files: ArrayList<DataSendModel> = arrayListOf()): String {
        if (main.destination != R.id.sendingFilesFragment) {
            main.navHost.navController.navigate(R.id.sendingFilesFragment, bundleOf("dataSenderModelList" to files))
        }
        waitFor("the server") { HttpServerUtils.serverSocket != null }
        return main.findViewById<TextView>(R.id.urlText).text.toString()
    }

    /** The archive at url fetched over loopback: entry name to content. */
    private fun download(url: String): Map<String, String> {
        val zip = ZipInputStream(URL("http://127.0.0.1:" + Uri.parse(url).port + "/").openStream())
        return generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
    }

    @Test
    fun theSelectedFilesAreServedAsOneZipAndTheSenderThenReachesCompletion() {
        File(Environment.getExternalStorageDirectory(), "alpha.txt").writeText("first file")
        File(Environment.getExternalStorageDirectory(), "bravo.pdf").writeText("second file")
        val (main, picker) = openPicker()
        val docs = picker.tab<AllDocFragment>()
        // a row checked before select all stands twice in the selection, and goes in the archive once
        docs.rows().first().performClick()
        docs.rootView!!.findViewById<CheckBox>(R.id.selectAll).performClick()
        waitFor("the selection") { main.findViewById<TextView>(R.id.fileSelectedTotal).text.toString() == "( 3 ) Files Selected" }
        main.findViewById<View>(R.id.sendBtn).performClick()
        idle()

        val url = sendingScreen(main)
        assertEquals(mapOf("alpha.txt" to "first file", "bravo.pdf" to "second file"), download(url))
        waitFor("the completion screen") { shadowOf(main).peekNextStartedActivity() != null }
        val done: Intent = shadowOf(main).nextStartedActivity
        assertEquals(CompletionActivity::class.java.name, done.component!!.className)
        val completion = Robolectric.buildActivity(CompletionActivity::class.java, done).setup().get()
        assertEquals("Send Successfully", completion.findViewById<TextView>(R.id.completeText).text.toString())
    }

    @Test
    fun aTransferThatBreaksOffDoesNotReachCompletion() {
        val kept = File(Environment.getExternalStorageDirectory(), "kept.txt").apply { writeText("kept") }
        val gone = File(Environment.getExternalStorageDirectory(), "gone.txt")
        val files = arrayListOf(kept, gone).mapTo(ArrayList()) {
            val uri = FileProvider.getUriForFile(app, app.packageName + ".provider", it)
            DataSendModel(uri, app.contentResolver, app.getString(R.string.files), R.drawable.txt_btn, it.path)
        }
        val main = launchMain()
        val url = sendingScreen(main, files)
        // the archive stops short: a cut stream or one without the missing file
        assertFalse(runCatching { download(url) }.getOrNull().orEmpty().containsKey("gone.txt"))
        Thread.sleep(300)
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theScreenShowsTheUrlAsTextAndQrCodeCopiesItAndSwitchesAddresses() {
        val main = launchMain()
        val url = sendingScreen(main)
        assertTrue(url, url.matches(Regex("http://.+:7452/")))
        assertNotNull(main.findViewById<ImageView>(R.id.geneareQR).drawable)
        assertEquals(View.GONE, main.findViewById<View>(R.id.inHouseAd).visibility)

        main.findViewById<View>(R.id.copyClip).performClick()
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.changeIpAddress).performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val last = list.adapter.count - 1
        list.performItemClick(list.adapter.getView(last, null, list), last, 0)
        idle()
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
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", 7452).close() }
        assertEquals(R.id.mainMenuFragment, main.destination)
    }
}
