/*
 * Gathers installed launchable apps, videos, photos, audio files and documents from the device,
 * wrapping each item in AllApps or AllOtherDataModel with false as the last argument. Apps come
 * from the package manager, videos and photos from MediaFacer queries on external content, audio
 * from a MediaStore cursor, and documents from a recursive walk of external storage. The document
 * walk shares the mediaDocList field: fetchDocList sets it to a new list, then getDirFromRoot and
 * addDocsToList append to it, so they must run after fetchDocList. The video, photo and document
 * fetchers print any exception and return whatever was collected before it.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.CodeBoy.MediaFacer.MediaFacer
import com.CodeBoy.MediaFacer.PictureGet
import com.CodeBoy.MediaFacer.VideoGet
import com.CodeBoy.MediaFacer.mediaHolders.pictureContent
import java.io.File
import java.util.Arrays
import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllApps
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel

class AllDataUtils {

    /**
     * Holds document scan results; it is null until fetchDocList assigns a fresh list, and the
     * helpers reach it through a non-null assertion.
     */
    private var mediaDocList: ArrayList<AllOtherDataModel>? = null

    /**
     * Extension groups that getAllDocFiles matches against the end of a file name; matching with
     * endsWith is case-sensitive, so "REPORT.PDF" does not match ".pdf".
     */
    val EXCEL_FORMAT: Array<String> = arrayOf(".xls", ".xlsx") // Excel

    val WORD_FORMAT: Array<String> = arrayOf(".doc", ".docx") // Word

    val POWERPOINT_FORMAT: Array<String> = arrayOf(".ppt", ".pptx") // Powerpoint

    val TXT_FORMAT: Array<String> = arrayOf(".txt") // txt

    val PDF_FORMAT: Array<String> = arrayOf(".pdf") // pdf


    /**
     * Lists each installed application that has a launch intent, reading its size, path and
     * modification time from the APK at publicSourceDir.
     */
    fun fetchAppsList(context: Context): ArrayList<AllApps> {
        var appList = ArrayList<AllApps>()

        val packageManager = context.packageManager

        // A flags value of 0 asks for no extra metadata, and a null result returns an empty list.
        val installedApplications  = packageManager?.getInstalledApplications(0)
        if(installedApplications!=null) {
            for (info in installedApplications) {
                // every app passes the flag check; only apps with a launch intent are listed
                if (     (info.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    || (info.flags and ApplicationInfo.FLAG_SYSTEM) == 0)
                 {
                    // A null launch intent means the package has no launcher entry point, so it is
                    // left out.
                    if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                        val appName: String = info.loadLabel(packageManager).toString()
                        // If the package has been removed since it was listed, getPackageInfo
                        // throws, and the exception leaves this method.
                        val packageInfo: PackageInfo = packageManager.getPackageInfo(info.packageName, 0)
                        // File.length gives the APK size in bytes, or 0 if the file cannot be
                        // read.
                        val appSize: Long = packageInfo.applicationInfo.publicSourceDir.let { File(it).length() }
                        val appSourceDirectory: String =
                            packageInfo.applicationInfo.publicSourceDir.let { File(it).absolutePath }
                        // The modification time is kept in milliseconds since the epoch, written
                        // as a decimal string.
                        val appLastUpdate: String = packageInfo.applicationInfo.publicSourceDir.let { File(it).lastModified().toString() }
                        val appPkgName = info.packageName
                        appList.add(AllApps(appName, appPkgName, appSize, appSourceDirectory,false, appLastUpdate))
                    }
                }
            }
        }
        return appList

    }

    /**
     * Maps every video that MediaFacer returns for the external content URI to a model with the
     * videos label and video icon.
     */
    fun fetchVideoList(context: Context): ArrayList<AllOtherDataModel> {
        val video_list: ArrayList<AllOtherDataModel> = ArrayList()

        try {
            val list = MediaFacer.withVideoContex(context).getAllVideoContent(VideoGet.externalContentUri)
            for (video in list) {
                video_list.add(
                    AllOtherDataModel(
                        video.videoName,
                        video.path,
                        video.videoSize,
                        context.getString(R.string.videos),R.drawable.video_btn,
                        video.date_modified.toString(),
                        false
                    )
                )


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return video_list
    }

    /**
     * Works like fetchVideoList, but for pictures, using the photos label and photo icon.
     */
    fun fetchPhotoList(context: Context): ArrayList<AllOtherDataModel> {
        val pic_list: ArrayList<AllOtherDataModel> = ArrayList()
        try {
            val list: List<pictureContent> = MediaFacer.withPictureContex(context).getAllPictureContents(PictureGet.externalContentUri)
            for (pic in list) {
                pic_list.add(
                    AllOtherDataModel(
                        pic.picturName,
                        pic.picturePath,
                        pic.pictureSize,
                        context.getString(R.string.photos),
                        R.drawable.photo_btn,
                        pic.date_modified.toString(),
                        false
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pic_list
    }

    /**
     * Reads audio rows with the highest _ID first, keeps only rows whose DATA path still exists,
     * then builds each model from the File, so name, size and time come from the file system.
     */
    fun fetchMusicList(context: Context): ArrayList<AllOtherDataModel> {
        val audioList: ArrayList<AllOtherDataModel> = ArrayList<AllOtherDataModel>()
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // A null projection returns all columns, and ordering by _ID descending puts the most
        // recently inserted rows first.
        val cursor: Cursor? = contentResolver.query(
            uri, null, null, null,
            MediaStore.Audio.Media._ID + " DESC"
        )
        val files: ArrayList<File> = ArrayList<File>()

        // A null cursor or zero rows leaves files empty, so the method returns an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The DATA column holds the absolute file path, and rows whose file has been
                // deleted are dropped here.
                val file = File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)))
                if (file.exists()) files.add(file)
            }
        }
        for (file in files) {
            val name = file.getName()
            val path = file.getAbsolutePath()
            val length = file.length()
            val modified = file.lastModified().toString()
            audioList.add(
                AllOtherDataModel(
                    name, path, length, context.getString(R.string.music), R.drawable.music_btn,
                    modified, false
                )
            )
        }
        cursor?.close()
        return audioList


    }



    /**
     * Resets mediaDocList on each call, so results do not build up across calls, then walks the
     * whole external storage tree and returns the same list the walk filled.
     */
    fun fetchDocList(context: Context): ArrayList<AllOtherDataModel> {
        mediaDocList = ArrayList()
        getDirFromRoot(Environment.getExternalStorageDirectory().getAbsolutePath(),context)
        return mediaDocList!!
    }

    /**
     * Depth-first walk that sorts each directory's entries, descends into subdirectories, and
     * matches each regular file by name suffix to a document icon; for example "/x/a.docx" gets
     * doc_btn and "/x/b.xls" gets xls_btn.
     */
    fun getDirFromRoot(rootPath: String, context: Context) {
        try {
            val rootFolder = File(rootPath)
            if (rootFolder.exists()) {
                val rootFiles = rootFolder.listFiles()
                // listFiles returns null when the path cannot be listed, which ends this branch
                // quietly.
                if (rootFiles == null) return
                // File sorts by path name, so siblings are visited, and added to the list, in
                // lexicographic order.
                Arrays.sort(rootFiles)
                for (file in rootFiles) {
                    if (file.isDirectory) {
                        getDirFromRoot(file.toString(),context)
                        Log.d("TAG7", "getDirFromRoot: "+ file.name)
                    } else {
                        // No checked suffix is a suffix of another (".docx" does not end in
                        // ".doc"), so each file adds at most one entry.
                        if (file.name.endsWith(".pdf")) {
                            mediaDocList!!.add(AllOtherDataModel(
                                file.name,
                                file.absolutePath,
                                file.length(), context.getString(R.string.files),
                                R.drawable.pdf_btn, file.lastModified().toString(),false))
                        }

                        if (file.name.endsWith(".docx") ||
                                file.name.endsWith(".doc") ) {
                            mediaDocList!!.add(AllOtherDataModel(
                                file.name,
                                file.absolutePath,
                                file.length(), context.getString(R.string.files),
                                R.drawable.doc_btn, file.lastModified().toString(),false))
                        }

                        if (file.name.endsWith(".xlsx") ||
                                file.name.endsWith(".xls") ) {
                            mediaDocList!!.add(AllOtherDataModel(
                                file.name,
                                file.absolutePath,
                                file.length(), context.getString(R.string.files),
                                R.drawable.xls_btn, file.lastModified().toString(),false))
                        }

                        if (file.name.endsWith(".ppt")) {
                            mediaDocList!!.add(AllOtherDataModel(
                                file.name,
                                file.absolutePath,
                                file.length(), context.getString(R.string.files),
                                R.drawable.ppt_btn, file.lastModified().toString(),false))
                        }
                        if (file.name.endsWith(".txt") ) {
                            mediaDocList!!.add(AllOtherDataModel(
                                file.name,
                                file.absolutePath,
                                file.length(), context.getString(R.string.files),
                                R.drawable.txt_btn, file.lastModified().toString(),false))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Each recursion level has its own catch, so a failure inside a subdirectory ends only
            // that subdirectory's scan and the parent goes on with its remaining entries.
            e.printStackTrace()
        }
    }


    /**
     * Walks the tree without sorting and tries every extension in the format arrays through
     * addDocsToList; a null listFiles result throws at the assertion, is caught, and ends that
     * directory.
     */
    private fun getAllDocFiles(dir: File, context: Context) {
        try {
            val listFile = dir.listFiles()!!

            for (i in listFile.indices) {
                if (listFile[i].isDirectory) {
                    getAllDocFiles(listFile[i],context)
                } else {
                    // "a.xlsx" is tested against both ".xls" and ".xlsx" but matches only ".xlsx",
                    // so it is added once.
                    for (doc in EXCEL_FORMAT) {
                        addDocsToList(listFile[i], doc, R.drawable.xls_btn,context)
                    }
                    for (doc in WORD_FORMAT) {
                        addDocsToList(listFile[i], doc, R.drawable.doc_btn,context)
                    }
                    for (doc in POWERPOINT_FORMAT) {
                        addDocsToList(listFile[i], doc, R.drawable.ppt_btn,context)
                    }
                    for (doc in TXT_FORMAT) {
                        addDocsToList(listFile[i], doc, R.drawable.txt_btn,context)
                    }
                    for (doc in PDF_FORMAT) {
                        addDocsToList(listFile[i], doc, R.drawable.pdf_btn,context)
                    }

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends the file with the given icon when its name ends with fileExtension; a null file is
     * ignored, and mediaDocList must already have been set by fetchDocList.
     */
    private fun addDocsToList(file: File?, fileExtension: String, thumbnail: Int,context: Context) {
        if (file != null && file.name.endsWith(fileExtension)) {
            mediaDocList!!.add(AllOtherDataModel(
                file.name,
                file.absolutePath,
                file.length(), context.getString(R.string.files),
                thumbnail, file.lastModified().toString(),false))
        }
    }

}
