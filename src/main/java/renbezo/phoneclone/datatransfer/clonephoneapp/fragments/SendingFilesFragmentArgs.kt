/*
 * Moves the dataSenderModelList navigation argument between this class and a Bundle. toBundle
 * stores the single DataSendModel as Parcelable or Serializable, depending on which interface its
 * class implements. fromBundle reads it back under the same key. Both reject a class that
 * implements neither, and fromBundle also rejects a missing key or a null value.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel

data class SendingFilesFragmentArgs(
    val dataSenderModelList: DataSendModel
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a class implementing both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(DataSendModel::class.java)) {
            result.putParcelable("dataSenderModelList", this.dataSenderModelList as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DataSendModel::class.java)) {
            result.putSerializable("dataSenderModelList",
                    this.dataSenderModelList as Serializable)
        } else {
            throw UnsupportedOperationException(DataSendModel::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SendingFilesFragmentArgs {
            // Lets the bundle find the DataSendModel class when it unparcels the stored value.
            bundle.setClassLoader(SendingFilesFragmentArgs::class.java.classLoader)
            val __dataSenderModelList : DataSendModel?
            if (bundle.containsKey("dataSenderModelList")) {
                if (Parcelable::class.java.isAssignableFrom(DataSendModel::class.java) ||
                        Serializable::class.java.isAssignableFrom(DataSendModel::class.java)) {
                    // The cast throws ClassCastException if the key holds another type; a stored
                    // null passes here and is rejected just below.
                    __dataSenderModelList =
                            bundle.get("dataSenderModelList") as DataSendModel?
                } else {
                    throw UnsupportedOperationException(DataSendModel::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__dataSenderModelList == null) {
                    throw IllegalArgumentException("Argument \"dataSenderModelList\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"dataSenderModelList\" is missing and does not have an android:defaultValue")
            }
            return SendingFilesFragmentArgs(__dataSenderModelList)
        }
    }
}
