/*
 * Styles an activity's status bar through UltimateBarX, either as a transparent bar or as a
 * coloured bar that the content fits below. When DeviceUtil.isXiaoMiPad() is true it uses
 * statusBar and also makes the navigation bar transparent. On other devices it uses statusBarOnly
 * and leaves the navigation bar alone.
 */
@file:JvmName("StatusBarUtilKt")

package com.dormera.lib_scoring_tool.util

import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import com.zackratos.ultimatebarx.ultimatebarx.navigationBar
import com.zackratos.ultimatebarx.ultimatebarx.statusBar
import com.zackratos.ultimatebarx.ultimatebarx.statusBarOnly

/**
 * Both functions compile to a static method taking the activity followed by the same three
 * parameters, so this JvmName keeps the forwarding wrapper from clashing with the extension.
 */
@JvmName("setStatusBarFor")
fun setStatusBar(activity: FragmentActivity, isTransparent : Boolean, bgColor : Int, isUseDarkText : Boolean) =
    activity.setStatusBar(isTransparent, bgColor, isUseDarkText)

fun FragmentActivity.setStatusBar(isTransparent : Boolean, bgColor : Int, isUseDarkText : Boolean) {
    if (isTransparent){
        if (DeviceUtil.isXiaoMiPad()){
            statusBar {
                transparent()
            }
        }else{
            statusBarOnly{
                transparent()
            }
        }
    }else{
        if (DeviceUtil.isXiaoMiPad()){
            statusBar {
                setFitWindow(true)
                setColorRes(bgColor)
                setLight(isUseDarkText)
                setLvlColor(Color.BLACK)
            }
        }else{
            statusBarOnly{
                setFitWindow(true)
                setColorRes(bgColor)
                setLight(isUseDarkText)
                setLvlColor(Color.BLACK)
            }
        }
    }

    if(DeviceUtil.isXiaoMiPad()){
        navigationBar {
            transparent()
        }
    }
}
