/*
 * Supplies the four registration step fragments, in order one to four, to a pager that keeps only
 * the current page resumed.
 */
package com.altarel.marriage.wedding.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.altarel.marriage.wedding.app.ui.fragment.RegFourFragment
import com.altarel.marriage.wedding.app.ui.fragment.RegOneFragment
import com.altarel.marriage.wedding.app.ui.fragment.RegThreeFragment
import com.altarel.marriage.wedding.app.ui.fragment.RegTwoFragment

class RegistrationAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(
        fragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

    /**
     * Instances are created once with the adapter and returned by position, so getItem hands back
     * the same object each time, and positions outside 0..3 throw.
     */
    private val fragments = arrayListOf(
        RegOneFragment(),
        RegTwoFragment(),
        RegThreeFragment(),
        RegFourFragment()
    )

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
