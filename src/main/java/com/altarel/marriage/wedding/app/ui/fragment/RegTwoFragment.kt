/*
 * Inflates fragment_reg_two with no logic; RegistrationAdapter returns it as the pager's second
 * page.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import androidx.fragment.app.Fragment

import com.altarel.marriage.wedding.app.R

class RegTwoFragment : Fragment(R.layout.fragment_reg_two)
