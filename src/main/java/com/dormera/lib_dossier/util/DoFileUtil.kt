/*
 * Resolves the app's image and font directories, creating each one when first requested, and
 * builds file paths inside them. getCacheFileSize sums three image directories through the
 * recursive getDirLength, while clearCacheFile empties those three plus the font directory. Every
 * directory lookup dereferences LibDossier.context with !!, so that context must be set before any
 * call.
 */
package com.dormera.lib_dossier.util

import android.text.TextUtils

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.app.LibDossier

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DoFileUtil {

    /**
     * Only builds the path in the private cache image directory; the file itself is not created,
     * and two calls in the same millisecond give the same name.
     */
    fun generatePrivateCacheJpgFile(): File {
        val filePath = getPrivateCacheImageDir()
        val fileName = "pic_${System.currentTimeMillis()}.jpg"
        return File(filePath, fileName)
    }

    /**
     * <pre>
     * desc   : 获取表单图片版本路径，外部存储空间路径
     * </pre>
     */
    fun getExternalImageDir(): File {
        val file = LibDossier.context!!.getExternalFilesDir("DO_Pictures")!!
        // 不存在则创建
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * <pre>
     *      desc   : 生成表单图片的本地地址，手机内部存储空间路径
     * </pre>
     */
    fun getPrivateImageDir(): File {
        val path = File(LibDossier.context!!.filesDir, "DO_Pictures")
        if (!path.exists()) {
            path.mkdirs()
        }
        return path
    }


    /**
     * <pre>
     *      desc   : 生成本地字体资源的存放地址，手机内部存存储空间
     * </pre>
     */
    private fun getPrivateFontDir(): File {
        val path = File(LibDossier.context!!.filesDir, "do_font")
        if (!path.exists()) {
            path.mkdirs()
        }
        return path
    }


    /**
     * <pre>
     *      desc   : 生成本地图片的本地地址，手机外部存储存储空间
     * </pre>
     */
    fun getExternalCacheImageDir(): File {
        val path = File(LibDossier.context!!.externalCacheDir, "DO_Pictures")
        if (!path.exists()) {
            path.mkdirs()
        }
        return path
    }

    fun getPrivateCacheImageDir(): File {
        val path = File(LibDossier.context!!.cacheDir, "DO_Pictures")
        if (!path.exists()) {
            path.mkdirs()
        }
        return path
    }

    /**
     * <pre>
     *      desc   : 生成字体文件存放地址
     * </pre>
     */
    fun generateFontFilePath(fileName: String): String {

        return File(getPrivateFontDir(), fileName).absolutePath
    }

    /**
     * 获取图片文件缓存大小
     */
    suspend fun getCacheFileSize(): String = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. The font directory is left out of this total, although
        // clearCacheFile empties it.
        val sizePrivete = getDirLength(getPrivateCacheImageDir())    // 手机内部存储空间
        val sizeExternalPic = getDirLength(getExternalImageDir())    // 外部存储空间
        val sizeExternalCache = getDirLength(getExternalCacheImageDir()) // 外部存储空间
        LogUtils.d("privateCacheImageDirLength:$sizePrivete, externalImageDirLength:$sizeExternalPic, externalCacheImageDirLength:$sizeExternalCache")
        val szieTotal = sizePrivete + sizeExternalPic + sizeExternalCache
        // Formats the byte sum as a readable size with two decimal places.
        return@withContext  ConvertUtils.byte2FitMemorySize(szieTotal, 2)
    }

    /**
     * Deletes the contents of each directory but keeps the directories themselves; the method
     * always returns 0.
     */
    fun clearCacheFile(): Int {
        // 清空私有化存储目录下所有的文件和文件夹
        FileUtils.deleteAllInDir(getPrivateCacheImageDir())
        // 清空外部存储目录下所有的文件和文件夹
        FileUtils.deleteAllInDir(getExternalImageDir())
        // 清空外部存储卡缓存目录下所有的文件和文件夹
        FileUtils.deleteAllInDir(getExternalCacheImageDir())
        // 清空字体文件目录下所有的文件和文件夹
        FileUtils.deleteAllInDir(getPrivateFontDir())
        return 0
    }

    /**
     * <pre>
     *      desc   : 获取文件大小
     * </pre>
     */
    fun getFileSize(path: String?): Long {
        // A null or empty path, or a path to a missing file, yields 0.
        return if (TextUtils.isEmpty(path) || !File(path).exists()) {
            0
        } else File(path).length()
    }

    /**
     * 使用递归法获取这个文件夹下所有文件的大小
     */
    internal fun getDirLength(dir: File): Long {
        // Anything that is not a directory counts as 0. For example, a folder holding a 100-byte
        // file and a subfolder with a 50-byte file gives 150.
        if (!FileUtils.isDir(dir)) return 0
        var len: Long = 0
        val fileArr = dir.listFiles()

        // listFiles can return null on an I/O error; that case and an empty folder both leave the
        // length at 0.
        if (fileArr?.isNotEmpty() == true) {
            for (file in fileArr) { //遍历文件夹
                len += if (file.isDirectory) {
                    getDirLength(file)
                } else {
                    file.length()
                }
            }
        }
        return len
    }

}
