/*
 * Web fragment shell that reports layout id 0 and adds nothing to the base widget setup.
 */
package com.norvetra;

import android.view.View;

import com.norvetra.base.BaseFragment2;

public class BaseWebFragment extends BaseFragment2 {

    @Override
    protected int getLayoutViewID() {
        return 0;
    }

    @Override
    protected void initWiget(View rootView) {
        super.initWiget(rootView);

    }
}
