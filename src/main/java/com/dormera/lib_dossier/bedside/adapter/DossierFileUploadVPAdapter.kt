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
     * Keyed by title, holding the most recently created Fragment for each title; a new Fragment
     * is built on every createFragment call.
     */
    private val fragments: MutableMap<String, Fragment> = LinkedHashMap()

    override fun getItemCount(): Int {
        return tabTitles.size
    }

    override fun createFragment(position: Int): Fragment {
        val title = tabTitles[position]
        val fragment = DossierFileUploadFragment.create(title)
        fragments[title] = fragment
        return fragment
    }

}
