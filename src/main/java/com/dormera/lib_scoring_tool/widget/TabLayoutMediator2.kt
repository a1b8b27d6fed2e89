/*
 * Wraps Material's TabLayoutMediator, so tabs are configured through this class's own strategy
 * interface and the pager opens at a chosen page without animation.
 */
package com.dormera.lib_scoring_tool.widget

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Material's TabLayoutMediator, attached at a given page.
 */
class TabLayoutMediator2(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager2,
    private val strategy: TabConfigurationStrategy
) {
    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    private var mediator: TabLayoutMediator? = null

    fun attach(initialPosition: Int) {
        mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position -> strategy.onConfigureTab(tab, position) }
            .also { it.attach() }
        // The page is set after attach, so the mediator's listener moves the selected tab to the
        // same page.
        viewPager.setCurrentItem(initialPosition, false)
    }

    /**
     * Calling detach again, or before attach, does nothing.
     */
    fun detach() {
        mediator?.detach()
        mediator = null
    }
}
