/*
 * Holds an app's name, package, APK size, path, modification text and a mutable selection flag.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.models

data class AllApps(
    var name:String,
    var packageName: String,
    var apkSize: Long,
    var appPath: String,
    var isSelectedFile:Boolean,
    val lastModified: String,
)
