/*
 * Lists document files as rows with a name, thumbnail, readable size and checkbox, and keeps the
 * send list in AllDataFragment in step with which boxes are checked. Checking a row marks its
 * model and appends a DataSendModel built from the file's Uri. Unchecking clears the mark and asks
 * the fragment to drop the entry with that same Uri, so getUri must give one Uri per path for
 * removal to match. selectAll and clearSelected first change every model, then in onPostExecute
 * set isSelectAll and rebind all rows, so the boxes are redrawn from the models. Each of these
 * paths ends by calling the fragment's sendButtonVisible.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.adapters

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.textview.MaterialTextView

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList

import kotlin.math.log10
import kotlin.math.pow

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.BaseActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDataFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

/**
 * Models in transfersList are changed in place; the fragment owns dataSendModelList, which this
 * adapter appends to and removes from.
 */
class AllDocAdapter(
    private val context: Activity,
    private val transfersList: ArrayList<AllOtherDataModel>,
    private val allDataFragment: AllDataFragment
) : RecyclerView.Adapter<AllDocAdapter.MyHolder>() {

    /**
     * Holds only the size text of the row bound last; each bind overwrites it before it is shown.
     */
    private var totalSize: String? = null
    /**
     * Set by selectAll and cleared by clearSelected or by unchecking any row; while it is true,
     * each bind also checks the box.
     */
    private var isSelectAll = false
    /**
     * Indexed by the power of 1024 found in onBindViewHolder.
     */
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.music_adapter, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return transfersList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Stops RecyclerView from reusing this holder for another position, so its listeners and
        // checked state stay with the row it was bound for.
        holder.setIsRecyclable(false)
        val model = transfersList[position]

        holder.itemView.findViewById<MaterialTextView>(R.id.music_title).text = model.name
        holder.itemView.findViewById<MaterialTextView>(R.id.music_title).isSelected = true
        Glide.with(context).load(model.thumbnail)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).into(holder.itemView.findViewById<ImageView>(R.id.music_thumb))

        holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).isChecked = model.isSelectedFile
        // Removes listeners left from an earlier bind before the new one is attached below.
        holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).setOnClickListener(null)
        holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).setOnCheckedChangeListener(null)

        val size = model.size.toDouble()
        // i is the whole power of 1024 under size: 1536 bytes gives a ratio of 1.06, so i is 1 and
        // the text is 1.5 KB; 5,000,000 bytes gives i of 2 and 4.8 MB.
        val i = (log10(size) / log10(1024.0)).toInt()
        // A size of 0 makes log10 negative infinity, so i becomes a negative index, units[i]
        // throws and the catch shows 0 KB.
        totalSize = try {
            val dec = DecimalFormat("#,##0.#")
            dec.format(size / 1024.0.pow(i.toDouble())) + " " + units[i]
        } catch (e: Exception) {
            e.printStackTrace()
            "0 KB"
        }

        holder.itemView.findViewById<MaterialTextView>(R.id.music_size).text = totalSize
        holder.itemView.findViewById<MaterialTextView>(R.id.music_size).isSelected = true
        // Attached after the box has been set from the model, so the initial state does not reach
        // it.
        holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    model.isSelectedFile = isChecked
                    holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).isChecked = isChecked
                    // Document rows are sent with the model's own thumbnail and the files label.
                    val type = context.getString(R.string.files)
                    addValue(model, type, model.thumbnail)
                    allDataFragment.sendButtonVisible()
                } else {
                    model.isSelectedFile = isChecked
                    // A row the user unchecks is no longer forced on when it is bound again.
                    isSelectAll = false
                    holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).isChecked = isChecked
                    // Removal matches on the Uri that getUri builds, which is the same one
                    // addValue stored.
                    allDataFragment.removeItemAfterUnCheck(getUri(model.path))
                    allDataFragment.sendButtonVisible()
                }
            }
        // Tapping the row opens the file; context must be a BaseActivity, or the cast throws.
        holder.itemView.findViewById<RelativeLayout>(R.id.mainLayout).setOnClickListener {
            (context as BaseActivity).openFile(
                File(model.path)
            )
        }

        // selectAll marks every model before rebinding, so the box is already checked from the
        // model and this causes no listener call; a row the user unchecks since has turned it off.
        if (isSelectAll) {
            holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).isChecked = isSelectAll
        }
    }

    override fun onViewRecycled(holder: MyHolder) {
        // Removes the listener so that a later state change on this view cannot act on the old
        // model.
        holder.itemView.findViewById<CheckBox>(R.id.musicCheckBox).setOnCheckedChangeListener(null)
        super.onViewRecycled(holder)
    }

    private fun addValue(transfers: AllOtherDataModel, type: String, thumbnail: Int) {
        // Appends with no check for an existing entry for the same path; dataSendModelList must be
        // non-null whenever a row is checked or selectAll runs.
        allDataFragment.dataSendModelList!!.add(
            DataSendModel(
                getUri(transfers.path),
                context.contentResolver,
                type,
                thumbnail,
                transfers.path
            )
        )
    }

    private fun getUri(path: String): Uri {
        // From API 24 the Uri comes from FileProvider under packageName plus .provider; that
        // authority must match a declared provider that covers the path, or getUriForFile throws
        // IllegalArgumentException. Older versions use a plain file Uri.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                File(path)
            )
        } else {
            Uri.fromFile(File(path))
        }
    }


    fun selectAll() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {

            }

            /**
             * Runs after the loop, so the rebind reads models that are already marked.
             */
            override fun onPostExecute(result: Any?) {
                isSelectAll = true
                notifyDataSetChanged()
                allDataFragment.sendButtonVisible()
            }

            override fun doInBackground(vararg params: Any?): Any? {
                for (model in transfersList) {
                    // Rows checked before are already in the send list.
                    if (model.isSelectedFile) continue
                    addValue(model, context.getString(R.string.files), model.thumbnail)
                    model.isSelectedFile = true
                }
                return null
            }
        }.execute(null, null, null)
    }

    fun clearSelected() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {

            }

            override fun onPostExecute(result: Any?) {
                isSelectAll = false
                notifyDataSetChanged()
                allDataFragment.sendButtonVisible()
            }

            override fun doInBackground(vararg params: Any?): Any? {
                // Every row's Uri is removed and every model unmarked, whether it was selected or
                // not; isSelectAll is cleared only afterwards, in onPostExecute.
                for (model in transfersList) {
                    allDataFragment.removeItemAfterUnCheck(getUri(model.path))
                    model.isSelectedFile = false
                }
                return null
            }
        }.execute(null, null, null)
    }
}
