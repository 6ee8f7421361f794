/*
 * Base for real-platform WiFi test pages that share a speed-service row. Subclasses assign the
 * three views when building their layout. The two callbacks then show the row and set
 * getServiceSuccess, which subclasses read to choose between moving on and asking again.
 */
package io.dcloud.H5E219DFF.activity.wifi.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BasePager;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;

/**
 * 真实平台的界面基类
 */
public abstract class WifiTestBasePager extends BasePager {
    protected View speedServiceLayout;
    protected TextView serviceView;
    protected View imageView;
    protected boolean getServiceSuccess;

    public WifiTestBasePager(Context context) {
        super(context);
    }

    public WifiTestBasePager(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public void onGetSpeedServiceSuccess(SpeedTestServiceBean bean){
        getServiceSuccess = true;
        speedServiceLayout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        // The label joins the server's name and sponsor with one space.
        serviceView.setText(bean.getName()+" "+bean.getSponsor());
    }

    public void onGetSpeedServiceFail(){
        getServiceSuccess = false;
        speedServiceLayout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        serviceView.setText("点击重新获取");
    }
}
