// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCSingleOptionPicker subclasses it (OptionPicker(activity), override provideData(), super.setDefaultValue(item)).
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with one option wheel. The options come from {@link #provideData()}, read each time the
 * dialog starts (so subclass fields are ready); its callers read no result.
 */
public class OptionPicker extends ModalDialog {
    private final OptionWheelLayout wheelLayout;
    private Object defaultValue;
    private boolean started;

    public OptionPicker(Activity activity) {
        super(activity);
        wheelLayout = new OptionWheelLayout(activity);
        setBodyView(wheelLayout);
    }

    /** The options to show; subclasses override it. */
    protected List<?> provideData() {
        return new ArrayList<>();
    }

    /** Selects the option equal to value, now or when the dialog starts. */
    public void setDefaultValue(Object value) {
        defaultValue = value;
        if (started) {
            wheelLayout.setDefaultValue(value);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        wheelLayout.setData(provideData());
        if (defaultValue != null) {
            wheelLayout.setDefaultValue(defaultValue);
        }
    }

    @Override
    protected void onOk() {
    }
}
