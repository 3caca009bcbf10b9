/*
 * Thin subclass of the library's expandable sticky-header list. Its constructors only forward, so
 * header drawing and expand and collapse behavior all come from the library.
 */
package com.velrelin.remotedetetion.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带吸顶分组标题的列表，使用 StickyListHeaders 库(se.emilsjolander.stickylistheaders)的实现
 * 标题画在每行的包装View中，点击回调的position就是adapter中的位置
 */
public class ExpandableStickyListHeadersListView extends se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView {

    public ExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
