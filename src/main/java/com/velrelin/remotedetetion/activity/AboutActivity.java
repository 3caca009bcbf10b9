/*
 * Shows a static about screen. initContentView sets the layout and the "关于" title, and initView
 * fills the version label from BaseApplication's current version and sets a fixed multi-paragraph
 * description; the other OperationActivity hooks do nothing.
 */
package com.velrelin.remotedetetion.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.wiget.OperationActivity;

public class AboutActivity extends OperationActivity{



    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_about);
        setTitle("关于");
    }

    @Override
    protected void setOnLeftClick() {
        super.setOnLeftClick();
    }

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {

    }

    /**
     * Both texts are set in code rather than in the layout: the version is read at display time,
     * and the description's paragraphs are indented with leading spaces and separated by newlines.
     */
    @Override
    protected void initView() {

        ((TextView)findViewById(R.id.tv_version)).setText("当前版本号："+ BaseApplication.getInstance().getCurrentVersion());
        ((TextView)findViewById(R.id.tv_about_content)).setText("        鼎盛是全国领先的中高档二手车交易平台，依靠强大的线上体系和全国300余家线下门店，为个人车主提供一站式卖车服务新体验。\n" +
                "        通过鼎盛微信服务号，车主更可以轻松实现线上估价，获取爱车检测报告，对线上竞价过程与整个交易进度也一目了然。\n" +
                "        鼎盛创新的o2o二手车交易模式，真正为用户打造了高效高价省心的最佳交易体验。");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
}
