// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCCommonRadioPickerView (embedded from XML) and OptionPicker.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;

import java.util.List;

/**
 * One wheel over a list of options (shown by toString()). The selected-listener fires whenever the
 * selection changes: on scrolling, on setData (first option) and on a matching setDefaultValue.
 */
public class OptionWheelLayout extends BaseWheelLayout {
    private final WheelView wheelView;
    private OnOptionSelectedListener onOptionSelectedListener;

    public OptionWheelLayout(Context context) {
        this(context, null);
    }

    public OptionWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelView = addWheel();
        wheelView.setOnPositionChanged(this::notifySelected);
    }

    public void setData(List<?> data) {
        wheelView.setData(data, 0);
        notifySelected();
    }

    /** Selects the first option equal to value; does nothing when there is none. */
    public void setDefaultValue(Object value) {
        int position = wheelView.getData().indexOf(value);
        if (position >= 0) {
            wheelView.setPosition(position);
            notifySelected();
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        onOptionSelectedListener = listener;
    }

    private void notifySelected() {
        if (onOptionSelectedListener != null && !wheelView.getData().isEmpty()) {
            onOptionSelectedListener.onOptionSelected(wheelView.getPosition(), wheelView.getCurrentItem());
        }
    }
}
