/*
 * Binds uploaded-file rows: each row shows the stored file name minus its prefix, the raw size in
 * bytes, and a thumbnail that Glide loads from the preview endpoint.
 */
package com.dormera.lib_dossier.bedside.adapter

import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierFileEntity
import com.dormera.lib_form_collect.network.FormCollectApiConstant

class DossierFileUploadAdapter :
    BaseQuickAdapter<DossierFileEntity, BaseViewHolder>(R.layout.do_item_file_upload) {

    override fun convert(holder: BaseViewHolder, item: DossierFileEntity) {
        // 文件名前32位为前缀，不显示
        val name = item.fileName.subSequence(32, item.fileName.length)
        // A fileName shorter than 32 characters makes subSequence throw; a 40-character name shows
        // only its last 8.
        holder.setText(R.id.tv_name, name)
        holder.setText(R.id.tv_time, "${item.fileSize}字节")
        val ivHead = holder.getView<ImageView>(R.id.iv_head)
        // The file name is URL-encoded into the fileName query parameter, so spaces and reserved
        // characters stay intact.
        Glide
            .with(context) // 上下文
            .load(FormCollectApiConstant.PRIVIEW_IMG + "?fileName=" + Uri.encode(item.fileName)) // 图片地址
            .into(ivHead) // 给那个控件加载图片
    }

}
