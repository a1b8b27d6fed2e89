/*
 * Inflates a layout using this group's layout params, without attaching the view to the group.
 */
package com.chad.library.adapter.base.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.getItemView(layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
