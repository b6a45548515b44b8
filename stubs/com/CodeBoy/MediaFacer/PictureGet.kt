// Replacement for the MediaFacer library (not served here): lists MediaStore's images and videos.
package com.CodeBoy.MediaFacer

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import com.CodeBoy.MediaFacer.mediaHolders.pictureContent

class PictureGet(private val context: Context) {
    fun getAllPictureContents(contentLocation: Uri): ArrayList<pictureContent> =
        context.mediaRows(contentLocation, ::pictureContent)

    companion object {
        val externalContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
}
