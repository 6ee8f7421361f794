/*
 * Hosts the ping screens: it places a PingFragment in the ping container, where the later ping
 * fragments are also opened. Its handler callback takes every message and does nothing with it.
 */
package io.dcloud.H5E219DFF.activity.ping;

import android.os.Bundle;
import android.os.Message;

import io.dcloud.H5E219DFF.activity.BaseFragmentActivity;
import io.dcloud.H5E219DFF.activity.ping.fragment.PingFragment;
import io.dcloud.dianxin.R;

public class PingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(R.id.ping_content_container,new PingFragment());
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ping;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void initTitle(String title) {
        super.initTitle(title);
    }
}
