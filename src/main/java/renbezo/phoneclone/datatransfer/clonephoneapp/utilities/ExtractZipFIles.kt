package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import java.io.File
import java.util.zip.ZipFile

/**
 * Extracts a received archive.
 */
object ExtractZipFIles {

    /**
     * Writes every entry of the archive at zipPath under destinationDir, creating folders as
     * needed. False when the archive is missing or broken, or an entry would land outside
     * destinationDir.
     */
    fun unzip(zipPath: String, destinationDir: String): Boolean {
        return try {
            val destination = File(destinationDir)
            val base = destination.canonicalPath + File.separator
            ZipFile(zipPath).use { zip ->
                for (entry in zip.entries()) {
                    val target = File(destination, entry.name)
                    if (!target.canonicalPath.startsWith(base)) return false
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        zip.getInputStream(entry).use { input ->
                            target.outputStream().use { input.copyTo(it) }
                        }
                    }
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
