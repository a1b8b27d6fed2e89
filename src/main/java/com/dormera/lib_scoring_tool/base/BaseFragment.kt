/*
 * Base fragment that inflates layoutId() without attaching it to the container, then hands the
 * view to initFragment once it exists. It doubles as a coroutine scope from MainScope, which is
 * cancelled in onDestroy. The loading helpers forward to the host activity only when it is a
 * BaseNoBindingActivity, and do nothing otherwise.
 */
package com.dormera.lib_scoring_tool.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {

    abstract fun layoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtils.d("onCreateView")
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment(view, savedInstanceState)
    }

    abstract fun initFragment(view: View, savedInstanceState: Bundle?)


    override fun onDestroy() {
        // The MainScope is created once with the fragment and is not renewed, so coroutines
        // launched on it stop here for good.
        cancel()
        super.onDestroy()
    }

    /**
     * 通过宿主Activity显示Loading
     */
    protected fun showLoading(content: String = "加载中...", cancelable: Boolean = true) {
        // launchWhenCreated waits until the lifecycle is at least CREATED before running the
        // block, so requireActivity is reached while the fragment is attached.
        lifecycleScope.launchWhenCreated {
            (requireActivity() as? BaseNoBindingActivity)?.showLoading(content, cancelable)
        }
    }

    fun dismissLoading() {
        lifecycleScope.launchWhenCreated {
            (requireActivity() as? BaseNoBindingActivity)?.dismissLoading()
        }
    }
}
