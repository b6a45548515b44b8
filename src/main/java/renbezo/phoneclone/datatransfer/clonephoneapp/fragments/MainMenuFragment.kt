/*
 * Offers the receive and send choices as two cards, and on Android 11 and later asks for all-files
 * storage access. Each card goes either through the base class's openFragmentById or straight
 * through the nav controller, depending on AdsCounter.checkCount. If access is missing, a dialog
 * that cannot be cancelled leads to the system settings screen. When that screen returns with
 * request code 2296, onActivityResult shows the dialog again until access is granted. Back exits
 * the app instead of popping back.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController

import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.AdsCounter

class MainMenuFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so Back from the menu leaves the app.
                requireActivity().finishAffinity()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setRootView(inflater.inflate(R.layout.fragment_main_menu, container, false))
        getRootView()!!.findViewById<MaterialCardView>(R.id.receiverCard).setOnClickListener {

            // When checkCount is true the helper in the base class handles the move, otherwise the
            // nav controller navigates directly; both reach the same destination.
            if (AdsCounter.checkCount(requireContext()))
                openFragmentById(R.id.receivingFileFragment)
            else
                findNavController().navigate(R.id.receivingFileFragment)

        }
        getRootView()!!.findViewById<MaterialCardView>(R.id.senderCard).setOnClickListener {

            // The same routing rule as the receiver card, with the send screen as the destination.
            if (AdsCounter.checkCount(requireContext()))
               openFragmentById(R.id.allDataFragment)
            else
                findNavController().navigate(R.id.allDataFragment)

        }


        loadAdmobInters()
        setCardViewAd(getRootView()!!.findViewById(R.id.cardViewAd))
        refreshAd(getRootView()!!.findViewById(R.id.fl_adplaceholder), false)

        // Environment.isExternalStorageManager exists only from API 30, which is why every path
        // into checkPermission is behind this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!checkPermission()) {
                storegeAndroid11Dialog()
            }
        }

        return getRootView()
    }


    /**
     * OK checks access again, because it may have been granted since the dialog opened, and only
     * opens settings when it is still missing.
     */
    private fun storegeAndroid11Dialog() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        if (checkPermission()) {
                            Log.d(
                                "TAG",
                                "storegeAndroid11Dialog: permission granted"
                            )
                        }
                        else
                            requestPermission()
                        dialog.dismiss()
                    }
                }
            }
        // Not cancellable, so the only way out of the dialog is the OK button.
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage("Due to google policy change you need to enable all storage access permission to fetch all files from internal storage. Click OK to accept the permission fetch all files and send data from old phone to new phone easily!")
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok), dialogClickListener).show()
    }

    /**
     * Callers must be on API 30 or later.
     */
    private fun checkPermission(): Boolean {
        return Environment.isExternalStorageManager()
    }


    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The first intent targets this app's own settings page through a "package:" URI. If
            // starting it throws, for example when no activity handles it, the general all-files
            // access list opens instead.
            try {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data =
                    Uri.parse(java.lang.String.format("package:%s", requireActivity().packageName))
                // Request code 2296 is what onActivityResult matches to recognise this screen's
                // return.
                startActivityForResult(intent, 2296)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(intent, 2296)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored, and access is read straight from the system instead.
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                   Log.d("TAG", "onActivityResult: permissin granted")
                } else {
                    // Showing the dialog again keeps prompting after every return from settings
                    // until access is granted.
                    if (!checkPermission()) {
                        storegeAndroid11Dialog()
                    }
                }
            }
        }
    }
}
