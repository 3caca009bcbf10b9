/*
 * Displays the customer service screen. initContentView sets the layout and the "客服" title, and
 * the other OperationActivity hooks are empty, so nothing here goes beyond what the layout and
 * OperationActivity provide.
 */
package com.velrelin.remotedetetion.activity;

import android.os.Bundle;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.wiget.OperationActivity;

public class CustomServiceActivity extends OperationActivity {


    @Override
    protected void initContentView() {


        setContentView(R.layout.fragment_customservice_layout);
        setTitle("客服");
    }

    @Override
    protected void setOnLeftClick() {
        super.setOnLeftClick();
    }

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {


    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
}
