/*
 * Wraps a titled single text box whose content is read and written as a plain string through
 * getName and setName, and cleared by reset.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_dossier.R

class DossierMoreFilterEditableView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {


    init {
        inflate(context, R.layout.do_view_more_filter_editable, this)
        findView()
    }

    private lateinit var tvTitle: TextView

    private lateinit var etName: EditText

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        etName = findViewById(R.id.et_name)
    }

    fun getName(): String {
        // Reads the box at call time, so it reflects whatever the user has typed since setName.
        return etName.text.toString()
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setName(name: String) {
        etName.setText(name)
    }

    /**
     * 重置
     * */
    fun reset() {
        etName.setText("")
    }

}
