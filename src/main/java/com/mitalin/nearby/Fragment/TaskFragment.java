/*
 * Fragment that only supplies the fragment_task layout to BaseFragment, leaving its data, view and
 * listener hooks empty.
 */
package com.mitalin.nearby.Fragment;

import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;

public class TaskFragment extends BaseFragment {

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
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
