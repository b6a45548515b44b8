package renbezo.phoneclone.datatransfer.clonephoneapp.models

import android.content.ContentResolver
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * One selected item to send: its content uri and the resolver that reads it, the tab's type name
 * and icon, and the file path (for apps, the package name). A ContentResolver cannot be parcelled,
 * so a copy read back from a Parcel has none.
 */
class DataSendModel(
    val uri: Uri,
    val contentResolver: ContentResolver?,
    val typeName: String,
    val iconRes: Int,
    val pathOrPackageName: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(typeName)
        parcel.writeInt(iconRes)
        parcel.writeString(pathOrPackageName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DataSendModel> {
        override fun createFromParcel(parcel: Parcel): DataSendModel = DataSendModel(
            parcel.readParcelable(Uri::class.java.classLoader)!!,
            null,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<DataSendModel?> = arrayOfNulls(size)
    }
}
