/*
 * Base configuration for downloads: subclasses must supply a Context and may override the target
 * Uri, file or file name, all of which are null by default.
 */
package com.dormera.lib_scoring_tool.network.download

import android.content.Context
import android.net.Uri

import java.io.File

abstract class IDowloadBuild  {

        abstract val context: Context

        /**
         * 获取存储根目录【默认：null】
         * 交给用户处理：例如使用storage，不同的存储Uri请手动构建
         */
        open fun getUri(contentType: String): Uri? {
            return null
        }

        /**
         * 外部提供了一个文件
         */
        open val dowloadFile: File? = null

        /**
         * 外部提供了一个文件名
         */
        open val fileName: String? = null
}
