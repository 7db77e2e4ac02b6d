/*
 * Hosts the registration pages in a ViewPager. start() navigates here along
 * actionToRegistrationWizard, and once the view exists the pager gets a RegistrationAdapter, which
 * supplies the four pages in order.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.viewpager.widget.ViewPager

import com.altarel.marriage.wedding.app.R
import com.altarel.marriage.wedding.app.ui.adapter.RegistrationAdapter

class RegistrationWizardFragment : Fragment(R.layout.fragment_registration_wizard) {

    companion object {
        fun start(view: View) {
            view.findNavController().navigate(
                R.id.actionToRegistrationWizard
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing childFragmentManager rather than the activity's makes the pages belong to this
        // fragment, so they leave with it when it is popped.
        view.findViewById<ViewPager>(R.id.view_pager).adapter = RegistrationAdapter(childFragmentManager)
    }
}
