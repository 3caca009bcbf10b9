/*
 * Thin subclass that gives the library view a class in this package. Its constructors only
 * forward, so zoom and drag behavior come entirely from the library.
 */
package com.velrelin.remotedetetion.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可双指缩放、拖动的图片控件，使用 PhotoView 库(uk.co.senab.photoview)的实现
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
