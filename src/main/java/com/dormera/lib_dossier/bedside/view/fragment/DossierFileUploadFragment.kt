/*
 * Shows the files stored for one form entry and lets the user add images by camera or gallery,
 * preview them, save them locally or delete them. The entry is keyed by the title passed to
 * create, and its rows are read from and written back to a view model shared with the host
 * activity. The adapter works on its own copy of the rows, and every change is pushed back with
 * setCurrentFormData. An upload compresses each picked image, sends them all as multipart parts
 * and turns the returned names into entities. A delete removes the row first, and the delete-state
 * observer then keeps or restores it. initFragment runs initArgs, initView and initData in that
 * order, because initData uses the views and adapter that initView creates.
 */
package com.dormera.lib_dossier.bedside.view.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierFileUploadAdapter
import com.dormera.lib_dossier.bedside.model.DossierFileEntity
import com.dormera.lib_dossier.bedside.viewmodel.DossierFileUploadViewModel
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.GlideEngine
import com.dormera.lib_form_collect.network.FormCollectApiConstant
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.core.model.FormDesignAttr
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.luck.picture.lib.basic.PictureMediaScannerConnection
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.utils.DownloadFileUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

class DossierFileUploadFragment : BaseFragment() {

    /**
     * Builds the fragment through create so that the title argument is always present. Every later
     * arguments?.getString(ARG_TITLE)!! read depends on it, and it is the key for all view-model
     * reads and writes.
     */
    companion object {
        private const val ARG_TITLE = "titles"
        fun create(title: String): DossierFileUploadFragment =
            DossierFileUploadFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                }
            }
    }


    /**
     * The three views and the adapter are assigned in initView. mFormDesignData is assigned in
     * initData, and only when a title argument exists.
     */
    lateinit var mAdapter: DossierFileUploadAdapter
    lateinit var mRecyclerView: RecyclerView
    lateinit var mBtnUpload: TextView
    lateinit var mFormDesignData: FormDesignData

    /**
     * The upper bound on the total number of files for this entry. It stays 0 until initData
     * parses it from the design data, and the gallery picker subtracts the current row count from
     * it.
     */
    private var MAX_SELECTCOUNT = 0
    /**
     * Scoped to the activity, so every fragment of the same activity shares this view model and
     * sees the same per-title lists.
     */
    internal val mUploadViewModel: DossierFileUploadViewModel by activityViewModels()


    override fun layoutId(): Int = R.layout.do_fragment_uploadfile

    /**
     * The order matters: initData sets listeners on mBtnUpload and fills mAdapter, both of which
     * initView must create first.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        initView(view)
        initData()

    }

    private fun initArgs() {
        arguments?.let {
            val titles = it.getString(ARG_TITLE)
        }
    }


    private fun initData() {
        // The upload button opens a bottom dialog. Its first callback starts the camera and its
        // second opens the gallery.
        mBtnUpload.setOnClickListener {

            DossierDialogUtil.showBottomPhotoCameraDialog(requireActivity(), {
                cameraPictures()
            }, {
                ablumPictures()
            }, true)
        }

        arguments?.let {
            val titles = it.getString(ARG_TITLE)
            titles?.let {
                //list成员数据，从viewModel加载
                val currentFormData = mUploadViewModel.getCurrentFormData(it)
                //对应formDataList的初始formDesignDataList
                val currentFormDesignData = mUploadViewModel.getCurrentFormDesignData(it)
                //？新增长度判断
                MAX_SELECTCOUNT = Gson().fromJson(
                    currentFormDesignData?.privateAttr,
                    FormDesignAttr::class.java
                ).size

                // toMutableList gives the adapter a new list. remove and addAll then change only
                // the adapter's rows, and the view model sees them only after setCurrentFormData.
                mAdapter.setNewInstance(currentFormData.toMutableList())
                mAdapter.notifyDataSetChanged()
                mFormDesignData = mUploadViewModel.getCurrentFormDesignData(it)!!
            }
        }


        // The list is cleared before it is filled so that a second initData call does not
        // duplicate entries. The popup click handler tells the actions apart by comparing the
        // chosen text with these same strings.
        mMenuList.clear()
        mMenuList.add(getString(R.string.do_save_file))
        mMenuList.add((getString(R.string.do_delete_file)))
        //文件删除成功

        mUploadViewModel.deleteFileState.observe(viewLifecycleOwner) {
            dismissLoading()
            // A code of 0 means success. Only then is the current adapter list, which no longer
            // holds the row, written back under this fragment's title; on a failure the rows are
            // reloaded from the view model, which still holds the row.
            if (it == 0) {
                // After a successful delete the whole adapter list replaces the stored list for
                // this title, including any rows added since the last write.
                val titles = arguments?.getString(ARG_TITLE)!!
                mUploadViewModel.setCurrentFormData(titles, mAdapter.data)
                ToastUtils.showShort("删除成功")
            } else {
                val titles = arguments?.getString(ARG_TITLE)!!
                // A new mutable copy from the view model replaces the adapter's rows, so the
                // removed row reappears in its stored position.
                mAdapter.setNewInstance(mUploadViewModel.getCurrentFormData(titles).toMutableList())
                ToastUtils.showShort("删除失败")
            }
        }
    }


    /**
     * Filled in initData before any row can be clicked, so the popup always has both entries.
     */
    private val mMenuList = ArrayList<String>()

    private lateinit var mMenuListPopupWindow: ListPopupWindow
    /**
     * Set to true only at the end of initMenuPopupWindow, and checked before show so the lateinit
     * popup is never touched unassigned.
     */
    private var mIsMenuListPopupWindowInit = false
    /**
     * The popup is rebuilt on every accepted click, so the anchor view and the file entity always
     * belong to the row just clicked.
     */
    private fun initMenuPopupWindow(view: View, fileEntity: DossierFileEntity) {
        // The handler receives the clicked position, which indexes mMenuList because that list is
        // what the popup displays.
        mMenuListPopupWindow = DossierListPopupWindowUtil.initializeListPopupMenuLeft(
            requireActivity(),
            mMenuList,
            view
        ) { parent, _, position, _ ->
            //菜单点击

            if (mMenuList[position].equals(getString(R.string.do_delete_file))) {

                val message = getString(R.string.do_file_delete_tip)
                DossierDialogUtil.showCommonMessageDialog(requireActivity(), message, {

                    it.hide()
                    // The cached user's account and session id go with the delete request, just as
                    // they do with uploads.
                    val userBean = DossierCacheUtil.getUserBean()!!
                    lifecycleScope.launchWhenCreated {
                        // The row leaves the adapter before the request runs. The view-model copy
                        // is only rewritten by the delete-state observer when the reply code is 0;
                        // on any other code the observer puts the row back.
                        mAdapter.remove(fileEntity)
                        mUploadViewModel.deleteFile(
                            userBean.userinfo?.account!!,
                            userBean._sessionId!!,
                            fileEntity.fileName
                        )
                    }
                })
            } else if (mMenuList[position].equals(getString(R.string.do_save_file))) {
                //保存到本地功能
                val media = LocalMedia.generateHttpAsLocalMedia(
                    FormCollectApiConstant.PRIVIEW_IMG + "?fileName=" + Uri.encode(fileEntity.fileName)
                )
                val remoteUrl = media.availablePath
                // The loading dialog is shown only for an http path. The download callback
                // dismisses it either way.
                if (PictureMimeType.isHasHttp(remoteUrl)) {
                    showLoading("保存中")
                }
                DownloadFileUtils.saveLocalFile(
                    requireActivity(),
                    remoteUrl,
                    media.mimeType
                ) { path ->
                    dismissLoading()
                    // An empty path from the download means the save failed. The error text is
                    // then picked by mime type, with audio checked first, then video, and image as
                    // the fallback.
                    if (TextUtils.isEmpty(path)) {
                        var errorText = ""
                        if (PictureMimeType.isHasAudio(media.mimeType)) {
                            errorText = getString(R.string.ps_save_audio_error)
                        } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                            errorText = getString(R.string.ps_save_video_error)
                        } else {
                            errorText = getString(R.string.ps_save_image_error)
                        }
                        com.luck.picture.lib.utils.ToastUtils.showToast(
                            requireActivity(),
                            errorText
                        )
                    } else {
                        PictureMediaScannerConnection(requireActivity(), path)
                        // On success the toast shows the saved path on a second line.
                        ToastUtils.showShort(
                            (getString(com.luck.picture.lib.R.string.ps_save_success)) + "\n" + path
                        )
                    }
                }

            }
            // Runs after either branch, so the popup closes even while the delete confirmation
            // dialog stays open.
            mMenuListPopupWindow.dismiss()
        }

        // ListPopupWindow takes this width in pixels, so the menu width does not scale with screen
        // density.
        mMenuListPopupWindow.width = 300


        mIsMenuListPopupWindowInit = true

    }


    private fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.mConRecy)
        mBtnUpload = view.findViewById(R.id.file_upload_button)
        mAdapter = DossierFileUploadAdapter()

        mRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        mRecyclerView.adapter = mAdapter


        mAdapter.setEmptyView(DossierEmptyDataView(requireActivity()))
        // Tapping a row previews only that row's remote file, which is why the list holds one item
        // and the preview starts at index 0.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val fileEntity = mAdapter.data[position] as DossierFileEntity
            val mediaList = ArrayList<LocalMedia>()
            mediaList.add(
                LocalMedia.generateHttpAsLocalMedia(
                    FormCollectApiConstant.PRIVIEW_IMG + "?fileName=" + Uri.encode(fileEntity.fileName)
                )
            )
            // The preview hides its download button. Saving is offered only through the row menu.
            PictureSelector.create(this).openPreview()
                .isHidePreviewDownload(true)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setExternalPreviewEventListener(object : OnExternalPreviewEventListener {
                    override fun onPreviewDelete(position: Int) {
                    }

                    override fun onLongPressDownload(context: Context, media: LocalMedia): Boolean {
                        return false
                    }
                }).startActivityPreview(0, false, mediaList)

        }

        // Registers the more icon as a child view, which is required for the child-click listener
        // below to receive its clicks.
        mAdapter.addChildClickViewIds(R.id.iv_entity_more)

        mAdapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            when (view.id) {
                R.id.iv_entity_more -> {
                    // A fast repeat click returns before the popup is rebuilt, so the shown popup
                    // stays the one held in the field.
                    if (LimitClickUtil.isFastCLick(view.hashCode())) return@setOnItemChildClickListener
                    // Each click passes that row's own view as the popup anchor and that row's
                    // entity as the target of save or delete.
                    initMenuPopupWindow(view, mAdapter.data[i] as DossierFileEntity)
                    if (!mIsMenuListPopupWindowInit) return@setOnItemChildClickListener
                    mMenuListPopupWindow.show()
                }
            }
        }

    }

    /**
     * Takes one photo, compresses it with Luban and uploads it at once. Luban leaves files below
     * the ignoreBy threshold uncompressed; the threshold is 100 here and 75 in the gallery path.
     */
    internal fun cameraPictures() {
        //全局设置
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .isCameraRotateImage(true)  //是否旋转图片
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(source: String?, compressFile: File?) {
                            // Hands the compressed path back to the selector. It ends up as the
                            // media's compressPath, which the upload code below prefers.
                            call?.onCallback(source, compressFile?.absolutePath)
                            LogUtils.d("onSuccess-----${source}---${compressFile?.absolutePath}")
                        }

                        override fun onError(source: String?, e: Throwable?) {
                            // Passes null for the compressed file. That media then has no
                            // compressPath, and the upload falls back to its realPath.
                            call?.onCallback(source, null)
                        }

                    }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                /**
                 * 相册或拍照回调结果
                 */
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // A null or empty result does nothing, and no loading dialog is shown.
                    if (result != null && result?.size!! > 0) {
                        // The loading dialog cannot be cancelled and stays up until dismissLoading
                        // after the upload coroutine finishes.
                        showLoading(cancelable = false)
                        val fileList = ArrayList<MultipartBody.Part>()
                        result.forEach {
                            var media: MultipartBody.Part
                            // Prefers the compressed copy and falls back to the original file when
                            // compression gave no path.
                            val cameraFile = if (!TextUtils.isEmpty(it?.compressPath)) {
                                File(it?.compressPath.toString())
                            } else {
                                File(it?.realPath)
                            }
                            val body = cameraFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            val file =  cameraFile
                            // Every picked file goes under the same form field "files", with its
                            // local file name as the part's file name.
                            media = MultipartBody.Part.createFormData("files", file.name, body)
                            fileList.add(media)
                        }

                        val userBean = DossierCacheUtil.getUserBean()!!
                        lifecycleScope.launchWhenCreated {
                            // All parts go in one request. The returned list yields one entity per
                            // returned name, first created with a 0 and an empty string, which the
                            // loop below fills in.
                            val resultList = mUploadViewModel.uploadFiles(
                                userBean.userinfo?.account!!,
                                userBean._sessionId!!,
                                fileList
                            )
                            val uploadFileList = ArrayList<DossierFileEntity>()
                            if (resultList.isNotEmpty()) {
                                resultList.forEach {
                                    uploadFileList.add(
                                        DossierFileEntity(
                                            it.name,
                                            0,
                                            ""
                                        )
                                    )

                                }

                                // Pairs each picked file with every returned entity whose name
                                // contains the local file name. For a local "IMG_1.jpg" and a
                                // returned "x_IMG_1.jpg", the split gives ["IMG_1", "jpg"], so the
                                // type becomes "jpg" and the size comes from the local file. An
                                // entity with no match keeps its initial values.
                                result.forEach {
                                    uploadFileList.forEach { dossierFileEntity ->
                                        val file = if (!TextUtils.isEmpty(it?.compressPath)) {
                                            File(it?.compressPath.toString())
                                        } else {
                                            File(it?.realPath)
                                        }
                                        if (dossierFileEntity.fileName.contains(file.name)) {
                                            file.name.split(".")?.takeIf {
                                                it.size > 1
                                            }?.let {
                                                // Takes the second piece of the split, so "a.b.jpg"
                                                // yields "b".
                                                dossierFileEntity.fileType = it[1]
                                            }
                                            dossierFileEntity.fileSize = FileUtils.getLength(file)
                                        }

                                    }
                                }
                                // New rows are appended after the existing ones, and the full
                                // adapter list is then stored under this title.
                                mAdapter.data.addAll(uploadFileList)
                                mAdapter.notifyDataSetChanged()
                                val titles = arguments?.getString(ARG_TITLE)!!
                                mUploadViewModel.setCurrentFormData(titles, mAdapter.data)
                            }

                            // Sits outside the isNotEmpty check, so the loading dialog closes even
                            // when the upload returns no names.
                            dismissLoading()

                        }
                    }
                }

                override fun onCancel() {
                    // 取消
                }
            })
    }


    /**
     * Same upload flow as the camera path, but it picks several gallery images, limits the count
     * to the remaining allowance and colours the picker with the form module's primary colour.
     */
    internal fun ablumPictures() {

        val style = PictureSelectorStyle()

        //样式作用于相册、相机、图片选择、预览等
        val bottomBarStyle: BottomNavBarStyle = style.bottomBarStyle
        bottomBarStyle.setBottomPreviewSelectTextColor(
            ContextCompat.getColor(
                requireActivity(),
                com.dormera.lib_form_collect.R.color.fc_color_primary
            )
        )
        bottomBarStyle.setBottomSelectNumTextColor(
            ContextCompat.getColor(
                requireActivity(),
                com.dormera.lib_form_collect.R.color.fc_color_primary
            )
        )
        bottomBarStyle.setBottomOriginalTextColor(
            ContextCompat.getColor(
                requireActivity(),
                com.dormera.lib_form_collect.R.color.fc_color_primary
            )
        )
        // Turns off the count tip on the bottom bar's complete button.
        bottomBarStyle.isCompleteCountTips = false


        //样式作用于相册删除，等
        val selectMainStyle: SelectMainStyle = style.selectMainStyle
        selectMainStyle.selectTextColor = ContextCompat.getColor(
            requireActivity(),
            com.dormera.lib_form_collect.R.color.fc_color_primary
        )
        // The edited styles are set back on the PictureSelectorStyle that setSelectorUIStyle
        // receives below.
        style.selectMainStyle = selectMainStyle
        style.bottomBarStyle = bottomBarStyle
        //全局设置
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(style)
            .setImageEngine(GlideEngine.createGlideEngine())
            //设置数量：最大数量 - 已有数量
            .setMaxSelectNum(MAX_SELECTCOUNT - mAdapter.data.size)
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source)
                    .ignoreBy(75)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(source: String?, compressFile: File?) {
                            call?.onCallback(source, compressFile?.absolutePath)
                            LogUtils.d("onSuccess-----${source}---${compressFile?.absolutePath}")
                        }

                        override fun onError(source: String?, e: Throwable?) {
                            call?.onCallback(source, null)
                        }

                    }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                /**
                 * 相册或拍照回调结果
                 */
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    if (result != null && result?.size!! > 0) {
                        showLoading(cancelable = false)
                        val fileList = ArrayList<MultipartBody.Part>()
                        result.forEach {
                            var media: MultipartBody.Part
                            val cameraFile = if (!TextUtils.isEmpty(it?.compressPath)) {
                                File(it?.compressPath.toString())
                            } else {
                                File(it?.realPath)
                            }
                            val body = cameraFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            val file =  cameraFile
                            media = MultipartBody.Part.createFormData("files", file.name, body)
                            fileList.add(media)
                        }

                        val userBean = DossierCacheUtil.getUserBean()!!
                        lifecycleScope.launchWhenCreated {
                            val resultList = mUploadViewModel.uploadFiles(
                                userBean.userinfo?.account!!,
                                userBean._sessionId!!,
                                fileList
                            )
                            val uploadFileList = ArrayList<DossierFileEntity>()
                            if (resultList.isNotEmpty()) {
                                resultList.forEach {
                                    uploadFileList.add(
                                        DossierFileEntity(
                                            it.name,
                                            0,
                                            ""
                                        )
                                    )

                                }

                                // The same name-contains matching as in the camera path, written
                                // with the compressed-or-original choice inside each branch rather
                                // than before it.
                                for (it in result) {
                                    for (dossierFileEntity in uploadFileList) {
                                        if (!TextUtils.isEmpty(it?.compressPath)) {
                                            val file = File(it?.compressPath)
                                            if (dossierFileEntity.fileName.contains(file.name)) {
                                                file.name.split(".")?.takeIf {
                                                    it.size > 1
                                                }?.let {
                                                    dossierFileEntity.fileType = it[1]
                                                }
                                                dossierFileEntity.fileSize =
                                                    FileUtils.getLength(file)
                                            }
                                        } else {
                                            val file = File(it?.realPath)
                                            if (dossierFileEntity.fileName.contains(file.name)) {
                                                file.name.split(".")?.takeIf {
                                                    it.size > 1
                                                }?.let {
                                                    dossierFileEntity.fileType = it[1]
                                                }
                                                dossierFileEntity.fileSize =
                                                    FileUtils.getLength(file)
                                            }
                                        }
                                    }
                                }
                                // Appends the matched entities and stores the whole adapter list,
                                // so the next gallery limit counts them too.
                                mAdapter.data.addAll(uploadFileList)
                                mAdapter.notifyDataSetChanged()
                                val titles = arguments?.getString(ARG_TITLE)!!
                                mUploadViewModel.setCurrentFormData(titles, mAdapter.data)
                            }

                            // Runs whether or not any names came back, which closes the
                            // non-cancellable loading dialog shown before the upload.
                            dismissLoading()

                        }
                    }
                }

                override fun onCancel() {
                    // 取消
                }
            })
    }
}
