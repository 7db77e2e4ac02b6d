/*
 * First registration step whose content lives in its layout; start navigates here through the
 * actionToRegOne action from the current destination.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.altarel.marriage.wedding.app.R

class RegOneFragment : Fragment(R.layout.fragment_reg_one) {

    companion object {
        fun start(view: View) {
            view.findNavController().navigate(
                  R.id.actionToRegOne
            )
        }
    }
}
