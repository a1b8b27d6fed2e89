/*
 * Describes one selectable project: its ID, its display name and an icon resource chosen from the
 * ID. The constructor maps known IDs to mipmap icons and then stores the ID and name. Private
 * setters keep all three values fixed after construction. The class is Serializable, so instances
 * can be passed in serialized form.
 */
package com.dormera.lib_dossier.home.model

import com.dormera.lib_dossier.R
import java.io.Serializable

class DossierProjectBean(projectID: String, projectName: String) : Serializable {

    /**
     * 项目名称
     */
    var projectName: String? = null
        /**
         * Although declared nullable, it is always set from the non-null constructor argument, so
         * it is never null once the object exists.
         */
        private set

    /**
     * 项目图标，由 [projectID] 决定
     */
    var projectIcon: Int = 0
        private set

    var projectID: String = projectID
        private set


    init {
        // Example: "P02" gives do_icon_acs, and "P01" and "P14" through "P17" all share
        // do_icon_naocuzhong. Any ID not listed, such as "P07", matches no branch and leaves
        // projectIcon at 0.
        when (projectID) {
            "P01" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_naocuzhong
            }
            "P02" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_acs
            }
            "P03" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_hongxibaozengduo
            }
            "P04" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_feishuizhong
            }
            "P05" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_feidongmai
            }
            "P06" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_gaoyuasaicha
            }
            "P08" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_naoshuizhong
            }
            "P09" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_jixinggaoyuan
            }
            "P14" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_naocuzhong
            }
            "P15" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_naocuzhong
            }
            "P16" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_naocuzhong
            }
            "P17" -> {
                this.projectName = projectName
                projectIcon = R.mipmap.do_icon_naocuzhong
            }
        }

        this.projectID = projectID
        // This is assigned for every ID, including IDs with no icon mapping, so the name never
        // depends on which branch ran.
        this.projectName = projectName
    }
}
