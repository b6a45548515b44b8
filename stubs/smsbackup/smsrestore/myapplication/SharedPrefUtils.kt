// Stand-in for the maker's ad library (not served here): there is no ad server, so no live ad
// unit ids are stored and no in-house ads are listed.
package smsbackup.smsrestore.myapplication

import android.content.Context

object SharedPrefUtils {
    /** The string stored under key in the app's default shared preferences, or null. */
    @JvmStatic
    fun getStringData(context: Context, key: String): String? =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(key, null)
}
