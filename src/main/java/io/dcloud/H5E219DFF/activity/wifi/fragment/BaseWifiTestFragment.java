package io.dcloud.H5E219DFF.activity.wifi.fragment;

import io.dcloud.H5E219DFF.activity.BaseFragment;

/**
 * A point-selection page of WifiTestSelectPointActivity (local image or indoor map).
 */
public abstract class BaseWifiTestFragment extends BaseFragment {

    /** Drops the picked point that was not tested yet. */
    public abstract void cancelClick();

    /** Tested points plus the pending pick, if any. */
    public abstract int getCurrClickedPointCount();

    public abstract void onTestSuccessed(int finishCount);

    public abstract void onTestFailure(int finishCount);
}
