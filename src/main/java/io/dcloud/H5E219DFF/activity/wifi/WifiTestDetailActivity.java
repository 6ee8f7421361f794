/*
 * Shows the details of a Wi-Fi test history record. If the "history" extra is missing or empty,
 * the activity finishes at once. Otherwise a HistoryDetailListFragment receives all of the
 * intent's extras as its arguments and is added into the history_content container.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.os.Bundle;

import io.dcloud.H5E219DFF.activity.BaseFragment;
import io.dcloud.H5E219DFF.activity.BaseFragmentActivity;
import io.dcloud.H5E219DFF.activity.wifi.fragment.HistoryDetailListFragment;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.dianxin.R;

import java.util.List;

/**
 * WifiTestDetailActivity
 * <p>测试详情</p>
 */
public class WifiTestDetailActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_wifi_test_detail;
	}

	private void initView() {
		List<WifiTestBean> historyList = getIntent().getParcelableArrayListExtra("history");
		if (null == historyList || historyList.size() == 0) {
			finish();
		} else {
			BaseFragment fragment = new HistoryDetailListFragment();
			fragment.setArguments(getIntent().getExtras());
			addFragment(R.id.history_content, fragment);
		}
	}
}
