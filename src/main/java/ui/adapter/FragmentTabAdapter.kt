/*
 * Serves a fixed list of fragments as pager pages, taking each title from titleList at the same
 * index, so titleList must be at least as long as fragmentList. Only the visible page is resumed.
 */
package ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentTabAdapter(
        manager: FragmentManager,
        private val fragmentList: List<Fragment>,
        private val titleList: List<String>,
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragmentList.size

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getPageTitle(position: Int): CharSequence? = titleList[position]

}
