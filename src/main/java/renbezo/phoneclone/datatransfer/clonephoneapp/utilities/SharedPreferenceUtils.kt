/*
 * Reads and writes typed values in one private preferences file. Missing keys read as false or 0.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own settings ("isTerms", the ads counter) in one private preferences file.
 */
object SharedPreferenceUtils {
    private const val PREFS_NAME = "clone_phone_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * An unsaved key reads false, so "isTerms" counts as not accepted until it is saved true.
     */
    fun getBooleanData(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun getIntData(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    /**
     * Only Boolean and Int keep their type. Anything else is saved as its toString text, for
     * example 5L becomes "5", and reading that key with getIntData then throws ClassCastException.
     */
    fun saveData(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply makes the value readable at once and writes it to disk in the background.
        editor.apply()
    }

    /**
     * Without the JvmName, this extension would compile to the same JVM signature,
     * saveData(Context, String, Object), as the member above.
     */
    @JvmName("saveContextData")
    fun Context.saveData(key: String, value: Any) = saveData(this, key, value)
}
