/*
 * Runs the start screen of a Wi-Fi trace test. It shows the connected SSID, lets the user switch
 * between a local image map page and an ipalmap map page in a ViewPager, and fetches the
 * speed-test server list on a worker thread. A WifiStateReceiver registered in onCreate keeps
 * mSSID and the header text in step with connection changes until onDestroy unregisters it. The
 * fetched list reaches the UI thread through mHandler as GET_SERVER, where the first server
 * becomes current and is passed to both pages. nextActivity needs an SSID and a current server
 * before it opens the point-selection screen, and onActivityResult can swap the current server or
 * set the local image.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dcloud.H5E219DFF.activity.BasePagerActivity;
import io.dcloud.H5E219DFF.activity.speed.SpeedTestServiceActivity;
import io.dcloud.H5E219DFF.activity.wifi.pager.IpalmapPager;
import io.dcloud.H5E219DFF.activity.wifi.pager.LocalImagePager;
import io.dcloud.H5E219DFF.adapter.WifiTestPagerAdapter;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.manager.MyWifiManager;
import io.dcloud.H5E219DFF.manager.SpeedTestManager;
import io.dcloud.H5E219DFF.receiver.WifiStateReceiver;
import io.dcloud.H5E219DFF.utils.FileUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;

public class WiFiTestActivity extends BasePagerActivity implements View.OnClickListener,
WifiStateReceiver.ConnectedSSIDCallback{

	private MyWifiManager mWifiManager;
    private ViewPager mapViewPager;
    private TextView ssidNameView;
    private TextView connectedDiscrView;
    private TextView changeSsidView;

    private String mSSID;
    private PopupWindow popupWindow;
    private List<TextView> modeViewList;
    
    private WifiStateReceiver mWifiStateReceiver;
	private IpalmapPager ipalmapPager;
	private LocalImagePager localImagePager;
	private WifiTestPagerAdapter pagerAdapter;
	private SpeedTestServiceBean currServiceBean;
	private List<SpeedTestServiceBean> serviceBeanList;
	
	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply hands its Uri to localImagePager
	 * as the local map image.
	 */
	private final int GET_MAP = 201;
	/**
	 * Message code posted by the worker thread in getSpeedService after both a successful fetch
	 * and a failed one.
	 */
	private final int GET_SERVER = 101;
	/**
	 * Used both as the request code and as the expected result code when SpeedTestServiceActivity
	 * returns.
	 */
	private final int SELECT_SERVICE = 102;
	/**
	 * Message code queued by initView when Wi-Fi is off, so handleMessage shows the prompt dialog.
	 */
	private final int NO_WIFI_CONNECTED = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("轨迹测试", this, R.drawable.wifi_test_operate);
		initLoadingView();
		mWifiManager = MyWifiManager.getInstance(this);
		mWifiStateReceiver = new WifiStateReceiver(this);
		mWifiStateReceiver.setCallback(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Receiver callbacks go to onConnectedSSID and onDisconnectedSSID; onDestroy unregisters
		// it.
		registerReceiver(mWifiStateReceiver, filter);
		// initView must run before initData, because initData starts the fetch whose GET_SERVER
		// handler calls into ipalmapPager and localImagePager, which initPager creates inside
		// initView.
		initView();
		initData();
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.activity_wifi_test;
	}

	private void initView() {
		View popuView = View.inflate(this, R.layout.popu_wifi_test, null);
		// Width is a fixed 400 pixels and the height wraps the content. The last argument makes
		// the popup focusable.
		popupWindow = new PopupWindow(popuView, 400 , ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popuView.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(WiFiTestActivity.this, WifiTestHistoryActivity.class);
				// currServiceBean is still null if the server fetch has not finished or found no
				// server.
				intent.putExtra("service", currServiceBean);
				startActivity(intent);
			}
		});
		popuView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(WiFiTestActivity.this, WifiTestSettingActivity.class);
				startActivity(intent);
			}
		});
		// 需要设置一下此参数，点击外边可消失 
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		connectedDiscrView = (TextView) findViewById(R.id.connected_discr);
		ssidNameView = (TextView) findViewById(R.id.ssid_name);
		changeSsidView = (TextView) findViewById(R.id.change_ssid);
		// Only checks that the Wi-Fi radio is on, not that a network is joined; when it is off,
		// mSSID stays null, so nextActivity refuses to start a test.
		if (!mWifiManager.isWifiEnabled()) {
			mSSID = null;
			connectedDiscrView.setText("请连接WiFi");
			ssidNameView.setVisibility(View.GONE);
			changeSsidView.setText("连接WiFi");
			mHandler.sendEmptyMessage(NO_WIFI_CONNECTED);
		} else {
			mSSID = mWifiManager.getConnectedSSID();
			connectedDiscrView.setText("已连接SSID");
			ssidNameView.setVisibility(View.VISIBLE);
			ssidNameView.setText(mSSID);
			changeSsidView.setText("切换");
		}
		changeSsidView.setOnClickListener(this);
		modeViewList = new ArrayList<TextView>();
		TextView ipalmapModeView = (TextView) findViewById(R.id.ipalmap);
		TextView localModeView = (TextView) findViewById(R.id.local);
		// Index 0 is local and index 1 is ipalmap, matching the order of mPagerList in initPager
		// and the indices used in onClick.
		modeViewList.add(localModeView);
		modeViewList.add(ipalmapModeView);
		ipalmapModeView.setOnClickListener(this);
		ipalmapModeView.setTextColor(getResources().getColor(R.color.title_background));
		localModeView.setOnClickListener(this);
		localModeView.setSelected(true);
		localModeView.setTextColor(getResources().getColor(R.color.white));
		mapViewPager = (ViewPager) findViewById(R.id.map_view_pager);
		pagerAdapter = new WifiTestPagerAdapter(this);
		initPager();
		mapViewPager.setAdapter(pagerAdapter);
		mapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With two pages, position 0 maps to local and 1 to ipalmap; changePager receives
				// the old page before mCurrPager is replaced.
				setSelected(modeViewList.get(position % modeViewList.size()));
				changePager(mCurrPager, mPagerList.get(position % mPagerList.size()));
				mCurrPager = mPagerList.get(position % mPagerList.size());
				if (position == 0) {
					mCurrPager = mPagerList.get(0);
				} else {
					mCurrPager = mPagerList.get(1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}
	
	@Override
	protected void initPager() {
		Bundle bundle = new Bundle();
		// The user_info extra from the launching intent is forwarded to IpalmapPager.
		bundle.putParcelable("user_info", 
				getIntent().getParcelableExtra("user_info"));
		ipalmapPager = new IpalmapPager(this, bundle);
		localImagePager = new LocalImagePager(this);
		// Views are added to the adapter in the same order as mPagerList, so an adapter position
		// and a list index name the same page.
		pagerAdapter.setPager(localImagePager.onCreateView());
		mPagerList.add(localImagePager);
		pagerAdapter.setPager(ipalmapPager.onCreateView());
		mPagerList.add(ipalmapPager);
		mCurrPager = localImagePager;
	}
	
	public void setSelected(TextView view) {
		// Clears every tab first, so exactly one tab ends up selected and white.
		for (TextView modeView : modeViewList) {
			modeView.setSelected(false);
			modeView.setTextColor(getResources().getColor(R.color.title_background));
		}
		view.setSelected(true);
		view.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void initData() {
		showLoadingView("加载中..");
		// Runs on the UI thread before the server fetch starts.
		FileUtils.moveUploadFile(getApplicationContext());
		getSpeedService();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case NO_WIFI_CONNECTED:
			setDialog("请先连接WiFi", true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				    startActivity(intent);
				}
			});
			mDialog.show();
			break;
		case GET_SERVER:
			hideLoadingView();
			// The list is null when the JSON did not parse or the request threw an exception; an
			// empty or null list counts as a failure for both pages.
			if (serviceBeanList != null && serviceBeanList.size() > 0) {
				// The first server in the reply becomes the default and is flagged as chosen.
				currServiceBean = serviceBeanList.get(0);
				currServiceBean.setState(true);
				ipalmapPager.onGetSpeedServiceSuccess(currServiceBean);
				localImagePager.onGetSpeedServiceSuccess(currServiceBean);
			} else {
				ipalmapPager.onGetSpeedServiceFail();
				localImagePager.onGetSpeedServiceFail();
			}
			break;
		default: break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_ssid:
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		    startActivity(intent);
			break;
		case R.id.local:
			// The guard skips work when the tab is already current; setCurrentItem also fires
			// onPageSelected, which repeats the same selection.
			if (mCurrPager != localImagePager) {
				mCurrPager = mPagerList.get(0);
				setSelected(modeViewList.get(0));
				mapViewPager.setCurrentItem(0);
			}
			break;
		case R.id.ipalmap:
			if (mCurrPager != ipalmapPager) {
				mCurrPager = mPagerList.get(1);
				setSelected(modeViewList.get(1));
				mapViewPager.setCurrentItem(1);
			}
			break;
		case R.id.image_operate:
			// The x offset of -280 moves the 400-pixel-wide popup left from the anchor's left
			// edge.
			popupWindow.showAsDropDown(findViewById(R.id.image_operate), -280, 0);
			break;
		default:break;
		}
	}
	
	public void nextActivity(boolean ipalmap, int mapId, String imagePath) {
		// The checks run in order: SSID, then server, then map source. For example, with ipalmap
		// true and mapId -1 the user gets a toast and no activity starts.
		if (mSSID == null) {
			ToastUtils.showSystemToast(this, "请连接需要测试的WiFi");
		} else if (currServiceBean == null) {
			ToastUtils.showSystemToast(this, "没有获取到网速测试服务器");
		} else {
			Intent nextIntent = new Intent(this, WifiTestSelectPointActivity.class);
			nextIntent.putExtra("service", currServiceBean);
			nextIntent.putExtra("ssid", mSSID);
			nextIntent.putExtra("ipalmap", ipalmap);
			if (ipalmap) {
				if (mapId == -1) {
					ToastUtils.showSystemToast(this, "请先选择图聚地图");
					return;
				} else {
					nextIntent.putExtra("mapId", mapId);
				}
			} else {
				if (TextUtils.isEmpty(imagePath)) {
					ToastUtils.showSystemToast(this, "请先导入本地地图");
					return;
				} else {
					nextIntent.putExtra("imagePath", imagePath);
				}
			}
			startActivity(nextIntent);
		}
	}
	
	public void nextSpeedServiceActivity() {
		// Does nothing while no server list has been fetched.
		if (serviceBeanList != null && serviceBeanList.size() > 0) {
			Intent intent = new Intent(this, SpeedTestServiceActivity.class);
			intent.putParcelableArrayListExtra("services",(ArrayList<SpeedTestServiceBean>) serviceBeanList);
			startActivityForResult(intent, SELECT_SERVICE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_MAP && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			localImagePager.setImagepath(uri);
		} else if (requestCode == SELECT_SERVICE && resultCode == SELECT_SERVICE) {
			// If the id extra is missing, the current id is used as the default, so nothing
			// changes.
			int id = data.getIntExtra("id", currServiceBean.getId());
			if (id != currServiceBean.getId()) {
				currServiceBean.setState(false);
				// The server whose id matches is flagged and becomes current, and both pages then
				// receive it.
				for (SpeedTestServiceBean bean : serviceBeanList) {
					if (bean.getId() == id) {
						bean.setState(true);
						currServiceBean = bean;
					}
				}
				ipalmapPager.onGetSpeedServiceSuccess(currServiceBean);
				localImagePager.onGetSpeedServiceSuccess(currServiceBean);
			}
		}
	}
	
	@Override
	public void onConnectedSSID(String ssid) {
		// The ssid argument is ignored, and the name is read again from MyWifiManager.
		mSSID = mWifiManager.getConnectedSSID();
		connectedDiscrView.setText("已连接SSID");
		ssidNameView.setVisibility(View.VISIBLE);
		ssidNameView.setText(mSSID);
		changeSsidView.setText("切换");
	}

	@Override
	public void onDisconnectedSSID() {
		mSSID = null;
		connectedDiscrView.setText("请连接WiFi");
		ssidNameView.setVisibility(View.GONE);
		changeSsidView.setText("连接WiFi");
	}
	
	public void getSpeedService() {
		showLoadingView("获取服务器..");
		// The network call runs off the main thread. The result is stored in serviceBeanList and
		// then handed to the UI thread through mHandler. A reply that does not parse is sent as a
		// failed fetch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String results = SpeedTestManager.getService();
					Gson gson = new Gson();
					// serviceBeanList is written on the worker thread and read on the UI thread
					// only after the GET_SERVER message arrives.
					serviceBeanList = gson.fromJson(results, new TypeToken<List<SpeedTestServiceBean>>(){}.getType());
					mHandler.sendEmptyMessage(GET_SERVER);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_SERVER);
				}
			}
		}).start();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering makes sure the receiver is unregistered only once.
		if (mWifiStateReceiver != null) {
			unregisterReceiver(mWifiStateReceiver);
			mWifiStateReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
