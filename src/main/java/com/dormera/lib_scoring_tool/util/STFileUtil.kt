/*
 * Resolves the app's picture, cache-picture and font folders in internal and external app storage,
 * creating each one if it is absent. It also builds font file paths and adds up or deletes folder
 * contents. Every directory getter recomputes from LibScoringTool.context on each access, so each
 * getter throws when that context is null. The size total covers three picture folders. Clearing
 * also empties the font folder, after which FontUtil treats the downloaded font as missing.
 */
package com.dormera.lib_scoring_tool.util

import android.text.TextUtils

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.app.LibScoringTool

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object STFileUtil {

    //外部储存 ST下的图片文件夹 依赖外界调用的读写权限 性能高
    val externalImageDir: File
        get() {
            // getExternalFilesDir returns null when external storage is unavailable, and the !!
            // then throws.
            val stPictures: File =
                LibScoringTool.context?.getExternalFilesDir("ST_Pictures")!!
            if (!stPictures.exists() || !stPictures.isDirectory) {
                stPictures.mkdirs()
            }
            return stPictures
        }

    //私有储存 ST下的图片文件夹 不需要权限 性能可能会稍差
    val privateImageDir: File
        get() {
            val filesDir: File = LibScoringTool.context?.filesDir!!
            val stPictures = File(filesDir, "ST_Pictures")
            if (!stPictures.exists() || !stPictures.isDirectory) {
                stPictures.mkdirs()
            }
            return stPictures
        }

    //私有储存 ST下的字体文件夹
    private val privateFontDir: File
        get() {
            val filesDir: File = LibScoringTool.context?.filesDir!!
            val stFont = File(filesDir, "st_font")
            if (!stFont.exists() || !stFont.isDirectory) {
                stFont.mkdirs()
            }
            return stFont
        }

    //外部储存 ST下的缓存图片文件夹 依赖外界调用的读写权限 性能高
    val externalCacheImageDir: File
        get() {
            // externalCacheDir can be null; File with a null parent then resolves to the relative
            // path ST_Pictures.
            val externalCacheDir: File? = LibScoringTool.context!!.externalCacheDir
            val stPictures = File(externalCacheDir, "ST_Pictures")
            if (!stPictures.exists() || !stPictures.isDirectory) {
                stPictures.mkdirs()
            }
            return stPictures
        }

    //私有储存 ST下的缓存图片文件夹 不需要权限 性能可能会稍差
    val privateCacheImageDir: File
        get() {
            val cacheDir = LibScoringTool.context!!.cacheDir
            val stPictures = File(cacheDir, "ST_Pictures")
            if (!stPictures.exists() || !stPictures.isDirectory) {
                stPictures.mkdirs()
            }
            return stPictures
        }

    /*
     *生成字体文件路径
     */
    fun generateFontFilePath(fileName: String): String {
        // Joins only the name to the font folder, so SourceHanSansSC-Regular.otf gives
        // filesDir/st_font/SourceHanSansSC-Regular.otf; reading privateFontDir also creates that
        // folder.
        val file = File(privateFontDir, fileName)
        return file.absolutePath
    }

    /**
     * Runs the recursive walks on the IO dispatcher and leaves the font folder out of the total.
     * byte2FitMemorySize with 2 formats the byte sum with two decimals in a fitting unit.
     */
    suspend fun getCacheFileSize(): String {
        return withContext(Dispatchers.IO) {

            val privateCacheImageDirLength: Long = getDirLength(privateCacheImageDir)
            val externalImageDirLength: Long = getDirLength(externalImageDir)
            val externalCacheImageDirLength: Long = getDirLength(externalCacheImageDir)
            LogUtils.d(
                "privateCacheImageDirLength:${privateCacheImageDirLength}, " +
                        "externalImageDirLength:${externalImageDirLength}, " +
                        "externalCacheImageDirLength:${externalCacheImageDirLength}"
            )
            val sizeStr = ConvertUtils.byte2FitMemorySize(
                privateCacheImageDirLength +
                        externalImageDirLength +
                        externalCacheImageDirLength, 2
            )
            sizeStr
        }
    }

    /**
     * The results of deleteAllInDir are discarded, so the returned 0 says nothing about whether
     * deletion worked.
     */
    fun clearCacheFile(): Int {
        FileUtils.deleteAllInDir(privateCacheImageDir)
        FileUtils.deleteAllInDir(externalImageDir)
        FileUtils.deleteAllInDir(externalCacheImageDir)
        FileUtils.deleteAllInDir(privateFontDir)
        return 0
    }

    fun getFileSize(path: String?): Long {
        // A null, empty or nonexistent path gives 0.
        return if (!TextUtils.isEmpty(path) && File(path!!).exists()) File(path).length() else 0
    }

    private fun getDirLength(dir: File): Long {
        // A missing path or a plain file counts as 0.
        if (!FileUtils.isDir(dir)) {
            return 0
        }
        var strSize = 0L
        val files: Array<File>? = dir.listFiles()
        // listFiles returns null when the folder cannot be read, and that case counts as empty;
        // each subfolder adds its own recursive total.
        if (files != null && files.size > 0) {
            for (fileIndex in files.indices) {
                if (files[fileIndex].isDirectory) {
                    strSize += getDirLength(files[fileIndex])
                } else {
                    strSize += files[fileIndex].length()
                }
            }
        }
        return strSize
    }
}
