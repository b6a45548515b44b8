// Replacement for the MediaFacer library (not served here): lists MediaStore's images and videos.
package com.CodeBoy.MediaFacer.mediaHolders

class videoContent(
    val videoName: String,
    val path: String,
    val videoSize: Long,
    val date_modified: Long
)
