/*
 * Provides empty callbacks for an entity list's item clicks, child clicks, deletes, refresh and
 * load-more, so a host overrides only those it needs.
 */
package com.dormera.lib_dossier.entity.widget.adapter

import android.view.View

import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity

open class EntityListViewAdapter {

    open fun onItemClickListener(position: Int, data: DossierStrokeEntity) {

    }

    open fun onItemChildClickListener(position: Int, view: View, data: DossierStrokeEntity) {}

    open fun onDeleteClick(data: DossierStrokeEntity) {

    }

    open fun onRefresh() {
    }

    open fun onLoadMore() {
    }


    open fun onRefreshStart() {
    }

    open fun onRefreshComplete() {
    }

}
