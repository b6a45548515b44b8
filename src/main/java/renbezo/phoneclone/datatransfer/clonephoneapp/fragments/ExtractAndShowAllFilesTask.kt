/*
 * Unzips a downloaded archive, Download/<title> on external storage, into Download/Switch Phone
 * Clone/<title> on a background thread. Before unzipping, it checks that both resolved paths stay
 * inside their folders. On success it opens CompletionActivity with the output path, finishes the
 * host activity and deletes the archive. On any failure it shows a toast. All UI work is posted
 * through runOnUiThread on the fragment's activity, since doInBackground runs off the main thread.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.content.Intent
import android.os.Environment
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import java.io.File

import renbezo.phoneclone.datatransfer.clonephoneapp.activities.CompletionActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.ExtractZipFIles

class ExtractAndShowAllFilesTask(
    private val title: String,

    private val fragment: DownloadFilesFragment
) :
    CoroutinesAsyncTask<Any?, Any?, Any?>() {
    override fun onPreExecute() {

    }

    override fun doInBackground(vararg params: Any?): Any? {
        // Makes sure the output folder exists before the path checks and the unzip.
        val dir =
            File(Environment.getExternalStorageDirectory().toString() + "/Download/Switch Phone Clone/")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val unzipPath =
            Environment.getExternalStorageDirectory().toString() + "/Download/Switch Phone Clone/" + title
        val downloadDir = File(Environment.getExternalStorageDirectory().toString() + "/Download/")
        val sourcePath = Environment.getExternalStorageDirectory().toString() + "/Download/" + title
        // Example: a title of "a.zip" resolves inside both folders and goes ahead, while "../../x"
        // resolves outside Download and stops here with a toast.
        if (!isInside(dir, unzipPath) || !isInside(downloadDir, sourcePath)) {
            (fragment.context as AppCompatActivity).runOnUiThread {
                fragment.showToast("File not extracted. Please try again!")
            }
            return null
        }
        val unzip =
            ExtractZipFIles.unzip(Environment.getExternalStorageDirectory().toString() + "/Download/" + title, unzipPath)
        if (unzip) {
            (fragment.context as AppCompatActivity).runOnUiThread {
                Log.d(
                    "TAG",
                    "File Extract successfully at: $unzipPath"
                )

                // isReceive and unzipPath tell CompletionActivity that this was the receiving side
                // and where the files are.
                val intent = Intent(fragment.requireContext(), CompletionActivity::class.java)
                intent.putExtra("isReceive", true)
                intent.putExtra("unzipPath", unzipPath)
                fragment.startActivity(intent)
                fragment.requireActivity().finish()

            }
            // Runs on the background thread right after the UI work is posted, so it does not wait
            // for the activity switch.
            val isDeleted =
                File(Environment.getExternalStorageDirectory().toString() + "/Download/" + title).delete()

            if (isDeleted) {
                Log.d("TAG", "doInBackground: zip deleted")
            }
        } else {
            (fragment.context as AppCompatActivity).runOnUiThread {
                fragment.showToast("File not extracted. Please try again!")
            }
        }
        return null
    }

    override fun onPostExecute(result: Any?) {
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The added separator stops
     * a sibling such as "Switch Phone Clone2" from passing as inside "Switch Phone Clone".
     */
    private fun isInside(base: File, path: String): Boolean {
        val basePath = base.canonicalPath + File.separator
        return File(path).canonicalPath.startsWith(basePath)
    }
}
