/*
 * Shared base for the app's screens: it forces light mode, starts the live and in-house ad
 * fetches, and loads an interstitial that later gates navigation. startNewActivty shows a ready
 * interstitial before opening the next screen and finishing this one. A main-looper Handler turns
 * sender events into UI: code 1000 opens a non-cancelable sending dialog, and code 2000 counts
 * disconnects, closing the dialog and opening CompletionActivity on the third. onCreate must run
 * before connectedSender or disconnectSender, since they dereference the handler it creates.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import smsbackup.smsrestore.myapplication.InHouseAds
import smsbackup.smsrestore.myapplication.LiveAds
import smsbackup.smsrestore.myapplication.SharedPrefUtils

import renbezo.phoneclone.datatransfer.clonephoneapp.R

open class BaseActivity : AppCompatActivity() {
    /**
     * Set asynchronously by loadAdmobInters and cleared when shown, when a load fails or when a
     * show fails, so a non-null value means a ready, unused ad.
     */
    var mInterstitialAd: InterstitialAd? = null
    private var handler: Handler? = null
    /**
     * Counts code 2000 messages over this activity's life; only the moment it equals exactly 3
     * triggers completion.
     */
    var disconnectSender = 0

    /**
     * Kept so a later connection or the third disconnect can dismiss the dialog.
     */
    private var sendDialog: AlertDialog? = null

    /**
     * The ad unit id comes from the shared preference "inters", or the literal "no" when it is
     * absent; loading is asynchronous, so a navigation before onAdLoaded runs goes ahead without
     * an ad.
     */
    open fun loadAdmobInters() {
        // Load an ad.

        val live_inters =
            SharedPrefUtils.getStringData(applicationContext, "inters") ?: "no"
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            live_inters,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd
                    Log.i("TAG", "onAdLoaded")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error
                    Log.i("TAG", loadAdError.message)
                    mInterstitialAd = null
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )
        // Bound to the main looper, but connectedSender and disconnectSender call handleMessage
        // directly, so the branches run on the caller's thread and hand UI work to MainScope,
        // which runs it on the main thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(inputMessage: Message) {
                when (inputMessage.what) {
                    1000 -> MainScope().launch { openSendingDialog() }
                    2000 -> {
                        // The count is raised before the launch; for example, the first and second
                        // disconnects leave it at 1 and 2 and do nothing, while the third makes it
                        // 3 and ends the transfer.
                        disconnectSender++
                        MainScope().launch {
                            if (disconnectSender==3){
                                sendDialog?.dismiss()
                                startActivity(
                                    Intent(this@BaseActivity, CompletionActivity::class.java)
                                )
                                finish()
                            }
                        }
                    }

                    else -> super.handleMessage(inputMessage)
                }
            }
        }
        LiveAds.getLiveAds(this, packageName)
        InHouseAds.getInHouseAds(this)

    }

    /**
     * Non-cancelable, so the user cannot back out while data is sent; any exception from inflating
     * or showing is printed and swallowed.
     */
    fun openSendingDialog() {
        try {
            val dialog_view = MaterialAlertDialogBuilder(this@BaseActivity)
            dialog_view.setCancelable(false)
            dialog_view.setView(layoutInflater.inflate(R.layout.sending_layout, null))
            dialog_view.create()
            // A new connection replaces the dialog of the one before.
            sendDialog?.dismiss()
            sendDialog = dialog_view.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the class of activity is used to build the Intent. When an interstitial is loaded,
     * navigation and finish() wait until the ad is dismissed or fails to show.
     */
    fun startNewActivty(activity: Activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this@BaseActivity)
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d("TAG", "The ad was dismissed.")
                    startActivity(
                        Intent(
                            applicationContext,
                            activity::class.java
                        )
                    )
                    finish()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show: drop it and go on without it.
                    Log.d("TAG", "The ad failed to show.")
                    mInterstitialAd = null
                    startActivity(Intent(applicationContext, activity::class.java))
                    finish()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.

                    mInterstitialAd = null
                    Log.d("TAG", "The ad was shown.")
                }
            }
        } else {
            startActivity(
                Intent(
                    applicationContext,
                    activity::class.java
                )
            )
            finish()
        }
    }

    fun connectedSender(ipAddress: String) {
        // The message is handled at once on this thread rather than queued.
        handler!!.handleMessage(handler!!.obtainMessage(1000, ipAddress))
    }

    fun disconnectSender(disconnectCounter: String) {
        // Each call raises the disconnect count; only the third call leads to CompletionActivity.
        handler!!.handleMessage(handler!!.obtainMessage(2000, disconnectCounter))
    }

    fun showToast(msg: String) {
        Toast.makeText(this@BaseActivity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A toast is shown when the package is not found, cannot be launched, or the lookup throws.
     */
    fun openApp(packageName: String) {
        try {
            if (isAppInstalled(packageName)) {
                try {
                    startActivity(packageManager.getLaunchIntentForPackage(packageName))
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast(getString(R.string.no_launcher_for_app))
                }
            } else {
                showToast(getString(R.string.no_launcher_for_app))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(getString(R.string.no_launcher_for_app))
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is caught
     * and mapped to false.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun openFile(url: File) {

        // Create URI
        val intent = Intent(Intent.ACTION_VIEW)
        // From Android N on, file URIs handed to other apps are refused, so a content URI is built
        // through the FileProvider whose authority is the package name plus ".provider"; older
        // versions use the plain file URI.
        val uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this,
                    this.packageName + ".provider", url)
            } else {
                Uri.fromFile(url)
            }

        val mime = MimeTypeMap.getSingleton()
        val type =
            if (mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                )
            ) mime.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            )!! else "*/*"
        intent.setDataAndType(uri, type)
        // The read grant lets the viewing app open the content URI without storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        startActivity(intent)
    }
}
