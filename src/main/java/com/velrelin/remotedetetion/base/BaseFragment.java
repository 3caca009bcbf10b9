/*
 * Subclasses build their view once per fragment instance and get it back on every later
 * onCreateView. Work placed in initData therefore does not rerun when the fragment's view is
 * recreated. A later view creation gets the same root, detached first from its previous container.
 */
package com.velrelin.remotedetetion.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Fragment基类
 * onCreateView中依次调用 loadXml → findViews → initData → setListener，
 * 每个实例只调用一次：根布局缓存在mRootView中，再次创建视图时复用
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 宿主Activity，在onAttach中赋值
     */
    protected Activity mActivity;

    /**
     * 根布局
     */
    private View mRootView;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            // Fallback for when the attached context is not itself an Activity.
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = loadXml(inflater);
            // Runs before initData and setListener, so those two can use the views it has looked
            // up.
            findViews(mRootView);
            initData();
            setListener();
        } else {
            // 复用时先从旧的父布局中移除
            ViewParent parent = mRootView.getParent();
            // A view can have only one parent. Returning it while it is still attached to the old
            // container would make the new container's addView throw.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 加载布局
     */
    protected abstract View loadXml(LayoutInflater inflater);

    /**
     * 查找控件
     */
    protected abstract void findViews(View v);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void setListener();
}
