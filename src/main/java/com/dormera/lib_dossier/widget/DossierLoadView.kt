/*
 * Supplies the load-more footer for a BaseLoadMoreView-based adapter, taking each state's view by
 * id from the do_view_load_more layout.
 */
package com.dormera.lib_dossier.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R

class DossierLoadView : BaseLoadMoreView() {
    /**
     * count and info are read only when the end view is requested, so set them before loading is
     * marked as ended; an unset value is printed as null by the string template.
     */
    var count: Int? = null
    var info: String? = null
    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.do_view_load_more)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView<View>(R.id.load_more_loading_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView<View>(R.id.load_more_load_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        // The end text is rebuilt on each call from the current count and info.
        holder.getView<TextView>(R.id.tv_load_end).text = "共搜到${count}条有关\"$info\"的结果"
        return holder.getView<View>(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView<View>(R.id.load_more_load_fail_view)
    }


}
