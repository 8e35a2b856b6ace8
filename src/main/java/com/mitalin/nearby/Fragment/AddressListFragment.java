/*
 * Fragment that only inflates the address-list layout and leaves every setup hook empty, so it
 * shows just the static layout content.
 */
package com.mitalin.nearby.Fragment;

import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;

public class AddressListFragment extends BaseFragment {
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_addresslist;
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
