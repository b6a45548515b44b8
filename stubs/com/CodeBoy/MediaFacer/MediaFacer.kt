// Replacement for the MediaFacer library (not served here): lists MediaStore's images and videos.
package com.CodeBoy.MediaFacer

import android.content.Context

object MediaFacer {
    fun withPictureContex(context: Context): PictureGet = PictureGet(context)

    fun withVideoContex(context: Context): VideoGet = VideoGet(context)
}
