/*
 * ImageView that clips its drawing to a rounded rectangle with a 5 dp corner radius.
 */
package com.velrelin.remotedetetion.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片(已提交列表的订单缩略图)
 */
public class RoundConnerImageView extends ImageView {

    /**
     * 圆角半径5dp
     */
    private static final float RADIUS_DP = 5f;

    /**
     * Reused on every onDraw so that drawing allocates nothing.
     */
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundConnerImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundConnerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundConnerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Converted to pixels once; at density 3.0 the radius is 15 px.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size can be zero, so the clip is skipped and the image is drawn
        // normally.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        // 按圆角矩形裁剪后再画图片
        mRect.set(0, 0, w, h);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Restoring to this save count keeps the clip from leaking into later drawing on the
        // shared canvas.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
