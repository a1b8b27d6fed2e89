/*
 * Sets the state of an image header for a form item. The header gets a URL only when
 * designData.identifier contains "ssimg", desc is non-empty, FormUtil.parseImageFormDesc returns a
 * result and that result's url is non-empty. Every other case calls setState(false, null). Each
 * branch returns right after its call, so each bind calls setState exactly once.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FormUtil
import com.dormera.lib_scoring_tool.widget.ImageHeader

class ImageFormView(context: Context, attrs: AttributeSet? = null) : FormView(context, attrs) {

    private lateinit var imageHeader: ImageHeader

    init {
        View.inflate(context, R.layout.st_view_image_form, this)
        initView()
    }

    private fun findView() {
        imageHeader = findViewById(R.id.image_header)
    }

    private fun initView() {
        findView()
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        itemBean.designData?.let {

            // A null identifier counts as no match.
            if (it.identifier?.contains("ssimg") == true) {

                if (!TextUtils.isEmpty(it.desc)) {

                    val formImageDescBean = FormUtil.parseImageFormDesc(it.desc)

                    if (formImageDescBean == null) {
                        imageHeader.setState(false, null)
                        return
                    }

                    if (!TextUtils.isEmpty(formImageDescBean.url)) {
                        imageHeader.setState(true, formImageDescBean.url)
                        return
                    }else{
                        imageHeader.setState(false, null)
                        return
                    }
                }
            }
        }

        // Reached when designData is null, the identifier lacks "ssimg", or desc is empty.
        imageHeader.setState(false, null)
    }

    override fun getResult() {}
}
