/*
 * Binds each DossierProjectBean to one row of a project-selection list, showing its name and the
 * icon resource the bean picked from its ID when it was built.
 */
package com.dormera.lib_dossier.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.home.model.DossierProjectBean

class DossierProjectSelectAdapter: BaseQuickAdapter<DossierProjectBean, BaseViewHolder>(R.layout.do_item_dossier_project_select) {

    /**
     * BaseQuickAdapter calls this for each bound row, so the item layout must contain
     * tv_project_name and iv_project_icon.
     */
    override fun convert(holder: BaseViewHolder, item: DossierProjectBean) {
        holder.setText(R.id.tv_project_name, item.projectName)
        holder.setImageResource(R.id.iv_project_icon, item.projectIcon)
    }
}
