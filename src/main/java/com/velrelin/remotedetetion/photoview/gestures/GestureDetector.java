/*
 * Contract for detectors that consume touch events, report to one OnGestureListener, and say
 * whether scaling is in progress.
 */
package com.velrelin.remotedetetion.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public void setOnGestureListener(OnGestureListener listener);

	public boolean isScaling();
}
