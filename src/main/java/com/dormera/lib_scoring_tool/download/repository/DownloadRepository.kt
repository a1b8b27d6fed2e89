/*
 * Starts a file download through the base repository's download and returns its status as a Flow.
 * The anonymous builder supplies the application context and the target file built from the given
 * path.
 */
package com.dormera.lib_scoring_tool.download.repository

import android.content.Context
import com.dormera.lib_scoring_tool.app.LibScoringTool
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.download.DowloadStatus
import com.dormera.lib_scoring_tool.network.download.IDowloadBuild
import kotlinx.coroutines.flow.Flow
import java.io.File

class DownloadRepository : BaseRepository() {


    fun downloadFile(fileUrl: String, filePath: String): Flow<DowloadStatus> {
        return download(fileUrl, object : IDowloadBuild() {
            // The !! throws if LibScoringTool.context is still null when the download reads it.
            override val context: Context
                get() = LibScoringTool.context!!

            override val dowloadFile: File
                get() = File(filePath)
        })
    }

}
