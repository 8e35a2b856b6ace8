package com.mitalin.nearby.Fragment;

import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;

public class FlowerFragment extends BaseFragment {

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_flower;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void boundListener() {

    }
}
