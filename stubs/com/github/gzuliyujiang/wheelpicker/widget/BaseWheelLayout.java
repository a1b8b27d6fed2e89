// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCAddressPickerView, FCDatePickerView, FCCommonRadioPickerView, DossierDatePickerView,
// DossierBottomDatePickerView, DateTimePickerUtil, DossierDateTimePickerUtil (style setters, also as Kotlin properties).
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A horizontal row of wheels (and labels) sharing one text / indicator style. Sizes are in pixels. */
public abstract class BaseWheelLayout extends LinearLayout {
    private final List<WheelView> wheels = new ArrayList<>();
    private float textSize;
    private float selectedTextSize;
    private int textColor = 0xFF999999;
    private int selectedTextColor = Color.BLACK;
    private int indicatorColor = 0xFFDDDDDD;
    private float indicatorSize;
    private boolean indicatorEnabled = true;

    public BaseWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        selectedTextSize = textSize;
        indicatorSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    WheelView addWheel() {
        WheelView wheel = new WheelView(getContext());
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.add(wheel);
        applyStyle();
        return wheel;
    }

    /** A plain text view beside the wheels; the wheels show their labels in each item. */
    TextView addLabel() {
        TextView label = new TextView(getContext());
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return label;
    }

    private void applyStyle() {
        for (WheelView wheel : wheels) {
            wheel.applyStyle(textSize, textColor, selectedTextSize, selectedTextColor);
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        applyStyle();
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public void setSelectedTextSize(float selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        applyStyle();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        applyStyle();
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        applyStyle();
    }

    /** Recorded only, like the indicator's size and whether it shows: the wheels draw no indicator. */
    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public float getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(float indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    public boolean isIndicatorEnabled() {
        return indicatorEnabled;
    }

    public void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
    }
}
