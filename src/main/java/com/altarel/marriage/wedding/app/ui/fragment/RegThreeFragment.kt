/*
 * Third registration step whose content lives in its layout; start navigates here through the
 * actionToRegThree action from the current destination.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.altarel.marriage.wedding.app.R

class RegThreeFragment : Fragment(R.layout.fragment_reg_three) {

    companion object {
        fun start(view: View) {
            view.findNavController().navigate (
                R.id.actionToRegThree
            )
        }
    }
}
