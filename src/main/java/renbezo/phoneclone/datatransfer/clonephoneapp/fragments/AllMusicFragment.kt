/*
 * Lists the device's music files as one tab of a parent AllDataFragment, with selection handled by
 * AllMusicAdapter. onCreateView inflates the shared tab layout, sets an empty list, starts a
 * background fetch through AllDataUtils and hooks up the select-all box and a small ad. When the
 * fetch finishes, its completion step wraps the fetched list in the adapter and attaches it to the
 * RecyclerView. It then chooses between the list and the empty text and hides the progress bar.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.adapters.AllMusicAdapter
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.AllDataUtils
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

/**
 * With a default for its one parameter, the class also gets a no-argument constructor for system
 * recreation, which leaves parent null.
 */
class AllMusicFragment(private val parent: AllDataFragment? = null) : BaseFragment() {
    // A tab the system recreates gets no argument and belongs to the restored parent.
    private val allDataFragment get() = parent ?: requireParentFragment() as AllDataFragment

    private var adapter: AllMusicAdapter? = null

    /**
     * Builds a sibling tab that shares this tab's parent and stores the given index under
     * "position"; for example, newInstance(0) gives position = 0.
     */
    fun newInstance(position: Int) : AllMusicFragment{
        val f = AllMusicFragment(allDataFragment)
        val b = Bundle()
        b.putInt("position", position)
        f.arguments = b
        return f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        setRootView(inflater.inflate(R.layout.fragment_all_data_tab, container, false))
        // Setting an empty list here keeps mediaModelList non-null until the fetch replaces it.
        setMediaModelList(ArrayList<AllOtherDataModel>())
        loadAllMusicFiles()

        // The toggle calls the adapter, which exists only after onPostExecute has run; before
        // that it does nothing.
        rootView!!.findViewById<CheckBox>(R.id.selectAll).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                adapter?.selectAll()
            } else {
                adapter?.clearSelected()
            }
        }

        setCardViewAdSmall(rootView!!.findViewById(R.id.cardViewAdSmall))
        val layout = rootView!!.findViewById<FrameLayout>(R.id.fl_adplaceholder)
        refreshAd(layout, true)

        return rootView
    }

    private fun loadAllMusicFiles() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {
                rootView!!.findViewById<View>(R.id.progressBar).visibility =
                    View.VISIBLE
            }

            override fun doInBackground(vararg params: Any?): Any? {
                // The fetched list replaces the empty one; requireActivity throws if the fragment
                // has been detached in the meantime.
                setMediaModelList(AllDataUtils().fetchMusicList(requireActivity()))

                return null
            }

            override fun onPostExecute(result: Any?) {
                // The adapter is built over mediaModelList, which checkEmptyView inspects next,
                // and also receives the parent fragment.
                adapter = AllMusicAdapter(requireActivity(), mediaModelList!!, allDataFragment)
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
                    DefaultItemAnimator()
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                checkEmptyView()
                rootView!!.findViewById<View>(R.id.progressBar).visibility =
                    View.GONE
            }
        }.execute(null, null, null)
    }

    /**
     * For 0 entries the list is hidden and the empty text shown; for 5, the header becomes "Total
     * Music Files ( 5 )" and the list shows.
     */
    private fun checkEmptyView() {
        if (mediaModelList!!.isEmpty()) {
            rootView!!.findViewById<View>(R.id.recyclerView).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.empty_text).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<TextView>(R.id.textParFile).text =
                "Total Music Files ( " + mediaModelList!!.size + " )"
            rootView!!.findViewById<View>(R.id.recyclerView).visibility = View.VISIBLE
            rootView!!.findViewById<View>(R.id.empty_text).visibility = View.GONE
        }
    }
}
