/*
 * Holds an item's name, path, size, type, thumbnail integer, modification text and a mutable
 * selection flag.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.models

data class AllOtherDataModel(

    val name: String,

    val path: String,

    val size: Long,

    val type: String,

    val thumbnail: Int,

    val lastModified: String,

    var isSelectedFile: Boolean
)
