/*
 * Image banner that shows or hides one ImageView and loads a URL into it with Glide, tied to this
 * view's context.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.dormera.lib_scoring_tool.R

class ImageHeader constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_st_imageview_header, this)
        findView()
    }

    private lateinit var ivMaterial: ImageView

    private fun findView() {
        ivMaterial = findViewById(R.id.iv_material)
    }

    /**
     * When isShow is false no load is started, so the view is hidden and keeps whatever image it
     * last received.
     */
    fun setState(isShow: Boolean, url: String?) {
        ivMaterial.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            setUrl(url)
        }
    }

    fun setUrl(url: String?) {
        // Glide loads asynchronously; a new into() on the same ImageView replaces any earlier
        // request for it.
        Glide.with(context).load(url).into(ivMaterial)
    }
}
