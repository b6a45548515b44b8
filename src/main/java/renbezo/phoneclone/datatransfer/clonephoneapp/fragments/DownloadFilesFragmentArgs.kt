/*
 * Carries the single required argument, downloadId, to DownloadFilesFragment as a string in a
 * Bundle, under the same key that the fragment reads. toBundle writes the value, and fromBundle
 * rebuilds it and rejects bundles that lack it.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.os.Bundle

import androidx.navigation.NavArgs

data class DownloadFilesFragmentArgs(
    val downloadId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("downloadId", this.downloadId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DownloadFilesFragmentArgs {
            bundle.classLoader = DownloadFilesFragmentArgs::class.java.classLoader
            // A missing key and a present key holding null are rejected with different messages.
            val __downloadId: String = if (bundle.containsKey("downloadId")) {
                bundle.getString("downloadId") ?: throw IllegalArgumentException("Argument \"downloadId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"downloadId\" is missing and does not have an android:defaultValue")
            }
            return DownloadFilesFragmentArgs(__downloadId)
        }
    }
}
