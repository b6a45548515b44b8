/*
 * Hands the chosen files to an HttpServerUtils instance and shows the address it reports, both as
 * text and as a QR code, so a receiving device can reach it. onCreateView reads the DataSendModel
 * list from the arguments and builds the HttpServerUtils. It takes its address list, passes it the
 * activity and files, then shows the first address. The user can pick another address in a dialog
 * that opens after an interstitial ad, copy the address, or stop the transfer; a back press also
 * asks to stop. The server reference is nulled whenever it is stopped, so the confirm dialog and
 * onDestroyView each stop it at most once. onResume fills a promotional card from
 * InHouseAds.modelAdsList.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.VideoView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.LinearLayoutCompat

import com.bumptech.glide.Glide
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

import java.util.Random

import smsbackup.smsrestore.myapplication.InHouseAds

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.HttpServerUtils

class SendingFilesFragment : BaseFragment() {
    /**
     * Address shown as text, as QR code and on the clipboard; it starts as the first entry of
     * listOfServerUris and changes only through the address dialog.
     */
    private var urlAddress: String? = null
    /**
     * Null once the transfer has been stopped, either by confirming in the stop dialog or by
     * onDestroyView; the safe calls on it keep a second stop from running.
     */
    private var httpServerUtils: HttpServerUtils? = null
    /**
     * Choices for the address dialog, filled once in onCreateView; the index the dialog reports
     * maps straight into this array.
     */
    private var listOfServerUris: Array<CharSequence>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start and tied to this fragment's lifecycle, so every back press while
        // it is active asks for confirmation instead of leaving the screen.
        val callback =object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                stopSending()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this,callback)
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_sending_files, container, false)
        // Null if the key is missing or holds no list, in which case the later !! when passing it
        // to the server throws.
        dataSendModelList =
            requireArguments().getParcelableArrayList<DataSendModel>("dataSenderModelList")


        httpServerUtils = HttpServerUtils(7452)
        // Index 0 is read unconditionally, so this throws if listOfUrlAddresses returns an empty
        // array.
        urlAddress = httpServerUtils!!.listOfUrlAddresses()[0].toString()
        listOfServerUris = httpServerUtils!!.listOfUrlAddresses()
        httpServerUtils!!.setActivity(requireActivity())
        httpServerUtils!!.setAllTransferFiles(dataSendModelList!!)
        // Must run after urlAddress is set, because generateQrCode dereferences it with !!.
        setLinkToView()

        rootView!!.findViewById<ImageView>(R.id.copyClip).setOnClickListener {
            copyUrlToClipboard()
        }

        rootView!!.findViewById<MaterialButton>(R.id.stopTransfer).setOnClickListener {
            stopSending()
        }

        rootView!!.findViewById<MaterialButton>(R.id.changeIpAddress).setOnClickListener {

            // The address dialog opens only after the ad is dismissed, or at once if it fails to
            // show.
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(requireActivity())
                // Showing the ad nulls the reference in onAdShowedFullScreenContent so it is not
                // shown twice; dismissal calls loadAdmobInters before opening the dialog, and a
                // show failure opens the dialog directly.
                mInterstitialAd!!.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "The ad was dismissed.")
                            loadAdmobInters()
                            changeUrlAddressDialog()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show.")
                            mInterstitialAd = null
                            changeUrlAddressDialog()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            mInterstitialAd = null
                            Log.d("TAG", "The ad was shown.")
                        }
                    }

            }else{
                changeUrlAddressDialog()
            }

        }

        loadAdmobInters()

        return rootView
    }

    // The server started with this view stops with it, as when the activity is closed or rebuilt.
    override fun onDestroyView() {
        super.onDestroyView()
        httpServerUtils?.stopTransfer()
        httpServerUtils = null
    }

    override fun onResume() {
        super.onResume()

        // A random index into an empty list would throw, so the card is hidden when the list holds
        // no ads.
        if (InHouseAds.modelAdsList.size>0) {
            showInHouseAds()
        }else{
            rootView!!.findViewById<LinearLayoutCompat>(R.id.inHouseAd).visibility = View.GONE
        }

    }

    /**
     * Returns a value from 0 to max minus 1; nextInt throws for max of zero or less, which the
     * size check in onResume avoids. With three ads the index is 0, 1 or 2.
     */
    private fun getRandomNumber(max:Int):Int{
        return (Random().nextInt(max))
    }

    private fun showInHouseAds() {

        // One index per call is used for every field below, so title, media, rating and store link
        // all come from the same ad.
        val numberRandom = getRandomNumber(InHouseAds.modelAdsList.size)
        Log.d("TAG", "showInHouseAds: $numberRandom")

        rootView!!.findViewById<MaterialTextView>(R.id.adsTitle).setText(InHouseAds.modelAdsList[numberRandom].adsTitle)
        rootView!!.findViewById<MaterialTextView>(R.id.adsSubTitle).setText(InHouseAds.modelAdsList[numberRandom].adsSubText)
        rootView!!.findViewById<MaterialTextView>(R.id.adsSubTitle).isSelected = true
        Glide.with(requireContext()).load(InHouseAds.modelAdsList[numberRandom].adsIcon).into(rootView!!.findViewById(R.id.iconAds))
        rootView!!.findViewById<MaterialTextView>(R.id.adsTitleSmall).setText(InHouseAds.modelAdsList[numberRandom].adsTitle)

        // SetTheBackgroundBlur
        val blurImage = rootView!!.findViewById<SimpleDraweeView>(R.id.blurImage)
        // The background gets a box-blurred copy of the ad image; passing the old controller lets
        // Fresco reuse it when onResume runs again.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(InHouseAds.modelAdsList[numberRandom].adsImage))
            .setPostprocessor(IterativeBoxBlurPostProcessor(7))
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(blurImage.controller)
            .build()
        blurImage.controller = controller

        // Video ads hide the still image and play in the VideoView; the completion listener
        // restarts playback so the clip loops.
        if (InHouseAds.modelAdsList[numberRandom].isVideo) {
            rootView!!.findViewById<ImageView>(R.id.ad_media).visibility = View.GONE
            rootView!!.findViewById<VideoView>(R.id.ad_mediaVideo).visibility = View.VISIBLE
            val uri: Uri =
                Uri.parse(InHouseAds.modelAdsList[numberRandom].adsVideo)
            rootView!!.findViewById<VideoView>(R.id.ad_mediaVideo).setVideoURI(uri)
            rootView!!.findViewById<VideoView>(R.id.ad_mediaVideo).start()
            rootView!!.findViewById<VideoView>(R.id.ad_mediaVideo)
                .setOnCompletionListener {
                    Log.d("TAG", "showInHouseAds: ");
                    rootView!!.findViewById<VideoView>(R.id.ad_mediaVideo).start()
                }

        } else {


            rootView!!.findViewById<ImageView>(R.id.ad_media).visibility = View.VISIBLE
            rootView!!.findViewById<VideoView>(R.id.ad_mediaVideo).visibility = View.GONE


            Glide.with(requireContext()).load(InHouseAds.modelAdsList[numberRandom].adsImage)
                .into(rootView!!.findViewById(R.id.ad_media))


        }

        rootView!!.findViewById<MaterialTextView>(R.id.adsRating)
            .setText(InHouseAds.modelAdsList[numberRandom].adsRating)



        // Tries the market scheme first; if no app handles it, startActivity throws and the web
        // store page opens instead, and a failure there is not caught.
        rootView!!.findViewById<Button>(R.id.installBtn).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + InHouseAds.modelAdsList[numberRandom].appPackage)
                    )
                )
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + InHouseAds.modelAdsList[numberRandom].appPackage)
                    )
                )
            }

        }



    }

    /**
     * Refreshes both the text and the QR code from urlAddress; called at setup and after each
     * address choice.
     */
    private fun setLinkToView() {
        rootView!!.findViewById<MaterialTextView>(R.id.urlText).setText(urlAddress)
        rootView!!.findViewById<MaterialTextView>(R.id.urlText).isSelected = true
        generateQrCode()
    }

    internal fun changeUrlAddressDialog() {
        val alertDialog = MaterialAlertDialogBuilder(requireActivity())
        alertDialog.setTitle(R.string.change_url)
        // Always preselects index 0; tapping an entry applies it at once and closes the dialog,
        // with no confirm button.
        alertDialog.setSingleChoiceItems(
            listOfServerUris,
            0,
            DialogInterface.OnClickListener { di, i ->
                urlAddress = listOfServerUris!![i].toString()
                setLinkToView()
                di.dismiss()
            })
        val onClickListener = DialogInterface.OnClickListener { di, i ->
            when (i) {
                DialogInterface.BUTTON_NEGATIVE ->
                    di.dismiss()
            }
        }

        alertDialog.setNegativeButton(getString(R.string.cancel), onClickListener)
        alertDialog.create().show()

    }

    /**
     * Only the positive answer stops the server and opens the main menu; nulling the reference
     * keeps onDestroyView from stopping it again.
     */
    private fun stopSending() {
        val onClickListener = DialogInterface.OnClickListener { di, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    httpServerUtils?.let {
                        it.stopTransfer()
                        httpServerUtils = null
                    }
                    openFragmentById(R.id.mainMenuFragment)
                    di.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE ->
                    di.dismiss()
            }
        }
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.do_you_want_stop_sending_files))
            .setPositiveButton(getString(R.string.yes), onClickListener)
            .setNegativeButton(getString(R.string.no), onClickListener)
            .show()

    }


    /**
     * Encodes urlAddress as a 100 by 100 QR matrix and copies it pixel by pixel, with i as x and j
     * as y. If encoding throws, the stack trace is printed and the unfilled bitmap is still shown.
     */
    private fun generateQrCode() {
        val width = 100
        val height = 100
        var data: String = urlAddress!!
        val bitMatrix: BitMatrix

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val writer = MultiFormatWriter()
        try {
            bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height)

            for (i in 0 until width) {
                for (j in 0 until height) {
                    bitmap.setPixel(i, j, if (bitMatrix[i, j]) Color.BLACK else Color.WHITE)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        rootView!!.findViewById<ImageView>(R.id.geneareQR).setImageBitmap(bitmap)
    }

    private fun copyUrlToClipboard() {

        val clipboard: ClipboardManager =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The address serves as both the clip label and the copied text.
        val clip = ClipData.newPlainText(urlAddress, urlAddress)
        clipboard.setPrimaryClip(clip)
        showToast(getString(R.string.copied_to_clip))
    }

}
