/*
 * Final registration step: tapping the profile image or the select button opens a system picker
 * for images, and the chosen image is loaded into the profile view with Picasso. Done shows a
 * toast and navigates to login; the picked image is only shown in the view.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.altarel.marriage.wedding.app.R
import com.squareup.picasso.Picasso

class RegFourFragment : Fragment(R.layout.fragment_reg_four) {

    companion object {

        /**
         * Request code matched in onActivityResult to recognise the picker's reply.
         */
        const val PICK_IMAGE = 42

        fun start(view: View) {
            view.findNavController().navigate(
                R.id.actionToRegFour
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.iv_profile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startSelectPhotoIntent()
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.btn_select_photo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startSelectPhotoIntent()
                }
            })

        requireView().findViewById<TextView>(R.id.btn_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Toast.makeText(context, "Registration completed", Toast.LENGTH_SHORT).show()
                // Navigates via actionToLogin, so the graph must define it from this destination.
                view.findNavController().navigate(
                    R.id.actionToLogin
                )
            }
        })
    }

    private fun startSelectPhotoIntent() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent.createChooser(
                intent,
                "Select Picture"
            ),
            PICK_IMAGE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick, missing data or a null content URI leaves the current image unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            // Picasso loads the content URI off the main thread and sets it into iv_profile when
            // ready.
            Picasso.get()
                .load(data.data)
                .into(requireView().findViewById<AppCompatImageView>(R.id.iv_profile))
        }
    }
}
