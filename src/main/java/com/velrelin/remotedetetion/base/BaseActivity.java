/*
 * Base activity that fixes the screen to portrait unless told otherwise, then drives subclass
 * setup through five abstract hooks, called in a fixed order from onCreate. A subclass supplies
 * the hooks and may clear the orientation flag.
 */
package com.velrelin.remotedetetion.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * A subclass must set this to false in a field initializer or constructor, because onCreate
     * reads it before any hook runs.
     */
    protected boolean isScreenOrientation = true;// 方向标记true竖屏 若需横屏需要设置false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isScreenOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Incoming data is read before the layout and views are built, so later hooks can use it.
        getSavedInstanceData(savedInstanceState);

        // The layout is set before initView, so views can be looked up in initView and used in
        // setListener and initData.
        initContentView();
        initView();
        setListener();
        initData();
    }

    /**
     * 获取传递进来的数据或者Activity未被销毁的数据
     *
     * @param savedInstanceState
     */
    protected abstract void getSavedInstanceData(Bundle savedInstanceState);

    /**
     * 设置布局
     */
    protected abstract void initContentView();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

}
