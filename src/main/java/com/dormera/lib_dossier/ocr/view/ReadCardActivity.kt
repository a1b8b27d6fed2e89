/*
 * Lets the user pick a card type from a grid, photograph it with the OCR SDK camera, and return
 * the recognized fields to the caller as JSON. A tile click creates a private cache JPEG path in
 * mFilePath and starts the camera with one of two request codes. onActivityResult takes and clears
 * that path, then calls recIDCard or recGeneralBasic, which call the OCR service asynchronously
 * and fill a ReadCardResultBean. Both end in readCardSuccess, which sets RESULT_OK and finishes,
 * or in readCardFail, which shows a toast and keeps the screen open. mFilePath is saved in the
 * instance state so a recreated activity still finds the pending image.
 */
package com.dormera.lib_dossier.ocr.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralResult
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.ocr.adapter.ReadCardAdapter
import com.dormera.lib_dossier.ocr.model.ReadCardBean
import com.dormera.lib_dossier.ocr.model.ReadCardResultBean
import com.dormera.lib_dossier.util.DoFileUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.util.setStatusBar

import java.io.File
import java.util.Calendar
import java.util.regex.Pattern

class ReadCardActivity : BaseNoBindingActivity() {

    companion object {
        /**
         * Callers get the result in their own onActivityResult under requestCode, 225 by default,
         * with the JSON string stored under DO_RESULT_CARD_DATA.
         */
        fun startForResult(
            activity: Activity,
            requestCode: Int = ReadCardActivity.DO_REQUEST_CODE_READ_CARD
        ) {
            activity.startActivityForResult(Intent(activity, ReadCardActivity::class.java), requestCode)
        }

        /**
         * These keep the two camera flows apart in onActivityResult: 102 is ID-card capture and
         * 103 is general text capture.
         */
        private const val REQUEST_CODE_CAMERA = 102
        private const val REQUEST_CODE_GENERAL_BASIC = 103

        const val DO_REQUEST_CODE_READ_CARD = 225
        const val DO_RESULT_CARD_DATA = "readCardData"

        /**
         * Tile codes are stored in ReadCardBean to pick the camera mode. A general-text result is
         * always tagged CODE_YI_BAO_CARD.
         */
        private const val CODE_ID_CARD = 0
        private const val CODE_YI_BAO_CARD = 1
        private const val CODE_SHE_BAO_CARD = 2

        /**
         * Bundle key under which onSaveInstanceState stores mFilePath and initActivity reads it
         * back.
         */
        private const val KEY_FILE_PATH = "filePath"
    }

    private lateinit var toolbarView: JHToolbarView
    private lateinit var rvReadCard: RecyclerView

    /**
     * Shared by alertText and set to null in onDestroy, so a late alert call after destruction
     * does nothing.
     */
    private var alertDialog: AlertDialog.Builder? = null
    private var hasGotToken = false
    private var mAdapter: ReadCardAdapter? = null
    private val mReadCardList = ArrayList<ReadCardBean>()
    /**
     * Path of the image the camera was told to write. It is empty when no capture is pending, and
     * it is cleared as soon as a result consumes it.
     */
    private var mFilePath = ""

    override fun layoutId(): Int {
        return R.layout.do_activity_readcard
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // Restored before anything else, so a camera result delivered to a recreated activity
        // still knows which file to read.
        mFilePath = savedInstanceState?.getString(KEY_FILE_PATH) ?: ""
        // Starts the token request asynchronously; the grid is built without waiting for it.
        initAccessToken()
        initView()
    }

