package com.dormera.lib_scoring_tool.network.download

import android.net.Uri

/**
 * 成功 || 失败 || 下载中
 */
sealed class DowloadStatus {
        /**
         * @param currentLength 已经下载的长度
         * @param length 总长度
         * @param process 下载进度
         */
        class DowloadProcess(val currentLength: Long, val length: Long, val process: Float) :
            DowloadStatus()

        /**
         * 下载失败
         */
        class DowloadErron(val t: Throwable) : DowloadStatus()

        /**
         * 下载成功
         */
        class DowloadSuccess(val uri: Uri) : DowloadStatus()

}
