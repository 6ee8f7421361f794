/*
 * Hosts BasePager pages in one activity, switching the current page with changePager and
 * forwarding the activity's start, stop and destroy events to the pages.
 */
package io.dcloud.H5E219DFF.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerActivity extends BaseActivity {

    protected BasePager mCurrPager;
    protected BasePager mPrePager;

    protected List<BasePager> mPagerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerList = new ArrayList<BasePager>();
    }

    /**
     * 初始化Pager
     */
    protected abstract void initPager();

    /**
     * 切换容器Pager
     *
     * @param currPager 当前Pager
     */
    protected void changePager(BasePager prePager,BasePager currPager) {
        // Pauses and stops the previous page before starting and resuming the new one. A null
        // prePager, as on the first switch, just starts the new page.
        if(prePager != null) {
            mPrePager = prePager;
            mPrePager.onPause();
            mPrePager.onStop();
        }
        mCurrPager = currPager;
        mCurrPager.onStart();
        mCurrPager.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only start and stop are forwarded; pages get resume and pause only through changePager.
        if (mCurrPager != null) {
            mCurrPager.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCurrPager != null) {
            mCurrPager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only pagers that subclasses put into mPagerList get onDestroyView.
        for (BasePager basePager : mPagerList) {
            basePager.onDestroyView();
        }
        mPagerList.clear();
    }
}
