/*
 * Tracks a file download by the numeric id passed in as the "downloadId" argument and, once it
 * finishes, hands the download's title to ExtractAndShowAllFilesTask for unzipping. onCreateView
 * gives the base class the id and the system DownloadManager, then registers a receiver for the
 * download-complete broadcast. The receiver and onDestroy share the receiverDownloadStatus field,
 * so the receiver is unregistered only if it was created. The Back key does not pop this screen;
 * it asks for confirmation first.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import renbezo.phoneclone.datatransfer.clonephoneapp.R

/**
 * The screen shown while a received archive downloads, which starts extraction when the download
 * succeeds.
 */
class DownloadFilesFragment : BaseFragment() {
    /**
     * Stays null until onCreateView runs, which tells onDestroy whether there is anything to
     * unregister.
     */
    private var receiverDownloadStatus: ReceiverDownloadStatus? = null
    private var downloadCompleteAction: String = DownloadManager.ACTION_DOWNLOAD_COMPLETE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start and tied to this fragment's lifecycle, so it takes every Back
        // press while the fragment is at least started.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Only opens the dialog; the Back press itself is consumed either way.
                stopReceiving()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

    }

    /**
     * Asks before leaving, because leaving abandons the current transfer screen.
     */
    private fun stopReceiving() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                when (which) {
                    // Yes leaves for the main menu, then closes the dialog.
                    DialogInterface.BUTTON_POSITIVE -> {
                        openFragmentById(R.id.mainMenuFragment)
                        dialog.dismiss()
                    }
                    // No only closes the dialog and stays on this screen.
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.do_you_want_to_stop))
            .setPositiveButton(getString(R.string.yes), dialogClickListener)
            .setNegativeButton(getString(R.string.no), dialogClickListener).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setRootView(inflater.inflate(R.layout.fragment_download_files, container, false))

        // Both steps throw when the argument is missing or not a whole number: "!!" throws on null
        // and toLong throws NumberFormatException.
        val downloadId = requireArguments().getString("downloadId")
        setDownloadId(downloadId!!.toLong())

        val intentFilter = IntentFilter(downloadCompleteAction)
        setDownloadManager(requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        receiverDownloadStatus = ReceiverDownloadStatus()
        // This registration is the only way the completion broadcast reaches the receiver, and
        // onDestroy must undo it.
        requireActivity().registerReceiver(
            receiverDownloadStatus, intentFilter)
        setCardViewAd(getRootView()!!.findViewById(R.id.cardViewAd))
        refreshAd(getRootView()!!.findViewById(R.id.fl_adplaceholder), false)

        return getRootView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If onCreateView never ran, no receiver was registered, so there is nothing to
        // unregister.
        if (null != receiverDownloadStatus) {
            requireActivity().unregisterReceiver(receiverDownloadStatus)
        }
    }

    private fun extractAndShowAllFiles(title: String) {
        // The three null arguments become the vararg params that doInBackground ignores.
        ExtractAndShowAllFilesTask(title, this).execute(null, null, null)
    }

    private inner class ReceiverDownloadStatus() : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            // Ignores any intent whose action differs from the one the filter was built with.
            if (downloadCompleteAction == intent.action) {

                val extras = intent.extras
                val downloadManagerQuery = DownloadManager.Query()
                // The row looked up is the one whose id the broadcast carries in its extras.
                downloadManagerQuery.setFilterById(extras!!.getLong(DownloadManager.EXTRA_DOWNLOAD_ID))
                val c = getDownloadManager()!!.query(downloadManagerQuery)
                // When no row matches, for example after the download was removed, nothing
                // happens, but the cursor is still closed below.
                if (c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Failed, paused or pending statuses are ignored, so extraction starts only
                    // after a successful download.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {


                        val title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE))

                        extractAndShowAllFiles(title)
                    }
                }
                c.close()
            }
        }
    }
}
