/*
 * Modal loading dialog built in code rather than from a layout: a dark rounded panel with an
 * indeterminate spinner above a message line. Touching outside does not close it. The overridden
 * dismiss tolerates repeated calls and a host that is already gone.
 */
package com.velrelin.remotedetetion.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;

/**
 * 加载中的对话框：转圈加文字，如"加载中..."
 * dismiss可以重复调用，未显示时调用也没有问题
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.customAlertDialogStyle);
        setCanceledOnTouchOutside(false);
        setContentView(createContentView(context, message));
    }

    private static LinearLayout createContentView(Context context, String message) {
        // All sizes are dp times screen density. At density 2.0, padding is 40 px (80 px left and
        // right), minimum width 240 px, corner radius 16 px and text margin 20 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        // ARGB hex: alpha CC, about 80% opaque, over black.
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        // Set in sp so the text follows the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.topMargin = (int) (10 * density);
        layout.addView(textView, tvParams);
        return layout;
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        // 所在Activity已销毁时dismiss会抛异常，忽略
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
