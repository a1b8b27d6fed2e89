// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCAddressPickerView reads LinkageWheelLayout's first/second/thirdWheelView.currentItem; FCDatePickerView
// hides DateWheelLayout's month/day wheels. One wheel is a scrolling column with a text view per item.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel five rows high that scrolls over one text view per item: the item's toString() and the wheel's
 * label (e.g. "5月"), the selected item in the middle row. Clicking an item selects it, as turning the
 * wheel to it would.
 */
public class WheelView extends ScrollView {
    private static final int ROWS = 5;
    private final List<Object> data = new ArrayList<>();
    private final LinearLayout column;
    private final int rowHeight;
    private int position;
    private CharSequence label = "";
    private Runnable onPositionChanged;
    private float textSize;
    private float selectedTextSize;
    private int textColor;
    private int selectedTextColor;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setVerticalScrollBarEnabled(false);
        rowHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // two empty rows above and below, so the first and last items reach the middle row
        column.setPadding(0, ROWS / 2 * rowHeight, 0, ROWS / 2 * rowHeight);
        addView(column);
    }

    /** The selected item, or null when the wheel has no data. */
    public Object getCurrentItem() {
        return position < data.size() ? data.get(position) : null;
    }

    void setData(List<?> items, int position) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        column.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> {
                setPosition(index);
                if (onPositionChanged != null) {
                    onPositionChanged.run();
                }
            });
            column.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        setPosition(position);
    }

    List<Object> getData() {
        return data;
    }

    /** Selects the item (clamped to the data) and turns the wheel to it; only a click reports it. */
    void setPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView item = (TextView) column.getChildAt(i);
            item.setText(data.get(i) + label.toString());
            item.setTextColor(i == this.position ? selectedTextColor : textColor);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == this.position ? selectedTextSize : textSize);
        }
        scrollTo(0, this.position * rowHeight);
    }

    int getPosition() {
        return position;
    }

    void setOnPositionChanged(Runnable listener) {
        onPositionChanged = listener;
    }

    void setLabel(CharSequence label) {
        this.label = label == null ? "" : label;
        setPosition(position);
    }

    void applyStyle(float textSize, int textColor, float selectedTextSize, int selectedTextColor) {
        this.textSize = textSize;
        this.textColor = textColor;
        this.selectedTextSize = selectedTextSize;
        this.selectedTextColor = selectedTextColor;
        setPosition(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ROWS * rowHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollTo(0, position * rowHeight);
    }
}
