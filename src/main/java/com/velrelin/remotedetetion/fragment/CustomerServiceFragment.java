/*
 * Shows a fixed customer-service layout; the view, data and listener hooks only inflate it, so the
 * fragment keeps no state of its own.
 */
package com.velrelin.remotedetetion.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseFragment;

public class CustomerServiceFragment extends BaseFragment {

    @Override
    protected View loadXml(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_customservice_layout, null);
    }

    @Override
    protected void findViews(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

}
