/*
 * Shows installed apps as checkable rows and keeps the owning AllDataFragment's send list in step
 * with what is checked. Binding a row fills in its name, icon and checkbox from the AllApps item.
 * Checking a row adds a DataSendModel built from the app's file path, and unchecking removes it by
 * the same Uri; both then ask the fragment to refresh its send button. selectAll and clearSelected
 * do this for every row, then set isSelectAll and redraw all rows. Each item's isSelectedFile
 * field records which rows are chosen.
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

import bot.box.appusage.utils.UsageUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import java.io.File
import java.util.ArrayList

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.activities.BaseActivity
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDataFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllApps
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

class AllAppsAdapter(
    private val context: Activity, private val transfersList: ArrayList<AllApps>,
    private val allDataFragment: AllDataFragment
) : RecyclerView.Adapter<AllAppsAdapter.MyHolder>() {
    private var totalSize: String? = null
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")
    /**
     * When true, every row that is bound is shown checked. selectAll sets it; clearSelected or any
     * single uncheck clears it.
     */
    private var isSelectAll = false
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.apps_layout_adapter, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return transfersList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setIsRecyclable(false)
        val transfersModel = transfersList[position]
        holder.itemView.findViewById<TextView>(R.id.txtapp_name).text = transfersModel.name
        holder.itemView.findViewById<TextView>(R.id.txtapp_name).isSelected = true
        // The package name is passed with R.mipmap.ic_launcher to build the icon source. Glide's
        // disk and memory caches are both bypassed, so each bind loads the icon afresh.
        Glide.with(context)
            .load(
                UsageUtils.parsePackageIcon(
                    transfersModel.packageName,
                    R.mipmap.ic_launcher
                )
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.itemView.findViewById<ImageView>(R.id.imgapp_icon))
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).isChecked = transfersModel.isSelectedFile
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).setOnClickListener(null)
        // The previous listener is dropped before the new one is attached, so the view only ever
        // calls back for this position's item.
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                transfersModel.isSelectedFile = isChecked
                holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).isChecked = isChecked

                // This Uri must equal the one built on uncheck, because removeItemAfterUnCheck is
                // given that Uri to find the entry. The Apps label and frame drawable mark the
                // entry as an app.
                allDataFragment.dataSendModelList!!.add(
                    DataSendModel(
                        getUri(transfersModel.appPath),
                        context.contentResolver,
                        context.getString(R.string.apps),
                        R.drawable.frame_apps_after,
                        transfersModel.packageName
                    )
                )
                allDataFragment.sendButtonVisible()
            } else {
                transfersModel.isSelectedFile = isChecked
                // A row the user unchecks is no longer forced on when it is bound again.
                isSelectAll = false
                holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).isChecked = isChecked
                allDataFragment.removeItemAfterUnCheck(getUri(transfersModel.appPath))
                allDataFragment.sendButtonVisible()
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.imgapp_icon).setOnClickListener {
            (context as BaseActivity).openApp(transfersModel.packageName)
        }
        // This runs after the listener is attached, so if the box was unchecked, setting it to
        // true here fires the listener as a check.
        if (isSelectAll) {
            holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).isChecked = isSelectAll
        }
    }

    /**
     * Detaching the listener stops a view on its way to reuse from changing the previous item's
     * selection.
     */
    override fun onViewRecycled(holder: MyHolder) {
        holder.itemView.findViewById<CheckBox>(R.id.app_checkbox).setOnCheckedChangeListener(null)
        super.onViewRecycled(holder)
    }

    // From Android N on, files are shared through the app's FileProvider
    private fun getUri(path: String): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                File(path)
            )
        } else {
            Uri.fromFile(File(path))
        }
    }

    /**
     * Adds one entry for each row not yet selected and marks that row, in doInBackground.
     * onPostExecute then sets isSelectAll and redraws. Example: with 5 apps, 2 of them already
     * checked, 3 entries are added and all 5 rows show checked.
     */
    fun selectAll() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {
            }

            override fun doInBackground(vararg params: Any?): Any? {
                for (model in transfersList) {
                    // Rows checked before are already in the send list.
                    if (model.isSelectedFile) continue
                    allDataFragment.dataSendModelList!!.add(
                        DataSendModel(
                            getUri(model.appPath),
                            context.contentResolver,
                            context.getString(R.string.apps),
                            R.drawable.frame_apps_after,
                            model.packageName
                        )
                    )
                    model.isSelectedFile = true
                }
                return null
            }

            override fun onPostExecute(result: Any?) {
                isSelectAll = true
                notifyDataSetChanged()
                allDataFragment.sendButtonVisible()
            }
        }.execute(null, null, null)
    }

    /**
     * Asks the fragment to remove every row's Uri, selected or not, and clears every
     * isSelectedFile. onPostExecute then resets isSelectAll, redraws all rows and refreshes the
     * send button.
     */
    fun clearSelected() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {
            }

            override fun doInBackground(vararg params: Any?): Any? {
                for (model in transfersList) {
                    allDataFragment.removeItemAfterUnCheck(getUri(model.appPath))
                    model.isSelectedFile = false
                }
                return null
            }

            override fun onPostExecute(result: Any?) {
                isSelectAll = false
                notifyDataSetChanged()
                allDataFragment.sendButtonVisible()
            }
        }.execute(null, null, null)
    }
}
