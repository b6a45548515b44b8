// Stand-in for the maker's ad library (not served here): there is no ad server, so no live ad
// unit ids are stored and no in-house ads are listed.
package smsbackup.smsrestore.myapplication

import android.app.Activity

object LiveAds {
    /** Would store the live ad unit ids of packageName; with no server there are none. */
    fun getLiveAds(activity: Activity, packageName: String) {}
}
