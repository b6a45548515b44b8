package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import android.app.Activity
import android.os.Handler
import android.os.Looper

import java.io.BufferedOutputStream
import java.io.File
import java.io.FilterOutputStream
import java.io.OutputStream
import java.net.Socket
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.BaseActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel

/**
 * Answers one receiver's HTTP request with a zip archive of every selected file, sent in chunks
 * because its length is not known ahead. Apps go in as "<package>.apk", other files under their
 * own names. The sender's dialog opens on the connection; a finished transfer sends the three
 * disconnect messages that bring BaseActivity to the completion screen.
 */
class HttpConnectionsServer(
    private val senderModelList: ArrayList<DataSendModel>?,
    private val connectionSocket: Socket,
    private val activity: Activity
) : Runnable {

    override fun run() {
        try {
            connectionSocket.use { socket ->
                val reader = socket.getInputStream().bufferedReader()
                while (!reader.readLine().isNullOrEmpty()) {
                    // request line and headers: every request gets the archive
                }
                (activity as BaseActivity).connectedSender(socket.inetAddress.hostAddress ?: "")
                val out = BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE)
                out.write(
                    ("HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\n" +
                            "Transfer-Encoding: chunked\r\nConnection: close\r\n\r\n").toByteArray()
                )
                // Closed only when every file is in: a failure leaves the archive unfinished, so
                // the receiver sees a cut transfer rather than a complete one.
                val zip = ZipOutputStream(BufferedOutputStream(ChunkedOutputStream(out), BUFFER_SIZE))
                val names = HashSet<String>()
                for (model in senderModelList.orEmpty()) {
                    // another file of the same name, from another folder, goes in as "2_<name>"
                    val base = entryName(model)
                    var name = base
                    var copy = 1
                    while (!names.add(name)) name = "${++copy}_$base"
                    zip.putNextEntry(ZipEntry(name))
                    (model.contentResolver ?: activity.contentResolver).openInputStream(model.uri)!!
                        .use { it.copyTo(zip, BUFFER_SIZE) }
                    zip.closeEntry()
                }
                zip.close()
            }
            reportFinished(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun entryName(model: DataSendModel): String =
        if (model.typeName == activity.getString(R.string.apps)) model.pathOrPackageName + ".apk"
        else File(model.pathOrPackageName).name

    /**
     * Each message is posted after the previous one's check has run on the main thread, so the
     * count reaches 3 in exactly one check.
     */
    private fun reportFinished(message: Int) {
        Handler(Looper.getMainLooper()).post {
            (activity as BaseActivity).disconnectSender(message.toString())
            if (message < 3) reportFinished(message + 1)
        }
    }

    /** HTTP/1.1 chunked transfer coding; close() writes the last chunk. */
    private class ChunkedOutputStream(out: OutputStream) : FilterOutputStream(out) {
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        override fun write(b: ByteArray, off: Int, len: Int) {
            if (len == 0) return
            out.write((Integer.toHexString(len) + "\r\n").toByteArray())
            out.write(b, off, len)
            out.write("\r\n".toByteArray())
        }

        override fun close() {
            out.write("0\r\n\r\n".toByteArray())
            out.flush()
        }
    }

    companion object {
        private const val BUFFER_SIZE = 64 * 1024
    }
}
