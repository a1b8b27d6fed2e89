package com.dormera.lib_dossier.bedside.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dormera.lib_dossier.bedside.view.fragment.DossierFileUploadFragment

import java.util.LinkedHashMap

/**
 * @description: 文件上传 ViewPager adapter，按标题缓存 Fragment
 */
class DossierFileUploadVPAdapter(
    val tabTitles: List<String>,
    activity: FragmentActivity
) :
    FragmentStateAdapter(activity) {

    /**
     * Keyed by title, so two tabs with the same title share one Fragment instance; each title's
     * Fragment is built once and then reused.
     */
    private val fragments: MutableMap<String, Fragment> = LinkedHashMap()

    override fun getItemCount(): Int {
        return tabTitles.size
    }

    override fun createFragment(position: Int): Fragment {
        val title = tabTitles[position]
        var fragment = fragments[title]
        if (fragment == null) {
            fragment = DossierFileUploadFragment.create(title)
            fragments[title] = fragment
        }
        return fragment
    }

}
