/*
 * Downloads one font file into private storage and turns it into a cached Typeface. The download
 * state is recorded in two places: persistently through STCacheUtil, and as observable LiveData.
 * Run startDownloadSansRegular in a coroutine first. setSansRegularTypeface then loads the font
 * only when the stored state is success and the file exists, and releaseTypeface drops the cached
 * instance.
 */
package com.dormera.lib_scoring_tool.util

import android.graphics.Typeface
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.download.repository.DownloadRepository
import com.dormera.lib_scoring_tool.network.download.DowloadStatus

import kotlinx.coroutines.flow.collect

import java.io.IOException

/*
* 字体控制器
*/
object FontUtil {

    //Source Han Sans(中国：思源黑体)
    const val FILE_NAME_FONT_SANS_REGULAR = "SourceHanSansSC-Regular.otf"

    //Source Han Sans(中国：思源黑体) 下载状态
    private val mDownloadSansRegularState = MutableLiveData<Int>()
    /**
     * Read-only view whose values are the STCacheUtil DOWNLOAD_FILE_STATE_* constants; they are
     * set with postValue, so the download coroutine may run on any thread.
     */
    val downloadSansRegularState: LiveData<Int>
        get() = mDownloadSansRegularState

    /**
     * Null until setSansRegularTypeface succeeds, and null again after releaseTypeface.
     */
    fun getSansRegularTypeface(): Typeface? {
        return mSansRegularTypeface
    }

    //普通字体
    private var mSansRegularTypeface: Typeface? = null

    private val mDownloadRepository: DownloadRepository by lazy { DownloadRepository() }

    /**
     * Returns early when the file is not confirmed downloaded; a file that Typeface cannot parse
     * is logged and leaves the previous typeface unchanged.
     */
    fun setSansRegularTypeface() {
        if (!isDownloadSansRegularFile()) {
            LogUtils.d("isDownloadSansRegularFile false")
            return
        }
        val fontFilePath = STFileUtil.generateFontFilePath(FILE_NAME_FONT_SANS_REGULAR)
        try {
            mSansRegularTypeface = Typeface.createFromFile(fontFilePath)
        } catch (e: Exception) {
            Log.e("FontUtil", " getSansRegularTypeface error ${e.message}")
        }
    }

    fun releaseTypeface() {
        mSansRegularTypeface = null
    }

    /**
     * Blocks a second transfer while one is running; a repeated call returns at once without
     * touching any state.
     */
    private var isSansRegularDownLoading = false
    suspend fun startDownloadSansRegular() {
        if (isSansRegularDownLoading) {
            return
        }
        isSansRegularDownLoading = true
        val fontFilePath = STFileUtil.generateFontFilePath(FILE_NAME_FONT_SANS_REGULAR)
        LogUtils.d("startDownloadSansRegular fontFilePath:$fontFilePath")
        // State is stored as loading before the transfer starts, so a process that dies
        // mid-download leaves loading stored and isDownloadSansRegularFile reports false.
        STCacheUtil.saveDownloadFileState(FILE_NAME_FONT_SANS_REGULAR, STCacheUtil.DOWNLOAD_FILE_STATE_LOADING)
        mDownloadSansRegularState.postValue(STCacheUtil.DOWNLOAD_FILE_STATE_LOADING)
        try {
        // Remote path is the fixed prefix FileOut/ plus the file name; collect suspends until the
        // flow finishes.
        mDownloadRepository.downloadFile("FileOut/$FILE_NAME_FONT_SANS_REGULAR", fontFilePath).collect { dowloadStatus ->
            when (dowloadStatus) {
                is DowloadStatus.DowloadErron -> {
                    LogUtils.e("DownloadRepository DowloadErron")
                    STCacheUtil.saveDownloadFileState(FILE_NAME_FONT_SANS_REGULAR, STCacheUtil.DOWNLOAD_FILE_STATE_NOT)
                    mDownloadSansRegularState.postValue(STCacheUtil.DOWNLOAD_FILE_STATE_NOT)

                    // The flag is cleared on error or success statuses, or below when the
                    // transfer throws or is cancelled. Progress statuses change nothing.
                    isSansRegularDownLoading = false
                }
                is DowloadStatus.DowloadSuccess -> {
                    LogUtils.d("DownloadRepository DowloadSuccess uri:${dowloadStatus.uri}")
                    STCacheUtil.saveDownloadFileState(FILE_NAME_FONT_SANS_REGULAR, STCacheUtil.DOWNLOAD_FILE_STATE_SUCCESS)
                    mDownloadSansRegularState.postValue(STCacheUtil.DOWNLOAD_FILE_STATE_SUCCESS)

                    isSansRegularDownLoading = false
                }
                is DowloadStatus.DowloadProcess -> {
                }
            }
        }
        } catch (e: IOException) {
            // A network failure throws out of the flow instead of emitting DowloadErron.
            LogUtils.e("DownloadRepository download failed: ${e.message}")
        } finally {
            // Still true only when no error or success status arrived, which includes a flow that
            // completed without a final status; each such case is stored and posted as not
            // downloaded.
            if (isSansRegularDownLoading) {
                STCacheUtil.saveDownloadFileState(FILE_NAME_FONT_SANS_REGULAR, STCacheUtil.DOWNLOAD_FILE_STATE_NOT)
                mDownloadSansRegularState.postValue(STCacheUtil.DOWNLOAD_FILE_STATE_NOT)
                isSansRegularDownLoading = false
            }
        }
    }

    /**
     * Needs both checks: clearCacheFile in STFileUtil can delete the font while the stored state
     * still says success, and a file can be present while the state is loading or not.
     */
    fun isDownloadSansRegularFile(): Boolean {
        return STCacheUtil.getDownloadFileState(FILE_NAME_FONT_SANS_REGULAR) == STCacheUtil.DOWNLOAD_FILE_STATE_SUCCESS && FileUtils.isFileExists(
            STFileUtil.generateFontFilePath(
                FILE_NAME_FONT_SANS_REGULAR
            )
        )
    }
}
