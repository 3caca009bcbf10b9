/*
 * Chooses camera preview and picture sizes from a device's supported list. Each chooser sorts the
 * caller's list in place by ascending width and takes the first size that meets its rule, falling
 * back to the first (narrowest) entry.
 */
package com.velrelin.remotedetetion.camera;

import android.hardware.Camera.Size;

import com.velrelin.remotedetetion.util.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraViewUtil{
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private static CameraViewUtil instance = null;
    private static final String TAG="CameraViewUtil";

    private CameraViewUtil(){}

    public static CameraViewUtil getInstance(){
        if(instance == null){
            instance = new CameraViewUtil();
            return instance;
        }else{
            return instance;
        }
    }

    public Size getPreviewSize(List<Size> list, int th){
        Collections.sort(list, sizeComparator);
        int i = 0;
        for(Size s:list){
            // The size must be wider than th and within 0.2 of a 4:3 ratio. With th 800, 1280x720
            // (1.78) is passed over and 1600x1200 (1.33) is chosen.
            if((s.width>th)&&equalRate(s, 1.33f)){
                LogUtil.i(TAG, "最终设置预览尺寸:w = " + s.width + "h = " + s.height);
                break;
            }
            i++;
        }
        // 没有合适的尺寸时取第一个
        if(i >= list.size()){
            // When nothing matches, i equals the list size, so the narrowest size is returned; an
            // empty list throws here.
            i = 0;
        }
        return list.get(i);
    }

    public Size getPictureSize(List<Size> list, int th){
        Collections.sort(list, sizeComparator);
        // Height alone decides this pass. The 4:3 pass runs only when no height exceeds th.
        for(Size s:list){
            if(s.height>th) {
                LogUtil.i(TAG, "最终设置图片尺寸:w = " + s.width + "h = " + s.height);
                return s;
            }
        }
        for(Size s:list){
            if(equalRate(s,1.33f)) {
                LogUtil.i(TAG, "最终设置图片尺寸:w = " + s.width + "h = " + s.height);
                return s;
            }
        }
        return list.get(0);
}
    public boolean equalRate(Size s, float rate){
        float r = (float)(s.width)/(float)(s.height);
        if(Math.abs(r - rate)<=0.2)
        {
            return true;
        } else{
            return false;
        }
    }

    public class CameraSizeComparator implements Comparator<Size>{
        /**
         * Compares by width only, so sizes of equal width compare as equal and keep their input
         * order in the stable sort.
         */
        public int compare(Size lhs, Size rhs){
            if(lhs.width == rhs.width){
                return 0;
            }else if(lhs.width>rhs.width){
                return 1;
            }else{
                return -1;
            }
        }

    }
}
