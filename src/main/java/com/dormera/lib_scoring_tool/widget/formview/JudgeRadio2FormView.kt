/*
 * Presents a true/false question as a single toggle button, where the highlighted state means the
 * right answer is chosen. Binding a bean picks the right and wrong options by their label text and
 * shows the stored answer. If the stored answer matches neither option, the wrong option is stored
 * instead. Each tap flips to the other option, redraws the button, writes the chosen value and
 * label into the bean and then notifies listeners.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FontUtil

/**
单选  判断题
 */
class JudgeRadio2FormView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): FormView(context,attrs) {

    private lateinit var flContent: FrameLayout
    private lateinit var ivRight: ImageView
    private lateinit var tvContent: TextView
    private lateinit var tvDesc: TextView

    /**
     * Both are set only in setScoreItemBean. Each stays null when no option label contains its
     * text, and a later match in the list replaces an earlier one.
     */
    private var rightOptions: Options? = null
    private var errorOptions: Options? = null

    companion object {
        private const val OPTION_RIGHT = "正确"
        private const val OPTION_ERROR = "错误"


        private const val STATE_UNSET = -1
        private const val STATE_ERROR = 0
        private const val STATE_RIGHT = 1
    }

    init {
        inflate(context,R.layout.view_judge_radio_2_form,this)
        initView()
    }

    private fun findView(){
        flContent = findViewById(R.id.fl_content)
        ivRight = findViewById(R.id.iv_right)
        tvContent = findViewById(R.id.tv_content)
        tvDesc = findViewById(R.id.tv_desc)
    }

    private fun initView(){
        findView()
        tvDesc.typeface = FontUtil.getSansRegularTypeface()
        tvContent.setOnClickListener {
            // Example: with a right value of "1" and a wrong value of "0", stored data "1" makes a
            // tap select the wrong option, while "0" or any other value selects the right option.
            if(mScoreItemBean.data == rightOptions?.value){
                setSelectResult(STATE_ERROR)
            }else{
                setSelectResult(STATE_RIGHT)
            }
        }
    }

    private fun setSelectResult(state:Int){
        // The button is redrawn before the option is checked, so a missing option still changes
        // the look but stores nothing and sends no change event.
        setSelected(state)
        val op = when(state){
            STATE_RIGHT->{
                rightOptions
            }
            STATE_ERROR->{
                errorOptions
            }
            else->null
        }
        if(op == null) return
        setResult(op.value,op.label)
        invokeOnItemDataChanged()
    }

    private fun setSelected(state:Int){
        // The wrong and unset states share the same unselected look; only the right state
        // highlights the button and shows the check image.
        when(state){
            STATE_ERROR->{
                tvContent.setBackgroundResource(R.drawable.st_bg_item_un_select)
                tvContent.setTextColor(ContextCompat.getColor(context,R.color.st_text_black))
                ivRight.visibility = GONE
            }
            STATE_RIGHT->{
                tvContent.setBackgroundResource(R.drawable.st_bg_primary_btn_bg)
                tvContent.setTextColor(ContextCompat.getColor(context,R.color.st_white))
                ivRight.visibility = VISIBLE
            }
            else->{
                tvContent.setBackgroundResource(R.drawable.st_bg_item_un_select)
                tvContent.setTextColor(ContextCompat.getColor(context,R.color.st_text_black))
                ivRight.visibility = GONE
            }
        }
    }

    private fun setResult(data:String?, label:String?){
        mScoreItemBean.setData(data,label)
    }

    override fun getResult() {

    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)
        itemBean.designAttr?.options?.forEach {
            // The right-answer text is tested first, so a label containing both texts counts as
            // the right option.
            if(it.label?.contains(OPTION_RIGHT) == true){
                rightOptions = it
            } else  if(it.label?.contains(OPTION_ERROR) == true){
                errorOptions = it
            }
        }
        if(itemBean.data == rightOptions?.value){
            setSelected(STATE_RIGHT)
        }else if(itemBean.data == errorOptions?.value){
            setSelected(STATE_ERROR)
        }else{
            // A stored value that matches neither option is replaced by the wrong option's value
            // and label, and no change notification is sent. If there is no wrong option, nulls
            // are written.
            setSelected(STATE_ERROR)
            setResult(errorOptions?.value,errorOptions?.label)
            LogUtils.d("JudgeRadio2FormView setResult:${errorOptions?.value}")
        }
        tvContent.text =  itemBean.designData?.nameZh
        setDesc(tvDesc,itemBean.designData?.desc)
        // Re-applies the regular typeface after setDesc, in case setDesc left tvDesc with a
        // different one.
        if(tvDesc.typeface != FontUtil.getSansRegularTypeface()){
            tvDesc.typeface = FontUtil.getSansRegularTypeface()
        }
    }
}
