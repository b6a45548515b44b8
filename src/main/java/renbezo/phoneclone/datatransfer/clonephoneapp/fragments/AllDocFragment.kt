/*
 * Lists the device's documents as one tab of a parent AllDataFragment, with selection handled
 * through AllDocAdapter. onCreateView inflates the shared tab layout, installs an empty list,
 * starts a background load and wires up the select-all box and a small ad. The load fetches
 * entries through AllDataUtils into the base class's list. Its completion step builds the adapter
 * over that list, shows either the list or the empty text, hides the progress bar and then calls
 * isBackPressedFragment(true) on the parent.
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
import renbezo.phoneclone.datatransfer.clonephoneapp.adapters.AllDocAdapter
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.AllDataUtils
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

/**
 * Because the only parameter has a default, Kotlin also emits a parameterless constructor, which
 * the system uses when it recreates the fragment.
 */
class AllDocFragment(private val parent: AllDataFragment? = null) : BaseFragment() {
    // A tab the system recreates gets no argument and belongs to the restored parent.
    private val allDataFragment get() = parent ?: requireParentFragment() as AllDataFragment

    /**
     * Stays null until the background load completes, so calls on it use a safe call.
     */
    private var adapter: AllDocAdapter? = null

    /**
     * Called on an existing tab, it passes this tab's parent to the new one and stores the index
     * in its arguments; for example, newInstance(2) yields arguments with position = 2.
     */
    fun newInstance(position: Int) : AllDocFragment{
        val f = AllDocFragment(allDataFragment)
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

        setRootView(inflater.inflate(R.layout.fragment_all_data_tab, container, false))

        // An empty list is set first so that mediaModelList is non-null while the load runs.
        setMediaModelList(ArrayList<AllOtherDataModel>())
        loadAllDocFiles()

        // adapter is assigned only in onPostExecute, so this toggle does nothing before loading
        // has finished.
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

    private fun loadAllDocFiles() {
        object : CoroutinesAsyncTask<Any?, Any?, Any?>() {
            override fun onPreExecute() {
                rootView!!.findViewById<View>(R.id.progressBar).visibility =
                    View.VISIBLE
            }

            override fun doInBackground(vararg params: Any?): Any? {
                // Replaces the empty list with the fetched one; requireActivity throws if the
                // fragment is no longer attached.
                setMediaModelList(AllDataUtils().fetchDocList(requireActivity()))

                return null
            }

            override fun onPostExecute(result: Any?) {
                adapter = AllDocAdapter(requireActivity(), mediaModelList!!, allDataFragment)
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
                    DefaultItemAnimator()
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                checkEmptyView()
                rootView!!.findViewById<View>(R.id.progressBar).visibility =
                    View.GONE
                allDataFragment.isBackPressedFragment(true)
            }
        }.execute(null, null, null)
    }

    /**
     * With 12 entries the header reads "Total Music Files ( 12 )" and the list is shown; with
     * none, only the empty text shows.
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
