/*
 * Shows photo and video files as rows with a thumbnail and a checkbox, and keeps the fragment's
 * send list in step with the checkboxes. Binding sets each checkbox from the model's
 * isSelectedFile flag and attaches a listener. Checking a box appends a DataSendModel to
 * allDataFragment.dataSendModelList, and unchecking asks the fragment to remove the entry by
 * content URI; both then call sendButtonVisible. selectAll and clearSelected update every model
 * and the send list in a background task, then refresh all rows. The isSelectAll flag links those
 * tasks to binding, where it forces rows checked.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.adapters

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.File

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.BaseActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDataFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

class AllPhotosVideoAdapter(
    private val context: Activity,
    private val transfersList: ArrayList<AllOtherDataModel>,
    private val allDataFragment: AllDataFragment,
) : RecyclerView.Adapter<AllPhotosVideoAdapter.MyHolder>() {

    private var isSelectAll: Boolean = false
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")
    private var totalSize: String? = null


    /**
     * The holder keeps no view references, so each bind looks up its views by id.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Rows reuse the app-list layout; binding hides its name text so only the image and checkbox
     * show.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.apps_layout_adapter, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return transfersList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // A holder marked non-recyclable is not put back in the pool for reuse at another position
        // while the flag stays false.
        holder.setIsRecyclable(false)
        val model = transfersList.get(position)

        holder.itemView.findViewById<TextView>(R.id.txtapp_name).visibility = View.GONE
        // Glide loads straight from the file path with disk and memory caching turned off, so each
        // bind decodes the file again.
        Glide.with(context).load(model.path)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.itemView.findViewById(R.id.imgapp_icon))

        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).isChecked =
            model.isSelectedFile

        // Dropping the earlier listeners before adding a new one leaves a single listener per
        // checkbox, tied to this row's model.
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).setOnClickListener(null)
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Each time this fires, a new entry is appended. A model whose type equals the
                    // photos string gets the photos label and photo_btn; any other type gets the
                    // videos label and video_btn.
                    model.isSelectedFile = isChecked
                    holder.itemView.findViewById<CheckBox>(R.id.app_checkbox)?.isChecked = isChecked
                    if (model.type == context.getString(R.string.photos)) {
                        addValue(
                            model,
                            context.getString(R.string.photos),
                            R.drawable.photo_btn
                        )
                    } else {
                        addValue(
                            model,
                            context.getString(R.string.videos),
                            R.drawable.video_btn
                        )
                    }
                    allDataFragment.sendButtonVisible()
                } else {
                    model.isSelectedFile = isChecked
                    // A row the user unchecks is no longer forced on when it is bound again.
                    isSelectAll = false
                    holder.itemView.findViewById<CheckBox>(R.id.app_checkbox)?.isChecked = isChecked
                    if (model.type == context.getString(R.string.photos)) {
                        // Removal matches on the same URI that getUri built in addValue when the
                        // row was checked.
                        allDataFragment.removeItemAfterUnCheck(getUri(model.path))
                    } else {
                        allDataFragment.removeItemAfterUnCheck(getUri(model.path))
                    }
                    allDataFragment.sendButtonVisible()
                }

            }
        // Once selectAll has run, every bound row is forced checked, until the user unchecks one.
        // The listener is already attached, so a row going from unchecked to checked fires it.
        if (isSelectAll) {
            holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).isChecked = isSelectAll
        }
        // Tapping the thumbnail opens the file, which requires the host activity to be a
        // BaseActivity for the cast.
        holder.itemView.findViewById<ImageView>(R.id.imgapp_icon).setOnClickListener {
            (context as BaseActivity).openFile(File(model.path))
        }

    }

    /**
     * Clearing the listener on recycle stops a later isChecked change on these views from touching
     * this row's model or the send list.
     */
    override fun onViewRecycled(holder: MyHolder) {
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox)
            .setOnCheckedChangeListener(null)
        super.onViewRecycled(holder)

    }

    private fun addValue(
        model: AllOtherDataModel,
        type: String,
        icon: Int,
    ) {
        // The fragment's list is asserted non-null, so a null list throws NullPointerException
        // here.
        allDataFragment.dataSendModelList!!.add(
            DataSendModel(
                getUri(model.path),
                context.contentResolver,
                type,
                icon,
                model.path
            )
        )
    }

    /**
     * On API 24 and later the file is wrapped in a content URI under the authority packageName
     * plus ".provider", so package "a.b" gives "a.b.provider". Older versions get a plain file
     * URI.
     */
    private fun getUri(path: String): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            File(path)
        ) else Uri.fromFile(
            File(path)
        )
    }

    /**
     * Flags every unselected model and adds its send entry off the main thread. The rebinding that
     * follows then checks each box from the model flag before the forced check, so the listener
     * does not add a second entry.
     */
    fun selectAll() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {

            }

            override fun doInBackground(vararg params: Any?): Any? {
                for (model in transfersList) {
                    // Rows checked before are already in the send list.
                    if (model.isSelectedFile) continue
                    if (model.type == context.getString(R.string.photos)) {
                        addValue(
                            model,
                            context.getString(R.string.photos),
                            R.drawable.photo_btn
                        )
                    } else {
                        addValue(
                            model,
                            context.getString(R.string.videos),
                            R.drawable.video_btn
                        )
                    }
                    model.isSelectedFile = true
                }
                return null
            }

            override fun onPostExecute(result: Any?) {
                // This is set only after the loop finishes, and notifyDataSetChanged then rebinds
                // every row from the updated flags.
                isSelectAll = true
                notifyDataSetChanged()
                allDataFragment.sendButtonVisible()
            }
        }.execute(null, null, null)
    }

    /**
     * Clears every model's flag and asks the fragment to remove each row's URI, whether or not the
     * row was selected. Because the flags are already false when rows rebind, the boxes uncheck
     * without the listeners firing.
     */
    fun clearSelected() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {

            }

            override fun doInBackground(vararg params: Any?): Any? {
                for (model in transfersList) {
                    // Photo and video rows are removed the same way, so the type check does not
                    // change the result.
                    if (model.type == context.getString(R.string.photos)) {
                        allDataFragment.removeItemAfterUnCheck(getUri(model.path))
                        model.isSelectedFile = false
                    } else {
                        allDataFragment.removeItemAfterUnCheck(getUri(model.path))
                        model.isSelectedFile = false
                    }
                }
                return null
            }

            override fun onPostExecute(result: Any?) {
                // Resetting the flag stops later binds from forcing rows back to checked.
                isSelectAll = false
                notifyDataSetChanged()
                allDataFragment.sendButtonVisible()
            }
        }.execute(null, null, null)
    }

}
