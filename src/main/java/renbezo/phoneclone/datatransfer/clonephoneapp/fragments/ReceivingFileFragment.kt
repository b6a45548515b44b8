/*
 * Receiving screen: reads the URL typed into urlEditText, enqueues a system DownloadManager
 * download of it into the public Download folder, and navigates to the download screen with the
 * enqueued id as a string argument. The download continues in the system service after navigation,
 * and the id is passed only in the navigation bundle, not in BaseFragment's downloadId.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton

import renbezo.phoneclone.datatransfer.clonephoneapp.R

/**
 * Takes the URL the sending phone shows and downloads its archive into Download/<title>, then
 * hands the download's id to DownloadFilesFragment.
 */
class ReceivingFileFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored through BaseFragment so the click listener below can find views through
        // getRootView.
        setRootView(inflater.inflate(R.layout.fragment_receiving_file, container, false))
        getRootView()!!.findViewById<MaterialButton>(R.id.receiveBtn).setOnClickListener {
            val url = getRootView()!!.findViewById<EditText>(R.id.urlEditText).text.toString().trim()
            // A blank or whitespace-only URL only shows a toast and starts no download.
            if (url.isEmpty()) {
                showToast(getString(R.string.enter_url))
            } else {
                // The title names the archive in Download/, where ExtractAndShowAllFilesTask reads it.
                val title = "CloneData_" + System.currentTimeMillis() + ".zip"
                // DownloadManager.Request throws IllegalArgumentException for a URI whose scheme
                // is not http or https, and this click does not catch it.
                val request = DownloadManager.Request(Uri.parse(url))
                    .setTitle(title)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title)
                val downloadManager =
                    requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // enqueue returns the download's id, which is converted to a string argument, for
                // example 42 becomes "42".
                findNavController().navigate(
                    R.id.downloadFilesFragment,
                    DownloadFilesFragmentArgs(downloadManager.enqueue(request).toString()).toBundle()
                )
            }
        }
        return getRootView()
    }
}
