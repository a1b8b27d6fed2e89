/*
 * Supplies a download with the library's context and a target File, which is rebuilt from the
 * stored path on each read.
 */
package com.dormera.lib_form_collect.repository

import android.content.Context
import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_scoring_tool.network.download.IDowloadBuild
import java.io.File

internal class DownloadFileBuild(private val filePath:String) : IDowloadBuild() {

    /**
     * The !! throws if LibFormCollect.context is still null when this is read.
     */
    override val context: Context get() = LibFormCollect.context!!

    override val dowloadFile: File get() = File(filePath)
}
