/*
 * Shows a dialog with only the sign-in message and an OK button. show() adds it under the fixed
 * tag "AlertDialog", which is how a fragment manager can find it again.
 */
package com.altarel.marriage.wedding.app.ui.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.altarel.marriage.wedding.app.R

class AlertDialog : DialogFragment() {

    companion object {
        fun show(fragmentManager: FragmentManager) {
            AlertDialog().show(fragmentManager, "AlertDialog")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The null listener still dismisses the dialog, because AlertDialog buttons dismiss by
        // default.
        return androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setMessage(R.string.sign_in_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
