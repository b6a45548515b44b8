// Replacement for the app-usage library's UsageUtils (not served here): app icons from the
// PackageManager of the context handed to init.
package bot.box.appusage.utils

import android.content.Context
import android.content.pm.PackageManager

object UsageUtils {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** The package's own icon (a Drawable), or fallbackRes when the package is not installed. */
    fun parsePackageIcon(packageName: String, fallbackRes: Int): Any = try {
        context!!.packageManager.getApplicationIcon(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        fallbackRes
    }
}
