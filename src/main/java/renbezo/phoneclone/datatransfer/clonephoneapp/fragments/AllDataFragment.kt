/*
 * Hosts five data tabs (apps, music, photos, videos, files) in a ViewPager with icons, gathers the
 * items picked in them into the inherited dataSendModelList, and navigates to the sending screen
 * with that list. Tabs receive this fragment and call back into it: removeItemAfterUnCheck drops
 * entries by uri, sendButtonVisible refreshes the count and button, and isBackPressedFragment arms
 * the back handler. The send button shows a loaded interstitial first and navigates when it is
 * dismissed or fails; with none loaded it navigates at once.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView

import renbezo.phoneclone.datatransfer.clonephoneapp.R
import renbezo.phoneclone.datatransfer.clonephoneapp.adapters.AllDataViewPagerAdapter

class AllDataFragment : BaseFragment() {
    /**
     * One icon per tab in the order initViewPager adds them; setupTabIcons reads indices 0 to 4,
     * so both lists must stay five long.
     */
    private val tabIcons = intArrayOf(
        R.drawable.frame_apps_after,
        R.drawable.frame_music_before,
        R.drawable.frame_photos_before,
        R.drawable.frame_videos_before,
        R.drawable.frame_files_before
    )
    private var isBack = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start, so every back press lands here and is swallowed when isBack is
        // false; passing this as lifecycle owner ties the callback to this fragment's lifecycle.
        val callback: OnBackPressedCallback = object :
            OnBackPressedCallback(true /** true means that the callback is enabled */) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                if(isBack){
                    // Cleared before navigating so a second press cannot trigger a second
                    // navigation.
                    isBack = false
                    findNavController().navigate(R.id.mainMenuFragment)
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_all_data, container, false)
        // Each new view starts disarmed until a tab finishes loading and calls
        // isBackPressedFragment(true).
        isBack = false
        // A fresh list per view, so selections made in an earlier view are dropped.
        dataSendModelList = arrayListOf()
        // With five tabs, a limit of five keeps every tab alive, so each one loads once and keeps
        // its checked state while the user switches tabs.
        rootView!!.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 5
        rootView!!.findViewById<ViewPager>(R.id.viewpager).adapter =
            AllDataViewPagerAdapter(childFragmentManager, this)
        initViewPager(
            rootView!!.findViewById(R.id.viewpager)
        )
        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.tabs)
        // Passing true rebuilds the tabs from the adapter's titles, which is why icons are set
        // afterwards.
        tabLayout.setupWithViewPager(rootView!!.findViewById(R.id.viewpager), true)
        setupTabIcons()
        rootView!!.findViewById<AppCompatButton>(R.id.sendBtn).setOnClickListener {

            // With an ad ready, navigation waits until the ad is dismissed or fails to show;
            // without one, it navigates straight away.
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(requireActivity())

                mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.")
                        findNavController().navigate(
                            R.id.sendingFilesFragment, bundleOf(
                                "dataSenderModelList" to dataSendModelList
                            )
                        )
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show: send without it.
                        Log.d("TAG", "The ad failed to show.")
                        // Clearing the reference makes the next click skip the ad and navigate
                        // directly.
                        mInterstitialAd = null
                        findNavController().navigate(
                            R.id.sendingFilesFragment, bundleOf(
                                "dataSenderModelList" to dataSendModelList
                            )
                        )
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null
                        Log.d("TAG", "The ad was shown.")
                    }
                })
            }else{
                findNavController().navigate(
                    R.id.sendingFilesFragment, bundleOf(
                        "dataSenderModelList" to dataSendModelList
                    )
                )
            }

        }

        //load interstinal ad
        loadAdmobInters()
        return rootView

    }

    private fun setupTabIcons() {
        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.tabs)
        // getTabAt returns null past the last tab, so the !! calls throw if fewer than five tabs
        // exist.
        tabLayout.getTabAt(0)!!.setIcon(tabIcons[0])
        tabLayout.getTabAt(1)!!.setIcon(tabIcons[1])
        tabLayout.getTabAt(2)!!.setIcon(tabIcons[2])
        tabLayout.getTabAt(3)!!.setIcon(tabIcons[3])
        tabLayout.getTabAt(4)!!.setIcon(tabIcons[4])
    }

    @SuppressLint("RestrictedApi")
    private fun initViewPager(viewpager: ViewPager?) {
        val adapter =
            AllDataViewPagerAdapter(childFragmentManager, this)
        // Every tab gets this fragment so it can add to and remove from the shared selection list.
        adapter.addFragment(AllAppsFragment(this), getString(R.string.apps))
        adapter.addFragment(AllMusicFragment(this), getString(R.string.music))
        adapter.addFragment(AllPhotosFragment(this), getString(R.string.photos))
        adapter.addFragment(AllVideosFragment(this), getString(R.string.videos))
        adapter.addFragment(AllDocFragment(this), getString(R.string.files))
        viewpager!!.adapter = adapter
    }


    @SuppressLint("LogNotTimber")
    fun removeItemAfterUnCheck(uri: Uri) {
        try {
            val size = dataSendModelList!!.size

            if (size > 0) {
                // Walking backwards keeps removeAt from shifting entries not yet visited, and
                // every match is removed: [a, b, a] with uri a becomes [b].
                for (i in size - 1 downTo 0) {
                    if (uri == dataSendModelList!![i].uri) {
                        dataSendModelList!!.removeAt(i)

                    } else {
                        Log.d("TAG", "removeItemAfterUnCheck: success")
                    }
                }
            }


        } catch (e: Exception) {
            // Any exception, including a null list hit by !!, is printed and the list is left as
            // it was at that point.
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun sendButtonVisible() {
        // Callers must call this after each change to the list, since the label and button are
        // updated nowhere else; three items show "( 3 ) Files Selected" and a visible button, zero
        // shows the label but hides the button.
        if (dataSendModelList!!.size > 0) {
            rootView!!.findViewById<AppCompatButton>(R.id.sendBtn).visibility =
                View.VISIBLE
            rootView!!.findViewById<MaterialTextView>(R.id.fileSelectedTotal).text =
                "( ${dataSendModelList!!.size} ) Files Selected"
        } else {
            rootView!!.findViewById<MaterialTextView>(R.id.fileSelectedTotal).text =
                "( ${dataSendModelList!!.size} ) Files Selected"
            rootView!!.findViewById<AppCompatButton>(R.id.sendBtn).visibility =
                View.GONE
        }
    }

    /**
     * Stores the flag the back callback reads; tabs pass true once their data is shown.
     */
    fun isBackPressedFragment(isBack: Boolean) {
        this.isBack = isBack
    }
}
