/*
 * Plain ScrollView subclass whose three constructors only forward to the superclass, the
 * two-argument one serving XML inflation; no scroll callbacks are added.
 */
package com.velrelin.remotedetetion.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面的滚动容器，按分组标题滚动(smoothScrollTo / fullScroll)
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
