/*
 * A row widget that shows a small icon, a key text and a value text. The init block inflates the
 * layout into itself, then looks up the child views, and then applies the XML attributes to them.
 * The order matters because attribute handling writes straight into the lateinit views.
 */
package com.dormera.lib_common_ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_common_ui.R

class JHCommonAttrView(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private lateinit var ivSmallIcon: ImageView
    private lateinit var tvKey: TextView
    private lateinit var tvValue: TextView

    init {
        inflate(context, R.layout.jh_view_common_attr, this)
        findView()
        // Must run after findView, or touching the lateinit views here would throw.
        initViewAttr(attrs)
        initView()
    }

    private fun findView() {
        ivSmallIcon = findViewById(R.id.iv_small_icon)
        tvKey = findViewById(R.id.tv_key)
        tvValue = findViewById(R.id.tv_value)
    }

    private fun initViewAttr(attrs: AttributeSet?) {
        // With no XML attributes, the inflated layout keeps its own defaults.
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.JHCommonAttrView)
       val key = typedArray.getString(R.styleable.JHCommonAttrView_key_text)
        val value = typedArray.getString(R.styleable.JHCommonAttrView_value_text)
        // Falls back to 0 when no icon is set in XML.
        val smallIcon = typedArray.getResourceId(R.styleable.JHCommonAttrView_small_icon,0)
        tvKey.text = key
        tvValue.text = value
        ivSmallIcon.setImageResource(smallIcon)
        // Recycled only after all three values have been read.
        typedArray.recycle()
    }

    private fun initView() {

    }
}
