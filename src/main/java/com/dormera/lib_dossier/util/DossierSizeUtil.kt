/*
 * Converts between px, dp and sp using the display density of the given Context, and loads a
 * gallery image from a content Uri as a reduced Bitmap. getBitmapFormUri reads the image size
 * without decoding pixels and picks a whole-number sample size against a 480x800 frame. It then
 * decodes the reduced image and hands it to compressImage, which re-encodes it as JPEG until it is
 * about 100 KB and decodes the result back into a new Bitmap.
 */
package com.dormera.lib_dossier.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

object DossierSizeUtil {

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(pxValue: Float, context: Context): Float {
        val scale = context.resources.displayMetrics.density
        // The added 0.5 makes the Int variants round to nearest when they truncate: 45 px at
        // density 2.0 gives 23.0, so px2dpInt returns 23 instead of 22.
        return pxValue / scale + 0.5f
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    fun dp2px(dpValue: Float, context: Context): Float {
        val scale = context.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    fun px2sp(pxValue: Float, context: Context): Float {
        // scaledDensity includes the user's font size setting, so sp results change with it while
        // dp results do not.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return pxValue / fontScale + 0.5f
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    @JvmStatic
    fun sp2px(spValue: Float, context: Context): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return spValue * fontScale + 0.5f
    }

    fun px2dpInt(pxValue: Float, context: Context): Int {
        return px2dp(pxValue, context).toInt()
    }

    fun dp2pxInt(dpValue: Float, context: Context): Int {
        return dp2px(dpValue, context).toInt()
    }

    fun px2spInt(pxValue: Float, context: Context): Int {
        return px2sp(pxValue, context).toInt()
    }

    fun sp2pxInt(spValue: Float, context: Context): Int {
        return sp2px(spValue, context).toInt()
    }
    /**
     * 从相册得到的url返回一个压缩的bitmap
     */
    @Throws(IOException::class)
    fun getBitmapFormUri(ac: Activity, uri: Uri?): Bitmap? {
        // The uri!! throws NullPointerException on a null uri before any stream is opened.
        val input = ac.contentResolver.openInputStream(uri!!)
        //这一段代码是不加载文件到内存中也得到bitmap的真是宽高，主要是设置inJustDecodeBounds为true
        val onlyBoundsOptions = BitmapFactory.Options()
        onlyBoundsOptions.inJustDecodeBounds = true
        onlyBoundsOptions.inDither = true//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in. This stream is
        // read and closed here, so a second stream is opened later for the real decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions)
        input?.close()
        val originalWidth = onlyBoundsOptions.outWidth
        val originalHeight = onlyBoundsOptions.outHeight
        // BitmapFactory leaves -1 in these fields when the data cannot be decoded as an image, so
        // null is returned.
        if (originalWidth == -1 || originalHeight == -1)
            return null
        //图片分辨率以480x800为标准
        val hh = 800f//这里设置高度为800f
        val ww = 480f//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var be = 1//be=1表示不缩放
        // Example: 2000x1000 gives 2000 / 480 = 4.16, so 4. Square images use the width branch.
        if (originalWidth >= originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (originalWidth / ww).toInt()
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            // Portrait example: 600x1700 gives 1700 / 800 = 2.1, so 2. An image no wider than 480
            // and no taller than 800 keeps be at 1.
            be = (originalHeight / hh).toInt()
        }
        if (be <= 0)
            be = 1
        //比例压缩
        val bitmapOptions = BitmapFactory.Options()
        // The decoder uses a power of two for inSampleSize and rounds other values down, so a be
        // of 3 samples by 2.
        bitmapOptions.inSampleSize = be//设置缩放比例
        bitmapOptions.inDither = true//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
        val input2 = ac.contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(input2, null, bitmapOptions)
        input2?.close()
        return compressImage(bitmap)//再进行质量压缩
    }

    /**
     * 质量压缩
     */
    fun compressImage(image: Bitmap?): Bitmap? {

        val baos = ByteArrayOutputStream()
        image!!.compress(Bitmap.CompressFormat.JPEG, 50, baos)//质量压缩50
        var options: Int = 50
        // size / 1024 is integer division, so up to 103423 bytes already counts as 100 and stops
        // the loop. The loop re-encodes at 50, 40, ... down to 0 and ends after quality 0 even if
        // the data is still larger.
        while (baos.toByteArray().size / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset() // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10 // 每次都减少10

        }
        Log.e("压缩后的图片大小", "==" + baos.toByteArray().size / 1024)
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        val isBm = ByteArrayInputStream(baos.toByteArray())
        // 把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(isBm, null, null)
    }

}
