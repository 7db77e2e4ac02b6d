/*
 * Shows the login screen: the sign-in button opens the app's AlertDialog in this fragment's child
 * manager, and the sign-up text navigates to RegistrationWizardFragment.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.altarel.marriage.wedding.app.R
import com.altarel.marriage.wedding.app.ui.dialog.AlertDialog

class LoginFragment : Fragment(R.layout.fragment_login) {

    companion object {
        /**
         * Reaches this screen through the actionToLoginFromStart action, so it must be called from
         * a view whose current destination defines it.
         */
        fun start(view: View) {
            view.findNavController().navigate(R.id.actionToLoginFromStart)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btn_sign_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The child manager ties the dialog to this fragment.
                AlertDialog.show(childFragmentManager)
            }
        })

        requireView().findViewById<TextView>(R.id.btn_sign_up).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RegistrationWizardFragment.start(view)
            }
        })
    }
}
