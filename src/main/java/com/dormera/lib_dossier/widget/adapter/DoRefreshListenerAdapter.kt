/*
 * Subclasses override only the hooks they need, since both default to no-ops. States other than
 * Refreshing and RefreshFinish, such as loading more, reach neither hook.
 */
package com.dormera.lib_dossier.widget.adapter

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener

/**
 * 下拉刷新监听：onStart 在开始刷新时，onComplete 在刷新结束时
 */
abstract class DoRefreshListenerAdapter : SimpleMultiListener() {

    open fun onStart() {}

    open fun onComplete() {}

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (newState == RefreshState.Refreshing) {
            onStart()
        } else if (newState == RefreshState.RefreshFinish) {
            onComplete()
        }
    }
}
