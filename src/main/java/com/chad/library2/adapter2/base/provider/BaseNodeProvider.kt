package com.chad.library2.adapter2.base.provider

import com.chad.library2.adapter2.base.BaseNodeAdapter
import com.chad.library2.adapter2.base.entity.node.BaseNode

abstract class BaseNodeProvider : BaseItemProvider<BaseNode>() {

    override fun getAdapter(): BaseNodeAdapter? {
        // Returns null rather than throwing when the adapter is not a BaseNodeAdapter.
        return super.getAdapter() as? BaseNodeAdapter
    }

}
