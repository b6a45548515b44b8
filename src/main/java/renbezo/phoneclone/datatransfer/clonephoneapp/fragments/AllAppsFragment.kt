/*
 * Shows the device's installed apps as one tab of the parent data screen, loading the list in the
 * background and then showing it sorted by name in a four-column grid. doInBackground replaces
 * appsList with the fetched list, and onPostExecute builds the adapter over it, sorts it, switches
 * between the grid and the empty text, hides the progress bar and lets the parent handle back
 * presses. The select-all checkbox talks to the adapter, which exists only after loading ends, so
 * toggling it earlier does nothing.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.adapters.AllAppsAdapter
import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllApps
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.AllDataUtils
import renbezo.phoneclone.datatransfer.clonephoneapp.utilities.CoroutinesAsyncTask

class AllAppsFragment(private val parent: AllDataFragment? = null) : BaseFragment() {
    // A tab the system recreates gets no argument and belongs to the restored parent.
    private val allDataFragment get() = parent ?: requireParentFragment() as AllDataFragment
    private var adapter: AllAppsAdapter? = null
    private var appsList: ArrayList<AllApps>? = null
    /**
     * Builds a sibling tab bound to the same parent, passing the position in the arguments bundle
     * under the key "position".
     */
    fun newInstance(position: Int): AllAppsFragment {
        val allAppsFragment : AllAppsFragment = AllAppsFragment(allDataFragment)
        val bundle = Bundle()
        bundle.putInt("position", position)
        allAppsFragment.arguments = bundle
        return allAppsFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_all_data_tab, container, false)
        // Starts empty so checkEmptyView never sees null; the background step replaces this list
        // rather than adding to it.
        appsList = ArrayList()
        loadAllApps()
        val selectAll = rootView!!.findViewById<CheckBox>(R.id.selectAll)
        // The ?. calls mean a toggle before the list has loaded is silently dropped.
        selectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                adapter?.selectAll()
            } else {
                adapter?.clearSelected()
            }
        }

        //ad placeholder load
        cardViewAdSmall = rootView!!.findViewById(R.id.cardViewAdSmall)
        val fl_adplaceholder : FrameLayout
        fl_adplaceholder = rootView!!.findViewById(R.id.fl_adplaceholder)
        refreshAd(fl_adplaceholder, true)

        return rootView
    }

    private fun loadAllApps() {

        @SuppressLint("StaticFieldLeak")
        val loadApps: CoroutinesAsyncTask<Any?, Any?, Any?> =
            object : CoroutinesAsyncTask<Any?, Any?, Any?>() {

                override fun onPreExecute() {
                    rootView!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                }


                override fun onPostExecute(result: Any?) {
                    // The adapter gets the parent so the tab's selections reach the shared send
                    // list.
                    adapter = AllAppsAdapter(requireActivity(), appsList!!, allDataFragment)
                    rootView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        GridLayoutManager(requireContext(), 4)
                    rootView!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
                        DefaultItemAnimator()
                    rootView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    // String.compareTo is case-sensitive, so "Zoom" sorts before "apple" because
                    // uppercase letters have lower code points.
                    appsList!!.sortWith(Comparator { lhs, rhs ->
                        compareByName(lhs, rhs)
                    })
                    checkEmptyView()
                    rootView!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                    // Arms the parent's back handler only now, so a back press while apps are
                    // still loading is consumed without navigating.
                    allDataFragment.isBackPressedFragment(true)

                }

                @RequiresApi(Build.VERSION_CODES.KITKAT)
                override fun doInBackground(vararg params: Any?): Any? {
                    // Runs off the main thread; it still calls requireActivity, which throws if
                    // the fragment has been detached by then.
                    appsList = AllDataUtils().fetchAppsList(requireActivity())
                    return null
                }

                private fun compareByName(lhs: AllApps, rhs: AllApps): Int {
                    return lhs.name.compareTo(rhs.name)

                }
            }

        loadApps.execute(null, null, null)
    }

    private fun checkEmptyView() {
        // Either hides the grid and shows the empty text, or writes the count, e.g. 12 apps gives
        // "Total Apps ( 12 )".
        if (appsList!!.isEmpty()) {
            rootView!!.findViewById<View>(R.id.recyclerView).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.empty_text).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<TextView>(R.id.textParFile).text =
                "Total Apps ( " + appsList!!.size + " )"
            rootView!!.findViewById<View>(R.id.recyclerView).visibility = View.VISIBLE
            rootView!!.findViewById<View>(R.id.empty_text).visibility = View.GONE
        }
    }
}
