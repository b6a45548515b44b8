/*
 * Supplies the pages of a fragment pager for the data categories. Positions 0 to 4 build new apps,
 * music, photos, videos and document fragments, each given the shared AllDataFragment. Higher
 * positions return a fragment stored through addFragment. The page count and titles come only from
 * what addFragment stored, so it must be called once per page, in page order.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllAppsFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDataFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllDocFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllMusicFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllPhotosFragment
import renbezo.phoneclone.datatransfer.clonephoneapp.fragments.AllVideosFragment

class AllDataViewPagerAdapter(fm: FragmentManager, allDataFragment: AllDataFragment) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()
    var allDataFragment: AllDataFragment
    /**
     * For positions 0 to 4, the fragment passed to addFragment is not returned; a new one is built
     * instead. Example: position 2 gives an AllPhotosFragment made by newInstance(2).
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AllAppsFragment(allDataFragment).newInstance(position)
            1 -> AllMusicFragment(allDataFragment).newInstance(position)
            2 -> AllPhotosFragment(allDataFragment).newInstance(position)
            3 -> AllVideosFragment(allDataFragment).newInstance(position)
            4 -> AllDocFragment(allDataFragment).newInstance(position)
            else -> mFragmentList[position]
        }
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment?, title: String?) {
        // A null fragment or title throws here, before either list grows, so both lists stay the
        // same length for getPageTitle.
        mFragmentList.add(fragment!!)
        mFragmentTitleList.add(title!!)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }

    init {
        this.allDataFragment = allDataFragment
    }
}
