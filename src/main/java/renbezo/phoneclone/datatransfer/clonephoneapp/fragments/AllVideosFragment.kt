/*
 * Lists the items that AllDataUtils.fetchVideoList returns in a four-column grid tab, with a
 * select-all checkbox and a small ad. onCreateView inflates the shared tab layout, empties the
 * inherited mediaModelList and starts loadAllVideos. In that task, doInBackground swaps in the
 * fetched list. onPostExecute then wraps the list in an adapter, sets up the RecyclerView and
 * calls checkEmptyView to choose between the grid and the empty panel. rootView must be set before
 * loading begins, because every callback looks views up through it.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.adapters.AllPhotosVideoAdapter
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.AllDataUtils
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

class AllVideosFragment(allDataFragment: AllDataFragment? = null) : BaseFragment() {

    /*Reference to the parent AllDataFragment*/
    private val parent: AllDataFragment?
    // A tab the system recreates gets no argument and belongs to the restored parent.
    private val allDataFragment get() = parent ?: requireParentFragment() as AllDataFragment

    /*Adapters*/
    private var adapter: AllPhotosVideoAdapter? = null


    init {
        this.parent = allDataFragment
    }

    /**
     * This builds a sibling tab that shares this instance's allDataFragment and carries the
     * position as an argument; if parent is null, the lookup calls requireParentFragment, so this
     * fragment must already be attached.
     */
    fun newInstance(position: Int): AllVideosFragment {
        val f =
            AllVideosFragment(allDataFragment)
        val b = Bundle()
        b.putInt("position", position)
        f.arguments = b
        return f
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.fragment_all_data_tab, container, false
        )
        // The list is reset before loading, so checkEmptyView and the adapter never see a stale
        // list; the background step assigns a new list rather than filling this one.
        mediaModelList = ArrayList<AllOtherDataModel>()

        loadAllVideos()



        //SelectALL VIDEOS EVENT LISTENER
        rootView!!.findViewById<CheckBox>(R.id.selectAll)
            .setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked) {
                    // Until onPostExecute creates the adapter, adapter is null and the checkbox
                    // has no effect.
                    adapter?.selectAll()
                } else {
                    adapter?.clearSelected()
                }
            }

        setCardViewAdSmall(rootView!!.findViewById(R.id.cardViewAdSmall))
        val frameLayout = rootView!!.findViewById<FrameLayout>(R.id.fl_adplaceholder)
        refreshAd(frameLayout, true)
        return rootView
    }

    private fun loadAllVideos() {

        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {
                // The spinner stays visible for the whole fetch and is hidden only as the last
                // step of onPostExecute.
                rootView!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            override fun onPostExecute(result: Any?) {

                // The adapter must be created after the fetch because it holds the list reference
                // that doInBackground assigned.
                adapter = AllPhotosVideoAdapter(
                    requireActivity(),
                    mediaModelList!!,
                    allDataFragment,
                )

                // The grid shows four columns per row.
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView)
                    .setLayoutManager(GridLayoutManager(requireContext(), 4))
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView)
                    .setItemAnimator(DefaultItemAnimator())
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

                // The check runs after the adapter is attached; for example, 5 videos set the
                // label to "Total Videos ( 5 )".
                checkEmptyView()

                rootView!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }


            /**
             * The results travel only through mediaModelList; the null return value is not used by
             * onPostExecute.
             */
            override fun doInBackground(vararg params: Any?): Any? {

                AllDataUtils().apply {
                    mediaModelList = fetchVideoList(requireActivity())
                }


                return null
            }
        }.execute(null, null, null)
    }

    /**
     * When there are no items, the grid is hidden and empty_text is shown; otherwise the label
     * shows the count and the grid becomes visible.
     */
    private fun checkEmptyView() {
        if (mediaModelList!!.isEmpty()) {
            rootView!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.empty_text).visibility = View.VISIBLE
        } else {
            (rootView!!.findViewById<TextView>(R.id.textParFile)).setText("Total Videos ( " + mediaModelList!!.size + " )")
            rootView!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.empty_text).visibility = View.GONE
        }
    }

}
