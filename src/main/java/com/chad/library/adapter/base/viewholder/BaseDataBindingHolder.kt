/*
 * Creates the data binding for the item view once, when the holder is constructed, and exposes it
 * as a nullable property.
 */
package com.chad.library.adapter.base.viewholder

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

open class BaseDataBindingHolder<BD : ViewDataBinding>(
    view: View,
) : BaseViewHolder(view) {

    val dataBinding: BD? = DataBindingUtil.bind(view)
}
