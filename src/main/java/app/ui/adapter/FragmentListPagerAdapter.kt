/*
 * Wraps a fixed list of fragments for a ViewPager: the page count is the list size, and each page
 * position maps straight to the fragment at that index.
 */
package app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter(private val fm: FragmentManager?,
                               private val fragmentList: List<Fragment>) : FragmentPagerAdapter(fm!!) {

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList.get(position)
    }
}