    private fun initView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        rvReadCard = findViewById(R.id.rv_read_card)
        initToolbar()
        alertDialog = AlertDialog.Builder(this)
        initRv()
    }

    private fun initToolbar() {
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        toolbarView.setOnBack {
            finish()
        }
    }

    private fun initRv() {
        initReadCardList()
        // Three columns per row, while initReadCardList adds two tiles.
        rvReadCard.layoutManager =
            GridLayoutManager(this, 3)
        mAdapter = ReadCardAdapter(mReadCardList)
        rvReadCard.adapter = mAdapter
        // The click position indexes mReadCardList directly, so the list order must match the
        // adapter order.
        mAdapter?.setOnItemClickListener { _, _, i ->
            if (mReadCardList.size < i) {
                return@setOnItemClickListener
            }
            onItemClick(mReadCardList[i])
        }
    }

    /**
     * Each branch makes a fresh JPEG path and stores it before launching, because onActivityResult
     * reads the path from mFilePath, not from the returned Intent.
     */
    private fun onItemClick(readCardBean: ReadCardBean) {
        when (readCardBean.code) {
            CODE_ID_CARD -> {
                val intent = Intent(this, CameraActivity::class.java)
                mFilePath = DoFileUtil.generatePrivateCacheJpgFile().absolutePath
                intent.putExtra(
                    "outputFilePath",
                    mFilePath
                )
                // Only the ID-card flow passes the SDK license and enables native mode. Its
                // contentType IDCardFront comes back in the result and selects the front side.
                intent.putExtra("nativeToken", OCR.getInstance(this).license)
                intent.putExtra("nativeEnable", true)
                intent.putExtra("contentType", "IDCardFront")
                startActivityForResult(intent,
                    REQUEST_CODE_CAMERA
                )
            }
            CODE_YI_BAO_CARD, CODE_SHE_BAO_CARD -> {
                val intent = Intent(this, CameraActivity::class.java)
                mFilePath = DoFileUtil.generatePrivateCacheJpgFile().absolutePath
                intent.putExtra(
                    "outputFilePath",
                    mFilePath
                )
                // General mode passes no license, and its result is handled only by request code.
                intent.putExtra("contentType", "general")
                startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
            }
        }
    }

    /**
     * Tile order here is the index order the click listener relies on: ID card at 0, the other
     * card at 1.
     */
    private fun initReadCardList() {
        val bean1 = ReadCardBean(CODE_ID_CARD, R.mipmap.do_read_idcard)
        mReadCardList.add(bean1)

        val bean2 = ReadCardBean(CODE_YI_BAO_CARD, R.mipmap.do_read_yibao)
        mReadCardList.add(bean2)
    }

    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                accessToken.accessToken
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                // alertText posts to the UI thread, so this callback can call it directly.
                alertText("AK，SK方式获取token失败", error.message)
            }
        }, applicationContext)
    }

    private fun alertText(title: String, message: String?) {
        runOnUiThread {
            // Skips the dialog when the activity is finishing, so no window is shown on a screen
            // that is going away.
            if (!this@ReadCardActivity.isFinishing) {
                alertDialog?.setTitle(title)?.setMessage(message)
                    ?.setPositiveButton("确定", null)?.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 识别成功回调，身份证识别
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            // Only the two ID-card content types lead to recognition; any other value is ignored.
            // The path has already been cleared, though.
            val contentType = data.getStringExtra("contentType")
            // Copy, then clear, so a second delivery cannot reuse the same file. A cancelled
            // capture skips both branches and leaves mFilePath until the next tile click
            // overwrites it.
            val filePath = mFilePath
            mFilePath = ""
            if (!TextUtils.isEmpty(contentType)) {
                if ("IDCardFront" == contentType) {
                    recIDCard("front", filePath)
                } else if ("IDCardBack" == contentType) {
                    recIDCard("back", filePath)
                }
            }
        }

        // 识别成功回调，通用文字识别
        if (requestCode ==
            REQUEST_CODE_GENERAL_BASIC && resultCode == Activity.RESULT_OK && data != null) {
            val filePath = mFilePath
            mFilePath = ""
            recGeneralBasic(filePath)
        }
    }

    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.isDetectDirection = true
        // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长
        param.imageQuality = 20
        // The loading view shown here is dismissed by readCardSuccess or readCardFail, so every
        // callback path below ends in one of them.
        showLoading()
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                // Fields that are not found stay at the bean's defaults, and the bean is still
                // returned.
                val readCardResult = ReadCardResultBean(CODE_ID_CARD)
                if (result != null) {
                    readCardResult.name = result.name.words
                    if (result.gender != null) {
                        // 性别，1男，2女
                        readCardResult.sex = if (result.gender.words == "男") "1" else "2"
                    }
                    if (!TextUtils.isEmpty(result.birthday.toString())) {
                        run {
                            val birthdayStr = result.birthday.toString()
                            // The birthday text must start with a four-digit year, otherwise no
                            // age is set.
                            val year = birthdayStr.take(4).takeIf { it.length == 4 }?.toIntOrNull() ?: return@run
                            val current = Calendar.getInstance()
                            val birthday = Calendar.getInstance()
                            // Only the YEAR fields are compared, so age is the current year minus
                            // the birth year. For example, a birth year 40 below the current year
                            // gives "40" whether or not the birthday has passed yet.
                            birthday.set(year, 1, 1)
                            val age = current.get(Calendar.YEAR) - birthday.get(Calendar.YEAR)
                            readCardResult.age = "${age}"
                        }
                    }
                    if (result.idNumber != null) {
                        // The number is kept only if it passes the 18-digit ID check; otherwise
                        // idCardNumber stays at its default.
                        val isCard = RegexUtils.isIDCard18("${result.idNumber}")
                        if (isCard) {
                            readCardResult.idCardNumber = "${result.idNumber}"
                        }
                    }
                    if (!TextUtils.isEmpty(result.ethnic.toString())) {
                        var ethnic = result.ethnic.toString()
                        // The ethnic-group suffix is added when missing, so both branches return
                        // the same form.
                        if (!ethnic.endsWith("族")) {
                            ethnic += "族"
                        }
                        readCardResult.ethnic = ethnic
                    }
                    readCardSuccess(readCardResult)
                } else {
                    // A null result only shows a toast; the activity stays open for another try.
                    readCardFail()
                }
            }

            override fun onError(error: OCRError) {
                readCardFail(error.message)
            }
        })
    }

    /**
     * Each recognized line is checked against every label, so one line can set several fields, and
     * a later matching line overwrites an earlier value.
     */
    private fun recGeneralBasic(filePath: String) {
        val param = GeneralBasicParams()
        param.isDetectDirection = true
        param.imageFile = File(filePath)
        showLoading()
        OCR.getInstance(this).recognizeGeneralBasic(param, object : OnResultListener<GeneralResult?> {
            override fun onResult(result: GeneralResult?) {
                if (result != null) {
                    // Tagged CODE_YI_BAO_CARD whichever general tile started the capture.
                    val readCardResult = ReadCardResultBean(CODE_YI_BAO_CARD)
                    for (simple in result.wordList) {
                        val words = simple.words
                        if (words.contains("姓名")) {
                            // Drops the first two characters, so it assumes the name label begins
                            // the line.
                            readCardResult.name = words.substring(2)
                        }
                        if (words.contains("性别")) {
                            // Same 1/2 coding as the ID-card branch. A line with the label but
                            // neither character leaves sex unset.
                            if (words.contains("男")) {
                                readCardResult.sex = "1"
                            } else if (words.contains("女")) {
                                readCardResult.sex = "2"
                            }
                        }
                        if (words.contains("民族")) {
                            val index = words.indexOf("民族")
                            if (index >= 0) {
                                // index + 2 skips the two-character label. The length check makes
                                // a label at the very end of the line set nothing.
                                if (words.length > (index + 2)) {
                                    var ethnic = words.substring(index + 2)
                                    if (!ethnic.endsWith("族")) {
                                        ethnic += "族"
                                    }
                                    readCardResult.ethnic = ethnic
                                }
                            }
                        }
                        if (words.contains("出生")) {
                            // Keeps the text before the first year marker, then its last four
                            // characters. For example, "abc1234" gives 1234, while fewer than four
                            // digits or non-digits give null and no age.
                            var birthdayStr = words.split("年")[0]
                            birthdayStr = birthdayStr.takeLast(4)
                            val year = birthdayStr.takeIf { it.length == 4 }?.toIntOrNull()
                            if (year != null) {
                                val current = Calendar.getInstance()
                                val birthday = Calendar.getInstance()
                                birthday.set(year, 1, 1)
                                val age = current.get(Calendar.YEAR) - birthday.get(Calendar.YEAR)
                                readCardResult.age = "${age}"
                            }
                        }
                        // Any line containing this character is treated as a possible ID-number
                        // line.
                        if (words.contains("号")) {
                            // Every character other than a digit or X is dropped, so label text
                            // and spaces do not reach the number.
                            val idCardNumber = Pattern.compile("[^0-9Xx]").matcher(words).replaceAll("")
                            // 去空格
                            var removeFirst = true
                            // Two-pointer trim: left moves past characters at or below code 32,
                            // then right moves back the same way, and the loop stops at the first
                            // such character from the right. For an empty string, right is -1, the
                            // loop is skipped, and card becomes empty.
                            var left = 0
                            var right = idCardNumber.length - 1
                            while (left <= right) {
                                // 先从左往右，再从右往左
                                val ch = (if (removeFirst) idCardNumber[left] else idCardNumber[right]).toInt()

                                if (ch <= 32) {
                                    // 空白字符
                                    if (removeFirst) {
                                        left++
                                    } else {
                                        right--
                                    }
                                } else {
                                    // 找到非空白字符
                                    if (removeFirst) {
                                        removeFirst = false
                                    } else {
                                        break
                                    }
                                }
                            }
                            // The end of subSequence is exclusive, hence right + 1.
                            val card = idCardNumber.subSequence(left, right + 1).toString()
                            // Requires exactly 18 characters and a valid ID check; shorter digit
                            // runs from other numbered lines are ignored.
                            if (card.length == 18 && RegexUtils.isIDCard18("$card")) {
                                readCardResult.idCardNumber = card
                            }
                        }
                    }
                    readCardSuccess(readCardResult)
                } else {
                    readCardFail()
                }
            }

            override fun onError(error: OCRError) {
                readCardFail(error.message)
            }
        })
    }

    private fun readCardSuccess(resultBean: ReadCardResultBean) {
        dismissLoading()
        // The whole bean is serialized with Gson, so the caller must parse the same
        // ReadCardResultBean shape.
        val json = Gson().toJson(resultBean)
        val intent = Intent()
        intent.putExtra(DO_RESULT_CARD_DATA, json)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun readCardFail(msg: String? = null) {
        dismissLoading()
        // Falls back to a generic failure message when the SDK error has none.
        ToastUtils.showShort(msg ?: "识别失败")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pending capture path; initActivity restores it.
        outState.putString(KEY_FILE_PATH, mFilePath)
    }

    override fun onDestroy() {
        // Released before super.onDestroy so alertText finds no builder afterwards.
        alertDialog = null
        super.onDestroy()
    }
}
