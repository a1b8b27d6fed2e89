// Stand-in for UltimateBarX's top-level extension functions (package
// com.zackratos.ultimatebarx.ultimatebarx), written for this project from its only caller,
// lib_scoring_tool/util/StatusBarUtilKt.kt. The real library is published on JitPack only, not in
// the registry this build uses.
//
// The functions really apply the block's BarConfig to the activity's window:
// - bar colour: transparent, or the colour resource resolved with ContextCompat.getColor
//   (unchanged when neither was chosen);
// - light (dark icons) through WindowInsetsControllerCompat; where the platform cannot do it
//   (status bar < API 23, navigation bar < API 26) the lvlColor is used as the bar colour instead;
// - fitWindow through WindowCompat.setDecorFitsSystemWindows(window, fitWindow). statusBar and
//   statusBarOnly always apply it (default false: content drawn behind the bars); navigationBar
//   applies it only when its block called setFitWindow, so it does not undo the status bar's.
// statusBar and statusBarOnly behave the same here.
@file:JvmName("UltimateBarXKt")

package com.zackratos.ultimatebarx.ultimatebarx

import android.graphics.Color
import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.zackratos.ultimatebarx.ultimatebarx.bean.BarConfig

fun FragmentActivity.statusBar(block: (BarConfig.() -> Unit)? = null) {
    applyStatusBar(this, block)
}

fun FragmentActivity.statusBarOnly(block: (BarConfig.() -> Unit)? = null) {
    applyStatusBar(this, block)
}

fun FragmentActivity.navigationBar(block: (BarConfig.() -> Unit)? = null) {
    val config = BarConfig()
    block?.invoke(config)
    val window: Window = window
    val canLight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    val color = barColor(this, config, canLight)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    if (color != null) {
        window.navigationBarColor = color
    }
    if (config.isFitWindowSet) {
        WindowCompat.setDecorFitsSystemWindows(window, config.fitWindow)
    }
    if (canLight) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars =
            config.isLight
    }
}

private fun applyStatusBar(activity: FragmentActivity, block: (BarConfig.() -> Unit)?) {
    val config = BarConfig()
    block?.invoke(config)
    val window: Window = activity.window
    val canLight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    val color = barColor(activity, config, canLight)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    if (color != null) {
        window.statusBarColor = color
    }
    WindowCompat.setDecorFitsSystemWindows(window, config.fitWindow)
    if (canLight) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            config.isLight
    }
}

/** The colour value to set on the bar, or null to leave it unchanged. */
private fun barColor(activity: FragmentActivity, config: BarConfig, canLight: Boolean): Int? {
    if (config.isLight && !canLight) {
        config.lvlColor?.let { return it }
    }
    return when {
        config.isTransparent -> Color.TRANSPARENT
        config.colorRes != BarConfig.NO_COLOR_RES -> ContextCompat.getColor(activity, config.colorRes)
        else -> null
    }
}
