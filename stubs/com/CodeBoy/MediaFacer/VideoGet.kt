// Replacement for the MediaFacer library (not served here): lists MediaStore's images and videos.
package com.CodeBoy.MediaFacer

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import com.CodeBoy.MediaFacer.mediaHolders.videoContent

class VideoGet(private val context: Context) {
    fun getAllVideoContent(contentLocation: Uri): ArrayList<videoContent> =
        context.mediaRows(contentLocation, ::videoContent)

    companion object {
        val externalContentUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }
}
