package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * An empty, transparent destination that pops itself at once, so that the one before it is built
 * anew (after a tablet turns).
 */
class TransparentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.post { findNavController().popBackStack() }
    }
}
