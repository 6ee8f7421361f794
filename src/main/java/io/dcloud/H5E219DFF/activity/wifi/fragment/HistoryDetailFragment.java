/*
 * Shows the full result of one saved WiFi test point. onCreate reads the point's WifiTestBean from
 * the "bean" argument, and initView then sets the title and fills seven text views with multi-line
 * summaries. Each summary block ends with a pass or fail line from getState. When the argument is
 * missing, nothing is bound and the layout keeps its static content.
 */
package io.dcloud.H5E219DFF.activity.wifi.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseFragment;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.dianxin.R;

/**
 * WIFI质量检测历史记录详情
 */
public class HistoryDetailFragment extends BaseFragment{

    /**
     * Set once in onCreate; initView fills the views only when it is non-null.
     */
    private WifiTestBean bean;

    /**
     * These public views are assigned only inside initView's non-null branch, so they stay null
     * when no bean was passed.
     */
    public TextView pointView;
    public TextView rrisView;
    public TextView pingView;
    public TextView frequencyView;
    public TextView speedView;
    public TextView httpView;
    public TextView relationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same key that HistoryDetailListFragment uses when a row is tapped.
        bean = getArguments().getParcelable("bean");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_wifi_test_history_detail;
    }

    @Override
    protected void initView() {
        if (bean != null) {
            // Title joins the bean's name and point number, e.g. name "A" and point 3 give
            // "A的第3个测试点"; the back click calls mActivity.onFinish(null).
            initTitle(bean.name + "的第" + bean.point + "个测试点", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onFinish(null);
                }
            });
            pointView = (TextView) mView.findViewById(R.id.point);
            rrisView = (TextView) mView.findViewById(R.id.rris);
            pingView = (TextView) mView.findViewById(R.id.ping);
            frequencyView = (TextView) mView.findViewById(R.id.ap_frequency);
            speedView = (TextView) mView.findViewById(R.id.speed);
            httpView = (TextView) mView.findViewById(R.id.http);
            relationView = (TextView) mView.findViewById(R.id.relation);

            pointView.setText("第" + bean.point + "个测试点，测试结果如下：");
            // Every block follows the same shape: a heading line, the measured values with any
            // unit appended as plain text, then the conclusion line.
            rrisView.setText("信号强度测试\n" +
                    "平均信号强度(RRIS)：" + bean.rssi_adv + "dbm" + "\n" + getState(bean.rssi_state));
            pingView.setText("Ping包延时与丢包率测试" + "\n" +
                    "网关地址：" + bean.ping_address + "\n" +
                    "已接收：" + bean.ping_receive + "\n" +
                    "最短时延：" + bean.ping_min + "ms" + "\n" +
                    "最长时延：" + bean.ping_max + "ms" + "\n" +
                    "平均时延：" + bean.ping_adv + "ms" + "\n" +
                    "丢失率：" + bean.ping_lose_rate + "%" + "\n" +
                    getState(bean.ping_state));
            frequencyView.setText("同频AP数量测试" + "\n" +
                    "同频AP数量：" + bean.ap_frequency + "\n" + getState(bean.ap_state));
            // Speed and HTTP values are shown as stored, with no unit appended.
            speedView.setText("网速测试" + "\n" +
                    "平均上传速率：" + bean.upload_adv + "\n" +
                    "平均下载速率：" + bean.download_adv + "\n" + getState(bean.upload_download_state));
            httpView.setText("HTTP浏览测试" + "\n" +
                    "访问地址：" + bean.http_address + "\n" +
                    "加载时间：" + bean.http_time + "\n" + getState(bean.http_state));
            relationView.setText("SSID关联测试" + "\n" +
                    "平均关联时间：" + bean.relation_adv + "\n" + getState(bean.relation_state));
        }
    }

    /**
     * Only a state of exactly 1 counts as a pass; 0, negative or any other value gives the fail
     * text.
     */
    private String getState(int state) {
        return state == 1 ? "测试结论：合格" : "测试结论：不合格";
    }

}
