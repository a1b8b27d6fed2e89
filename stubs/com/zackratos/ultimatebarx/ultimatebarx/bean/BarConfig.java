/*
 * Stand-in for UltimateBarX's com.zackratos.ultimatebarx.ultimatebarx.bean.BarConfig, written for
 * this project from its only caller (lib_scoring_tool/util/StatusBarUtilKt.kt). The real library
 * is published on JitPack only, not in the registry this build uses.
 *
 * It is the receiver of the statusBar { } / statusBarOnly { } / navigationBar { } blocks; the
 * caller uses transparent(), setFitWindow(boolean), setColorRes(int), setLight(boolean) and
 * setLvlColor(int). Written in Java so that those setter calls compile as plain method calls.
 * The extension functions in UltimateBarX.kt read the getters and apply them to the window.
 */
package com.zackratos.ultimatebarx.ultimatebarx.bean;

public class BarConfig {

    /** Marks "no colour resource chosen". */
    public static final int NO_COLOR_RES = 0;

    private boolean transparent;
    private boolean fitWindow;
    private boolean fitWindowSet;
    private int colorRes = NO_COLOR_RES;
    private boolean light;
    private Integer lvlColor;

    /** The bar becomes fully transparent; a colour resource set earlier is dropped. */
    public void transparent() {
        transparent = true;
        colorRes = NO_COLOR_RES;
    }

    /** true: the window content stays clear of the system bars; false: it is drawn behind them. */
    public void setFitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
        this.fitWindowSet = true;
    }

    /** The bar colour as a colour resource id (not a colour value). Cancels transparent(). */
    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
        this.transparent = false;
    }

    /** true: light bar, so its icons and text are drawn dark. */
    public void setLight(boolean light) {
        this.light = light;
    }

    /**
     * The colour value used instead of the bar colour when light is true but the platform
     * cannot draw dark icons (status bar below API 23, navigation bar below API 26).
     */
    public void setLvlColor(int lvlColor) {
        this.lvlColor = lvlColor;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public boolean getFitWindow() {
        return fitWindow;
    }

    /** Whether setFitWindow(...) was called in the block. */
    public boolean isFitWindowSet() {
        return fitWindowSet;
    }

    public int getColorRes() {
        return colorRes;
    }

    public boolean isLight() {
        return light;
    }

    /** The low-version colour, or null when none was set. */
    public Integer getLvlColor() {
        return lvlColor;
    }
}
