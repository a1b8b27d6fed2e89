// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// the common base of DatePicker, DatimePicker and OptionPicker (views built in code, no resources).
package com.github.gzuliyujiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bottom dialog with a cancel / confirm bar above a body view. Confirm calls {@link #onOk()} then dismisses. */
public abstract class ModalDialog extends Dialog {
    private final Activity activity;
    private final FrameLayout bodyContainer;

    public ModalDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        TextView cancel = newButton("取消", pad);
        TextView ok = newButton("确定", pad);
        cancel.setOnClickListener(v -> dismiss());
        ok.setOnClickListener(v -> {
            onOk();
            dismiss();
        });
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.addView(cancel);
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(ok);

        bodyContainer = new FrameLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bodyContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView newButton(String text, int pad) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /** Puts the picker's wheels under the button bar. */
    protected final void setBodyView(View body) {
        bodyContainer.removeAllViews();
        bodyContainer.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Called when the confirm button is clicked, before the dialog is dismissed. */
    protected abstract void onOk();
}
