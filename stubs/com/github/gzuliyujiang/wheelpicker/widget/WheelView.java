// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCAddressPickerView reads LinkageWheelLayout's first/second/thirdWheelView.currentItem; FCDatePickerView
// hides DateWheelLayout's month/day wheels. One wheel is a plain android NumberPicker over a list of items.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A wheel showing the toString() of each item; the selected position is the NumberPicker value. */
public class WheelView extends NumberPicker {
    private final List<Object> data = new ArrayList<>();
    private Runnable onPositionChanged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        // Only user scrolling reaches this listener; programmatic changes are handled by the layouts.
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (getValue() != newVal) {
                setValue(newVal);
            }
            if (onPositionChanged != null) {
                onPositionChanged.run();
            }
        });
        setData(null, 0);
    }

    /** The selected item, or null when the wheel has no data. */
    public Object getCurrentItem() {
        int position = getPosition();
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    void setData(List<?> items, int position) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        String[] labels = new String[Math.max(1, data.size())];
        labels[0] = "";
        for (int i = 0; i < data.size(); i++) {
            labels[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setWrapSelectorWheel(false);
        setPosition(position);
    }

    List<Object> getData() {
        return data;
    }

    void setPosition(int position) {
        setValue(Math.max(0, Math.min(position, getMaxValue())));
    }

    int getPosition() {
        return getValue();
    }

    void setOnPositionChanged(Runnable listener) {
        onPositionChanged = listener;
    }

    void applyStyle(float textSize, int textColor, float selectedTextSize, int selectedTextColor, int dividerHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(textSize);
            setTextColor(textColor);
            setSelectionDividerHeight(dividerHeight);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(selectedTextColor);
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            }
        }
        invalidate();
    }
}
