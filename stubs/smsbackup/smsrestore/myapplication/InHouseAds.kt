// Stand-in for the maker's ad library (not served here): there is no ad server, so no live ad
// unit ids are stored and no in-house ads are listed.
package smsbackup.smsrestore.myapplication

import android.content.Context

object InHouseAds {
    class ModelAds(
        val adsTitle: String,
        val adsSubText: String,
        val adsIcon: String,
        val adsImage: String,
        val adsVideo: String,
        val adsRating: String,
        val appPackage: String,
        val isVideo: Boolean
    )

    val modelAdsList: ArrayList<ModelAds> = ArrayList()

    /** Would fill modelAdsList from the server; with none it stays empty. */
    fun getInHouseAds(context: Context) {}
}
