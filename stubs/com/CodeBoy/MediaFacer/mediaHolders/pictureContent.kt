// Replacement for the MediaFacer library (not served here): lists MediaStore's images and videos.
package com.CodeBoy.MediaFacer.mediaHolders

class pictureContent(
    val picturName: String,
    val picturePath: String,
    val pictureSize: Long,
    val date_modified: Long
)
