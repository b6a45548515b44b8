// Replacement for the MediaFacer library (not served here): lists MediaStore's images and videos.
package com.CodeBoy.MediaFacer

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** One call per row of the collection at uri: name, path, size and date modified. */
internal fun <T> Context.mediaRows(uri: Uri, item: (String, String, Long, Long) -> T): ArrayList<T> {
    val items = ArrayList<T>()
    val projection = arrayOf(
        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED
    )
    contentResolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")
        ?.use { cursor ->
            while (cursor.moveToNext()) {
                items.add(item(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)))
            }
        }
    return items
}
